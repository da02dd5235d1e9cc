/*
 * Handles the task view's commands, chosen by comparing the event's action command string. AddNote
 * opens a new Note linked to the task. The four status commands first check the current Completed
 * or Tested flag and either show an error dialog or open a note through Projectile. The matching
 * note callbacks then write the flag and save the task. The first five commands need a saved task,
 * but the callbacks skip that check.
 */
package de.norvovex.views;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewDialog;

import de.norvovex.projectile.Projectile;

import java.awt.event.ActionEvent;

/**
 * Dispatches task commands by their action command string. Status changes open a new note through
 * showNewNoteView; once that note is saved, its command comes back here and sets or clears
 * Completed or Tested.
 */
public class ActionListener_Task implements ExtendedActionListener {

	@Override
	public void actionPerformed( ActionEvent e ) throws Exception {

		// The event source is cast to View without a check, so this listener only works for events
		// fired by a view.
		View view = (View)e.getSource(); 
		Application application = view.getApplication();
		Projectile projectile = (Projectile)application.getComponentOfType( Projectile.class );
		Document document = view.getDocument();

		// A state of 0 is treated as not yet saved, as the dialog text says, so a note can't be
		// linked to a task that isn't stored.
		if ( document.getState() == 0 )
			if ( 
					(
							e.getActionCommand().equals( "AddNote" ) ||
							e.getActionCommand().equals( "SetCompleted" ) ||
							e.getActionCommand().equals( "UnsetCompleted" ) ||
							e.getActionCommand().equals( "SetTested" )  ||
							e.getActionCommand().equals( "UnsetTested" ) 
						)
				)
			{
				view.showDialog( new ViewDialog( (byte)2, 
						application.getCaption( "Error", "Please save the document first" ), null ) );
				return;
			}

		// The note's Document field holds a link back to the task, and the note is only shown
		// here, not saved.
		if ( e.getActionCommand().equals( "AddNote" ) ) {

			Document note = application.createDocument( document.getDatastore(), "Note" );
			note.setValue( "Document", new DocumentLink( document ) );
			application.showDocument( note );

		}
		else if ( e.getActionCommand().equals( "SetCompleted" ) ) {
			// Setting Completed twice is refused, so each completion opens exactly one note.
			if ( document.booleanValue( "Completed" ) )
				view.showDialog( new ViewDialog( (byte)2, 
						application.getCaption( "Error", "Already Completed" ), null ) );
			else
				projectile.showNewNoteView( document, "actionEvent:SetCompletedNote_", application.getCaption( "Completed" ) );
		}
		else if ( e.getActionCommand().equals( "UnsetCompleted" ) ) {
			if ( !document.booleanValue( "Completed" ) )
				view.showDialog( new ViewDialog( (byte)2, 
						application.getCaption( "Error", "Not yet Completed" ), null ) );
			else
				projectile.showNewNoteView( document, "actionEvent:SetUncompletedNote_", application.getCaption( "Uncompleted" ) );
		}
		else if ( e.getActionCommand().equals( "SetTested" ) ) {
			// SetTested is gated on Completed, not on Tested, so a task must be completed before
			// it can be marked tested.
			if ( !document.booleanValue( "Completed" ) )
				view.showDialog( new ViewDialog( (byte)2, 
						application.getCaption( "Error", "Not yet Completed" ), null ) );
			else
				projectile.showNewNoteView( document, "actionEvent:SetTestedNote_", application.getCaption( "Tested" ) );
		}
		else if ( e.getActionCommand().equals( "UnsetTested" ) ) {
			if ( !document.booleanValue( "Tested" ) )
				view.showDialog( new ViewDialog( (byte)2, 
						application.getCaption( "Error", "Not yet Tested" ), null ) );
			else
				projectile.showNewNoteView( document, "actionEvent:SetUntestedNote_", application.getCaption( "Untested" ) );
		}
		else if ( e.getActionCommand().equals( "SetCompletedNote_" ) || e.getActionCommand().equals( "SetUncompletedNote_" ) ) {
			// The flag value comes from the command itself: SetCompletedNote_ gives true and
			// SetUncompletedNote_ gives false.
			document.setValue( "Completed", e.getActionCommand().equals( "SetCompletedNote_" ) );
			document.save( true );
		}
		else if ( e.getActionCommand().equals( "SetTestedNote_" ) || e.getActionCommand().equals( "SetUntestedNote_" ) ) {
			document.setValue( "Tested", e.getActionCommand().equals( "SetTestedNote_" ) );
			document.save( true );
		}

	}

}
