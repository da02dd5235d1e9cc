/*
 * A view action that starts the travel confirmation workflow for the Travel document shown in the
 * view. It refuses to run while changes are unsaved, may restamp the Initiator with the current
 * user, then hands the document to TravelManager.startTravelWorkflow and shows any returned
 * message as info or error.
 */
package de.norvovex.tracking.travel;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.gui.ViewAction;
import com.infodesire.v20.gui.ViewDialog;

import de.norvovex.projectile.Projectile;

public class WorkflowStarter extends ViewAction {

		
	public WorkflowStarter() {
		
	}
	
	
	@Override
	public void perform() {

		Application application = view.getApplication();
		Document travelDoc = view.getDocument();
		
		if( travelDoc.getType().equals( "Travel" ) ) {
			
			if( travelDoc.getChangeState().needSave() || view.hasUnsavedData( true ) ) {
				
				view.showDialog( new ViewDialog( (byte) 1, 
						application.getCaption( "System", "Please save the Document before performing Actions with it" ), null ) );

				return;
			}
			
			
			TravelReply reply;
			
			TravelRequest request = new TravelRequest();
			request.travelDoc = travelDoc;
			
			
			// Only a travel that already has an Initiator value gets it overwritten; a failure is
			// logged and the workflow start still goes ahead.
			if( travelDoc.hasValue( "Initiator" ) ) {
				
				try {
					Projectile projectile = application.getComponentOfType( Projectile.class );
					Document user = projectile.getUser();
					
					if( user != null ) {

						travelDoc.setValue( "Initiator", user.createDocumentLink() );
						travelDoc.save( true, false );
					}
					
				} 
				catch( Exception ex ) {
					
					application.log( ex );
				}
				
			}
			
			reply = TravelManager.startTravelWorkflow( application, request );
			
			
			if( reply.message != null ) {

				if( reply.ok )
					view.showInfo( reply.message );
				else
					view.showError( reply.message );
			}
		}
	}
}
