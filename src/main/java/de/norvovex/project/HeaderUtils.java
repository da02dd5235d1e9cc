/*
 * Copies the access rights of a line's header document onto the line's own document and, if asked,
 * saves the line with datastore actions switched off.
 */
package de.norvovex.project;

import com.infodesire.v20.access.AccessManager;
import com.infodesire.v20.access.model.IndividualAccessRights;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;

public class HeaderUtils {
    
    public static void adoptHeaderRights( HeaderDependant line,
            boolean save )
            throws DatastoreException, ApplicationException {

        Document document = line.getDocument();
        Application application = document.getApplication();

        Header header = line.getHeader();
        // Without a header, nothing is changed or saved.
        if ( header != null ) {
            IndividualAccessRights accessRights
                    = AccessManager.getRights( header.getBobData(), true );
            document.setAccessRights( accessRights );
            if ( save ) {
                try {
                    // Actions are switched off only for this save and are switched back on in
                    // finally, even when the save throws. An ApplicationException is logged, and
                    // other declared exceptions propagate after that.
                    document.getDatastore().activateActions( false );
                    document.save( true );
                } catch ( ApplicationException ex ) {
                    application.log( ex );
                } finally {
                    document.getDatastore().activateActions( true );
                }
            }
        }
    }
}
