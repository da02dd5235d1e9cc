/*
 * Fills in defaults for a new issue, keeps a running total of booked time, and has
 * CallCenterUtilities update the call state after each insert, update or delete. Each lifecycle
 * hook receives the event and the document, and the two before-save hooks fold the pending Time
 * into TotalTime.
 */
package de.norvovex.templates.application;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;

import de.norvovex.modules.callCenter.CallCenterUtilities;
import de.norvovex.projectile.Projectile;

import java.awt.event.ActionEvent;

public class ActionListener_Issue extends DefaultActionListener {

    public void afterCreate( ActionEvent actionEvent, Document document )
        throws Exception {
        Application application = document.getApplication();
        // A new issue starts with the current moment as its deadline and the current user, if any,
        // as responsible.
        document.setValue( "Deadline", application.now() );
        Projectile projectile = (Projectile) application.getComponentOfType( Projectile.class );
        Document employee = projectile.getUser();
        if ( employee != null ) {
            document.setValue( "Responsible", employee.createDocumentLink() );
        }
    }


    public void afterInsert( ActionEvent actionEvent, Document document )
        throws Exception {
        CallCenterUtilities.updateCallStateOfIssue( document );
    }


    public void afterUpdate( ActionEvent actionEvent, Document document )
        throws Exception {
        CallCenterUtilities.updateCallStateOfIssue( document );
    }


    public void afterDelete( ActionEvent actionEvent, Document document )
        throws Exception {
        CallCenterUtilities.updateCallStateOfIssue( document );
    }


    public void beforeInsert( ActionEvent actionEvent, Document document ) {
        // Insert and update both run the same booking, so time entered before either save is
        // counted once.
        trackTime( document );
    }


    public void beforeUpdate( ActionEvent actionEvent, Document document ) {
        trackTime( document );
    }


    /**
     * Adds Time into TotalTime and clears Time, so each save books the entered time once. A
     * negative sum is clamped: for example, TotalTime 3.5 plus Time -5 gives 0 rather than -1.5.
     */
    private void trackTime( Document document ) {
        if ( document.hasValue( "Time" )
            && document.hasValue( "TotalTime" ) ) {
            double sum = document.doubleValue( "TotalTime" ) + document.doubleValue( "Time" );
            if ( sum < 0.0 ) {
                sum = 0.0;
            }
            document.setValue( "TotalTime", sum );
            document.setValue( "Time", 0.0 );
        }
    }


}
