/*
 * Reacts to confirming an employee on a team assignment view by having TeamAssignmentUtils set the
 * capacity on the view's document.
 */
package de.norvovex.views;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.gui.View;

import de.norvovex.modules.teamAssignment.TeamAssignmentUtils;

import java.awt.event.ActionEvent;

public class ActionListener_TeamAssignment extends AbstractFrontendListener {

	/**
	 * Sets the capacity once an employee has been chosen.
	 */
  public void onConfirm_Employee( ActionEvent actionEvent, View view ) {
    
    Document document = view.getDocument();
    Application application = view.getApplication();
    
    // If Employee was cleared, the capacity already stored is left as it is.
    if( !document.getValue( "Employee" ).isNull() ) {

      TeamAssignmentUtils.setCapacity( application, document );
      
    }
  }
  
	
}
