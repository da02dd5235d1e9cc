// Stand-in for the host framework (com.infodesire.v20): an internal recipient given by the document of an employee (a user of the directory).
package com.infodesire.v20.mail.mail2.recipient;

import com.infodesire.v20.access.AccessManager;
import com.infodesire.v20.access.DirectoryService;
import com.infodesire.v20.access.User;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.mail.mail2.MailRecipient;

/**
 * The mail goes into the internal mail system of the user that the directory maps the document to.
 */
public class EntityBasedInternalRecipient implements MailRecipient {


    private String clientId;
    private DirectoryService directoryService;
    private AccessManager accessManager;
    private DocumentLink link;


    public EntityBasedInternalRecipient( String clientId, DirectoryService directoryService, AccessManager accessManager,
        DocumentLink link ) {
        this.clientId = clientId;
        this.directoryService = directoryService;
        this.accessManager = accessManager;
        this.link = link;
    }


    public DocumentLink getLink() {
        return link;
    }


    public String getClientId() {
        return clientId;
    }


    /**
     * The user the document is mapped to, or the document's name if the directory knows none.
     */
    public String getAddress() {
        Document document = link.checkDocument();
        if ( document != null && directoryService != null ) {
            User user = directoryService.getUser( clientId, document );
            if ( user != null ) {
                return String.valueOf( user );
            }
        }
        return getName();
    }


    public String getName() {
        Document document = link.checkDocument();
        return document != null ? document.getDisplayName() : String.valueOf( link );
    }


    public boolean isInternal() {
        return true;
    }


    @Override
    public String toString() {
        return getName();
    }


}
