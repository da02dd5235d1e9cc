/*
 * Resets a training's check status to unchecked and saves it at once. Trainings without a
 * DocumentChecked field are left untouched. Save failures are logged, not rethrown.
 */
package de.norvovex.views;

import com.infodesire.v20.action.listener.DefaultViewActionListener;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.gui.View;

import de.norvovex.pmkernel2.constants.DocumentStatus;

import java.awt.event.ActionEvent;

public class ActionListener_Training extends DefaultViewActionListener {

	public void resetCheckStatus( ActionEvent actionEvent, View view ) {
		
		Application application = view.getApplication();
		Document training = view.getDocument();
		
    if ( training.hasValue( "DocumentChecked" ) ) {
      training.setValue( "DocumentChecked", DocumentStatus.UNCHECKED.getName() );
      try {
        training.save( true );
        // rightsChanged runs only after a successful save, so if the save fails, the rights are
        // not refreshed.
        training.rightsChanged();
      }
      catch ( ApplicationException ex ) {
        application.log( ex );
      }		    
      catch ( DatastoreException e ) {
        application.log( e );
      }
    }
		
	}
	
}
