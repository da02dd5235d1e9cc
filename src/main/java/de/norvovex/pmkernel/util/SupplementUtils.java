/*
 * Books time-account changes for an employee when a supplement is processed or cancelled, and
 * stores links to the bookings on the supplement document. Paid-off time moves between two account
 * types as a linked pair of opposite bookings; forfeited time is a single booking on the flexible
 * account. With cancel true the direction or sign is reversed and the links go into the C-prefixed
 * fields. Failures are logged rather than thrown, and the supplement document is changed but not
 * saved here.
 */
package de.norvovex.pmkernel.util;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.archive.ArchiveManagerContainer;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.util.DateTime;

import de.norvovex.project.Employee;

public class SupplementUtils {

	public static final String STATUS_OPEN = "open";
	public static final String STATUS_APPROVED = "approved";
	public static final String STATUS_REJECTED = "rejected";
	public static final String STATUS_CANCELLED = "cancelled";


	/**
	 * A time of zero or less books nothing for that part.
	 */
	public static void bookTimes(Application application, Document employeeDocument, Document supplementDoc,
								 double paidOffTime, double forfeitTime, DateTime end, boolean cancel) {

		Employee empUtil = new Employee(employeeDocument);

		// paidOffTime values
		if (paidOffTime > 0.0) {

			String from = "Flexible Time";
			String to = "PayedOffTime";

			// Cancel swaps the accounts so the original pair is offset. Example: paidOffTime 2
			// books -2 on Flexible Time and +2 on PayedOffTime; with cancel it books -2 on
			// PayedOffTime and +2 on Flexible Time.
			if (cancel) {
				to = "Flexible Time";
				from = "PayedOffTime";
			}

			String description = application.getCaption("Booking") + " " + application.getCaption("Value.EmployeeTimeAccountChangeType", from) + " - " + application.getCaption("Value.EmployeeTimeAccountChangeType", to) + " " + end.getDateString();

			try {

				Document b1 = empUtil.createTimeAccountChange(end, 0.0 - paidOffTime, from, description, "", false);
				Document b2 = empUtil.createTimeAccountChange(end, paidOffTime, to, description, "", false);

				if (b1 != null && b2 != null) {

					empUtil.saveTimeAccountChange(b1, true);
					// If the second save fails, the first booking is deleted and the exception is
					// rethrown to the outer handler, which logs it.
					try {
						empUtil.saveTimeAccountChange(b2, true);
					} catch (Exception ex) {
						// the first booking is taken back, so that no one-sided booking stays
						b1.delete(true, true, ArchiveManagerContainer.DEFAULT);
						throw ex;
					}

					// link both bookings to each other
					b1.setValue("LinkedDocument", new DocumentLink(b2));
					b2.setValue("LinkedDocument", new DocumentLink(b1));

					b1.save(true, false);
					b2.save(true, false);

					if (!cancel) {
						supplementDoc.setValue("BookingTransfer", b1.createDocumentLink());
						supplementDoc.setValue("BookingTransfer2", b2.createDocumentLink());
					} else {
						supplementDoc.setValue("CBookingTransfer", b1.createDocumentLink());
						supplementDoc.setValue("CBookingTransfer2", b2.createDocumentLink());
					}
				}
			} catch (Exception ex) {
				application.log(ex);
			}
		}

		// forfeitTime values
		if (forfeitTime > 0.0) {

			String from = "Flexible Time";
			String to = "External";
			// A forfeit is a withdrawal from Flexible Time, and cancelling books the same amount
			// back. The "to" account appears only in the description.
			double amount = 0.0 - forfeitTime;

			if (cancel) {
				amount = forfeitTime;
			}

			String description = application.getCaption("Booking") + " " + application.getCaption("Value.EmployeeTimeAccountChangeType", from) + " - " + application.getCaption("Value.EmployeeTimeAccountChangeType", to) + " " + end.getDateString();

			try {

				Document b3 = empUtil.createTimeAccountChange(end, amount, from, description, "", false);

				if (b3 != null) {

					empUtil.saveTimeAccountChange(b3, true);

					if (!cancel) {
						supplementDoc.setValue("BookingForfeit", b3.createDocumentLink());
					} else {
						supplementDoc.setValue("CBookingForfeit", b3.createDocumentLink());
					}
				}
			} catch (Exception ex) {
				application.log(ex);
			}

		}
	}
}
