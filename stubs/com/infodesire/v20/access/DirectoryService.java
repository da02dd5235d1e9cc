// Stand-in for the host framework (com.infodesire.v20): maps users to their employee documents and back.
package com.infodesire.v20.access;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;

public class DirectoryService {

    private final Application application;

    public DirectoryService( Application application ) {
        this.application = application;
    }

    /** The user whose employee is the given document, or null. */
    public User getUser( String clientId, Document employee ) {
        DocumentLink link = employee.createDocumentLink();
        for( User user : application.getAccessManager().getUsers( clientId ).values() ) {
            if( link.equals( user.getEmployee() ) ) {
                return user;
            }
        }
        return null;
    }

    /** The employee document of the user, or null when it has none or it cannot be loaded. */
    public Document remapUser( User user ) {
        if( user == null || user.getEmployee() == null ) {
            return null;
        }
        try {
            return application.getDocument( user.getEmployee() );
        }
        catch( Exception ex ) {
            application.log( ex );
            return null;
        }
    }

}
