/*
 * Handles the action commands raised by a view that shows an employee time-account change
 * document. "Delete" checks the linked employee's DateEntryFlexibleTime against the BookingDate
 * and, if allowed, opens a yes/no dialog whose options send "NowRemove" back into this listener.
 * "NowRemove" deletes the document together with any document in LinkedDocument and closes the
 * view. "SetBookingDate" builds a separate small view with a date field and an OK button, and that
 * view's own listener checks and saves the new date. "ToggleInclusiveTime" flips a boolean field
 * and saves it.
 */
package de.norvovex.views;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.archive.ArchiveManagerContainer;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewComponent;
import com.infodesire.v20.gui.ViewDialog;
import com.infodesire.v20.gui.view.ButtonComponent;
import com.infodesire.v20.gui.view.LabelComponent;
import com.infodesire.v20.util.DateTime;

import java.awt.event.ActionEvent;

public class ActionListener_EmployeeTimeAccountChange implements ExtendedActionListener {

	@Override
	public void actionPerformed(ActionEvent e) throws Exception {
		
		// The event source is cast to View, so an event from any other source throws
		// ClassCastException here.
		View view = (View)e.getSource();
		Application application = view.getApplication();

		// Only the dialog built in the "Delete" branch sends this command; a command that matches
		// no branch does nothing.
		if (e.getActionCommand().equals("NowRemove")) {
			
			Document employeeTimeAccountChange = view.getDocument(true);
			
			// remove the linked document together with this one
			if (!employeeTimeAccountChange.getValue("LinkedDocument").isNull()) {
				Document linkedDoc = null;
				DocumentLink link = employeeTimeAccountChange.documentLinkValue("LinkedDocument");
				// Access control is switched off on the link before loading. An AccessException is
				// swallowed silently and a DatastoreException is only logged; either way linkedDoc
				// stays null and this document is still deleted.
				link.setAccessControl(false);
				try {
					linkedDoc = application.getDocument(link);
				} catch (AccessException ex) {
				} catch (DatastoreException ex) {
					application.log(ex);
				}
				if (linkedDoc != null) {
					linkedDoc.setValue("LinkedDocument", new Value((byte) 8));
					linkedDoc.delete(true, true, ArchiveManagerContainer.DEFAULT);
				}
				employeeTimeAccountChange.setValue("LinkedDocument", new Value((byte) 8));
			}
			
			// Turning the warning off before deleting lets close() below run without an
			// unsaved-data prompt.
			view.setWarnUnsavedData(false);
			employeeTimeAccountChange.delete(true, true, ArchiveManagerContainer.DEFAULT);
			
			
			application.close(view);
			
		
		} else if (e.getActionCommand().equals("Delete")) {
			
			// fragen ob wirklich gelöscht werden soll
			Document employeeTimeAccountChange = view.getDocument(true);
			DateTime bookingDate = employeeTimeAccountChange.dateValue("BookingDate");
			DocumentLink employeeLink = employeeTimeAccountChange.documentLinkValue("Employee");
		
			employeeLink.setAccessControl(false);
			Document employee = application.getDocument(employeeLink);
			
			// The dialog is offered only when the employee has no DateEntryFlexibleTime or when
			// that date compares below BookingDate. Equal dates block deletion and lead to the
			// error message instead.
			if ( employee.getValue("DateEntryFlexibleTime").isNull() || employee.dateValue("DateEntryFlexibleTime").compare(bookingDate) < 0 ) {
	
				// Each option fires its action command back into this listener when chosen;
				// "DontRemove" has no branch, so choosing it simply does nothing further.
				String[] options =
				{
					"actionEvent:NowRemove",
					"actionEvent:DontRemove"
				};
			
				view.showDialog(new ViewDialog(
					(byte) 4,
					application.getCaption("Question", "REALLY_DELETE"),
					null,
					options,
					ViewDialog.yesNoCaptions(application)));
				
			} else {
				view.showMessage( application.getCaption("Error", "Can't delete TimeAccountChange: Employee Timeaccount is booked later than BookingDate") );
			}
			
		} else if (e.getActionCommand().equals("SetBookingDate")) {
			
			// The new view's document holds a link back to the change document under "Document",
			// which lets the anonymous listener reach it with followLink.
			View timeEntryView = application.getViewManager().createView();
			Document timeEntryViewDocument = timeEntryView.getDocument(true);
	
			Document employeeTimeAccountChange = view.getDocument(true);
			DocumentLink employeeLink = employeeTimeAccountChange.documentLinkValue("Employee");

			employeeLink.setAccessControl( false );
			Document employee = application.getDocument(employeeLink);
			// The value stays null when the employee has no DateEntryFlexibleTime, so the date
			// field is never locked here.
			DateTime lastEmployeeBookingDate = null;
			if ( !employee.getValue("DateEntryFlexibleTime").isNull() ) {
				lastEmployeeBookingDate = employee.dateValue("DateEntryFlexibleTime");
			}
			
			DateTime previousDate = employeeTimeAccountChange.dateValue("BookingDate");
			
			timeEntryViewDocument.addValue("Document", new Value( new DocumentLink(employeeTimeAccountChange) ), false );
			timeEntryViewDocument.addValue("Date", new Value((byte) 4), false );
			
			// a date before the last booking of the employee cannot be changed
			if ( lastEmployeeBookingDate != null && previousDate.compare(lastEmployeeBookingDate) < 0 ) {
				
				timeEntryViewDocument.setValue( "Date", new Value( previousDate ) );
				timeEntryViewDocument.setProperty( "Date", "Enabled", new Value( "0" ) );
				
			} else {
				
				timeEntryViewDocument.setValue( "Date", new Value( new DateTime() ) );
				
			}
				
			ViewComponent component = timeEntryView.createViewComponent((byte) 1, "label", 0,0,1,1); 
			((LabelComponent)component).setCaption( application.getCaption("Please insert End Date") );
			
			// The component is created under the name "Date", matching the value added to the view
			// document above.
			component = timeEntryView.createViewComponent((byte) 3, "Date", 2,0,1,1);
			
			component = timeEntryView.createViewComponent((byte) 2, "Button_OK", 4,0,1,1);
			((LabelComponent)component).setCaption( application.getCaption( "OK") );
			((ButtonComponent)component).setOnAction("actionEvent:OK");
			
			// The employee is loaded again when OK is pressed, so the check uses
			// DateEntryFlexibleTime as it stands at that moment.
			timeEntryView.setActionListener( new ExtendedActionListener() {
	
				@Override
				public void actionPerformed(ActionEvent e) throws Exception {

					View view = (View)e.getSource();
					Application application = view.getApplication();

					if (e.getActionCommand().equals("OK")) {
						Document timeEntryViewDocument = view.getDocument();
						DateTime enteredDate = timeEntryViewDocument.dateTimeValue("Date");
						Document employeeTimeAccountChange = timeEntryViewDocument.followLink("Document");

						DocumentLink employeeLink = employeeTimeAccountChange.documentLinkValue("Employee");

						employeeLink.setAccessControl( false );
						Document employee = application.getDocument(employeeLink);
						DateTime lastEmployeeBookingDate = null;
						if ( !employee.getValue("DateEntryFlexibleTime").isNull() ) {
							lastEmployeeBookingDate = employee.dateValue("DateEntryFlexibleTime");
						}
						
						// With a last booking present, the entered date must compare strictly
						// above it; an equal date or an empty field is rejected. Without a last
						// booking, an empty field reaches the "end date must be set" branch.
						if (lastEmployeeBookingDate != null && (enteredDate == null || enteredDate.compare(lastEmployeeBookingDate) <= 0)) {
							
							view.showDialog(new ViewDialog((byte) 2, application.getCaption("Error", "end date not allowed"), null));
						
						} else if (enteredDate != null) {
							
							employeeTimeAccountChange.setValue("BookingDate", enteredDate);
							// The view closes only when the save succeeds; a failed save keeps it
							// open and shows the same error caption.
							if (employeeTimeAccountChange.save(false)) {
								application.close(view);
							} else {
								view.showDialog(new ViewDialog((byte) 2, application.getCaption("Error", "end date not allowed"), null));
							}
							
						} else {
							view.showDialog(new ViewDialog((byte) 2, application.getCaption("Error", "end date must be set"), null));
							
						}
					
					}
					
				}
				
			});
			
			application.showView(timeEntryView);

			
		} else if (e.getActionCommand().equals("ToggleInclusiveTime")) {

			Document employeeTimeAccountChange = view.getDocument(true);
			// The toggle is skipped when the value is absent; any exception from the flip or the
			// save is logged, not propagated.
			if ( employeeTimeAccountChange.hasValue("InclusiveTimeBooking") ) {
				try {
					employeeTimeAccountChange.setValue("InclusiveTimeBooking", !employeeTimeAccountChange.booleanValue("InclusiveTimeBooking"));
					employeeTimeAccountChange.save(true,false);
				} catch (Exception ex) {
					application.log(ex);
				}
			}
			
		}
		
		
	}
	
}
