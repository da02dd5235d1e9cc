/*
 * Shows a form with Job, Date, Time and Note and turns each accepted entry into a stored TimeBit.
 * The constructor builds the form document and its layout. save validates the form and copies the
 * four values into a new TimeBit, with the Projectile user as Employee. It then resets Time and
 * Note in the form, while Job and Date stay for the next booking.
 */
package de.norvovex.modules.aventis;

import com.infodesire.v20.J;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentImpl;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.gui.Geometry;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.util.ActionListenerHelper;

import de.norvovex.projectile.Projectile;

import java.awt.event.ActionEvent;

/**
 * The tracking mask: the current user books time on a job for a day (Job, Date, Time in hours,
 * Note). Save stores it as a TimeBit of the user and empties Time and Note for the next entry.
 */
public class TrackingMask
	extends View {

	public TrackingMask(Application application) {
		super(application);
		setActionListener(new ActionListenerHelper(this));
		setCaption(application.getCaption("Menu", "TrackingMask"));
		Document document = new DocumentImpl(application);
		document.addValue("Job", new Value((byte) 8), false);
		// This limits the Job field to documents of type Job.
		document.setProperty("Job", "AllowedDocumentType", new Value("Job"));
		// Date starts at today's local date.
		document.addValue("Date", new Value(application.getLocalTime().today()), false);
		document.addValue("Time", new Value((byte) 2), false);
		document.addValue("Note", new Value(""), false);
		setDocument(document);
		Geometry g = new Geometry();
		addField(g, "Job");
		g = g.newLine();
		addField(g, "Date");
		g = g.newLine();
		addField(g, "Time");
		g = g.newLine();
		addField(g, "Note");
		g = g.newLine();
		addButton(g, application.getCaption("Application", "Save"), null, null, "actionEvent:Save");
	}

	public void save(ActionEvent e, View v) throws Exception {
		Document document = getDocument();
		// Example: a Time of 0 or below is refused like an empty field, while 1.5 on a chosen job
		// passes.
		if (J.isNull(document.getValue("Job")) || J.isNull(document.getValue("Date"))
				|| J.isNull(document.getValue("Time")) || document.doubleValue("Time") <= 0) {
			showError(new LocalizedString("TrackingMask", "Please enter job, date and time"));
			return;
		}
		Projectile projectile = (Projectile) application.getComponentOfType(Projectile.class);
		Document bit = application.create("TimeBit");
		// Employee always comes from the Projectile user, never from the form.
		bit.setValue("Employee", new Value(projectile.getUser().createDocumentLink()));
		bit.setValue("Job", document.getValue("Job"));
		bit.setValue("Date", document.getValue("Date"));
		bit.setValue("Time", document.getValue("Time"));
		bit.setValue("Note", document.getValue("Note"));
		bit.save(true);
		// The reset happens only after the TimeBit is saved, so a failed save keeps the entry in
		// the form.
		setFieldValue("Time", new Value((byte) 2));
		setFieldValue("Note", new Value(""));
		// The message reads Time and Job back from the saved bit, following its Job link for the
		// name.
		showInfo(new LocalizedString("TrackingMask", "$0 hours booked on $1", bit.getValue("Time").stringValue(),
			bit.followLink("Job", false).getDisplayName()));
		redisplay();
	}
}
