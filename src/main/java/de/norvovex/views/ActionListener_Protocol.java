/*
 * Copies meeting details from the time entry linked in a protocol's "TimeEntry" field into the
 * protocol. Some fields are renamed on the way: Users becomes Attendants, Text1 becomes Goals,
 * ProjectIssues becomes RelatedIssues. The dates are copied through dateValue.
 */
package de.norvovex.views;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.gui.View;

import java.awt.event.ActionEvent;

public class ActionListener_Protocol extends AbstractFrontendListener {

	public void takeoverFromTimeEntry(ActionEvent actionEvent, View view) throws Exception {
		Document document = view.getDocument();
		Application application = view.getApplication();
		// Without a TimeEntry field, or when the link resolves to null, the protocol stays
		// unchanged.
		if(document.hasValue("TimeEntry")) {
			try {
				Document timeEntry = document.followLink("TimeEntry", false);
				if(timeEntry != null) {
					document.setValue("Name", timeEntry.getValue("Name"));
					document.setValue("Date", timeEntry.dateValue("Date"));
					document.setValue("DateEnd", timeEntry.dateValue("DateEnd"));
					document.setValue("Location", timeEntry.getValue("Location"));
					document.setValue("Inviter", timeEntry.getValue("Inviter"));
					document.setValue("Attendants", timeEntry.getValue("Users"));
					document.setValue("Goals", timeEntry.getValue("Text1"));
					document.setValue("Entries", timeEntry.getValue("Entries"));
					document.setValue("Projects", timeEntry.getValue("Projects"));
					document.setValue("Units", timeEntry.getValue("Units"));
					document.setValue("RelatedIssues", timeEntry.getValue("ProjectIssues"));
					document.setValue("Todos", timeEntry.getValue("Todos"));
					document.setValue("Programs", timeEntry.getValue("Programs"));
					document.setValue("Portfolios", timeEntry.getValue("Portfolios"));
					document.setValue("Customers", timeEntry.getValue("Customers"));
				}
			} catch(DatastoreException e) {
				application.log(e);
			}  catch(AccessException e) {
				application.log(e);
			}
		}
	}
}
