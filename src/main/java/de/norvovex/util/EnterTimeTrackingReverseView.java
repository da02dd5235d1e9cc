/*
 * Builds an unsaved form document with booking date, job, duration and note, and shows it in a
 * simple input dialog whose listener books a negative time entry against a job. Passing a job
 * prefills the job field and hides it, so the user only picks date, time and note. On OK the
 * listener validates the input, builds a time tracker for the job's employee over the booking date
 * through getTimeTracker, and asks it whether the period may be added. It also rejects a date and
 * job pair that already has a done entry, then saves a new time-tracking document and updates the
 * job's workflow information.
 */
package de.norvovex.util;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DuplicateValueException;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.gui.SimpleInputDialog;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewDialog;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.util.DateTime;

import de.norvovex.pmkernel.DocumentType;
import de.norvovex.project.Job;
import de.norvovex.projectile.Projectile;
import de.norvovex.tracking_2.DependentTimePeriod;
import de.norvovex.tracking_2.TTType;
import de.norvovex.tracking_2.TimeTrackerBase;
import de.norvovex.tracking_2.config.TTConfigAdapter;

import java.awt.event.ActionEvent;

public class EnterTimeTrackingReverseView
{


	public static void showDialogue( Application application, Document job )
	{
		// The form document is never saved; it only carries the dialog fields, which the listener
		// reads back through view.getDocument().
		Document data = new Document( application );
		DateTime date = new DateTime();

		try
		{
			// Defaults the booking date to the moment the dialog opens.
			data.addValue( "BookingDate", new Value( date, (byte) 4 ), false );

			// The job starts empty unless a job was passed in, in which case it holds a link to
			// that job.
			Value jobValue = new Value( (byte) 8 );
			if( job != null )
			{
				jobValue = new Value( job.createDocumentLink() );
			}
			data.addValue( "Job", jobValue, false );
			// Offers jobs from the "ActiveJobs" query.
			data.setProperty( "Job", "Query", new Value( "ActiveJobs" ) );
			if( job != null )
			{
				data.setProperty( "Job", "Visible", new Value( "0" ) );
			}

			// Time is entered as a duration and read back as a double; the checks below measure it
			// in hours, so -24.0 is the lowest accepted value.
			data.addValue( "Time", new Value( (byte) 2 ), false );
			data.setProperty( "Time", "SubType", new Value( "DURATION" ) );

			data.addValue( "Note", new Value( (byte) 0 ), false );
			data.setProperty( "Note", "Size", new Value( "255" ) );
		}
		catch ( DuplicateValueException ex )
		{
		}

		// The header is fixed; the caption drops the job prompt when the job is preselected and
		// hidden.
		String header = application.getCaption( "Application", "Enter counter time tracking" );
		String caption = application.getCaption( "Application", "Please select date, job and time" );
		if( job != null )
		{
			caption = application.getCaption( "Application", "Please select date and time" );
		}
		SimpleInputDialog dialog = new SimpleInputDialog( "<STRONG>" + header + "</STRONG><BR>" + caption, data, new ExtendedActionListener()
			{
				public void actionPerformed( ActionEvent e ) throws Exception
				{
					// The listener takes application and document from the event's view rather
					// than from the enclosing method.
					View view = (View) e.getSource();
					Application application = view.getApplication();
					Document data = view.getDocument();
					Document job = null;
					Document employee = null;
					DateTime date = null;
					double time = 0.0;
					String note = null;

					// Checks run in this order: job, date, then a nonzero time. Each failure shows
					// a message and leaves the dialog open. These checks run only for the "OK"
					// command; any other command closes the dialog first.
					if( !e.getActionCommand().equals( "OK" ) )
					{
						application.close( view );
						return;
					}

					if( data.getValue( "Job" ).isNull() )
					{
						String message = application.getCaption( "Application", "Job has to be selected" );
						view.showDialog( new ViewDialog( (byte) 1, message, (String) null ) );
						return;
					}

					if( data.getValue( "BookingDate" ).isNull() )
					{
						String message = application.getCaption( "Application", "Date has to be selected" );
						view.showDialog( new ViewDialog( (byte) 1, message, (String) null ) );
						return;
					}

					if( data.doubleValue( "Time" ) == 0.0 )
					{
						String message = application.getCaption( "Application", "Time has to be determined" );
						view.showDialog( new ViewDialog( (byte) 1, message, (String) null ) );
						return;
					}

					if( !data.getValue( "Note" ).isNull() )
					{
						note = data.stringValue( "Note" );
					}

					// Sign and range checks come after the nonzero check: -1.5 passes, 2.0 is
					// rejected as positive, -25.0 as exceeding 24 hours.
					date = data.dateTimeValue( "BookingDate" );
					time = data.doubleValue( "Time" );

					if( time > 0.0 )
					{
						String message = application.getCaption( "Application", "Time must be a negative figure" );
						view.showDialog( new ViewDialog( (byte) 1, message, (String) null ) );
						return;
					}

					if( time < -24.0 )
					{
						String message = application.getCaption( "Application", "Time must not exceed 24 hours" );
						view.showDialog( new ViewDialog( (byte) 1, message, (String) null ) );
						return;
					}

					job = data.followLink( "Job", false );

					// The employee stays null when the job has no linked employee.
					if( ( job != null ) && !job.getValue( "Employee" ).isNull() )
					{
						employee = job.followLink( "Employee", false );
					}

					if( e.getActionCommand().equals( "OK" ) )
					{
						// The tracker covers only the booking date, passed as both begin and end.
						TimeTrackerBase tt = getTimeTracker( application, employee, date );
						if( tt == null )
						{
							String message = new LocalizedString( "Application",
								"Time tracker instance for $0 could not be created", employee.getDisplayName() ).toString( application );
							view.showDialog( new ViewDialog( (byte) 1, message, (String) null ) );
							return;
						}

						byte mode = 0;
						// Describes the entry as a JOB period carrying the date, the time, the
						// job's "Job" string and the note, with mode 0; the tracker only checks it
						// and never stores it.
						DependentTimePeriod dtp = new DependentTimePeriod( date, null, null, Double.valueOf( time ), TTType.JOB, job.stringValue( "Job" ), note, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, mode, null, null, false, null );

						//check if date restriction is violated
						if( tt.isAddAble( dtp ) != 0 )
						{
							String message = application.getCaption( "Application",
								"Date of time entry is lies before date restriction and could not be created" );
							view.showDialog( new ViewDialog( (byte) 1, message, (String) null ) );
							return;
						}

						//check if there is already a timetracking_done for this date and this job
						Query query = new Query();
						// Access control is switched off so that existing entries are found
						// regardless of the current user's rights.
						query.setAccessControl( false );
						query.setDocumentType( DocumentType.TIME_TRACKING_DONE );
						query.add( Query.exp( "Date", "=", new Value( date ) ) );
						query.add( Query.exp( "Job", "=", new Value( job.createDocumentLink() ) ) );
						CollectionDocument result = application.performQuery( query );
						// Any single match blocks the booking.
						if( result.getDocumentCount() > 0 )
						{
							String message = application.getCaption( "Application",
								"There is already one time tracking entry for the job and date given" );
							view.showDialog( new ViewDialog( (byte) 1, message, (String) null ) );
							return;
						}

						try
						{
							Document ttDoc = application.create( DocumentType.TIME_TRACKING );
							ttDoc.setValue( "Date", date );
							ttDoc.setValue( "Job", job.createDocumentLink() );
							ttDoc.setValue( "Time", time );
							ttDoc.setValue( "Note", note );
							// The workflow update runs only after the save succeeds, because a
							// failed save jumps straight to the catch.
							ttDoc.save( true );
							Job.updateWorkflowInformation( job );
						}
						catch ( DatastoreException ex )
						{
							// A datastore failure is only logged; the dialog still closes
							// afterwards without showing a message.
							application.log( ex );
						}

						application.close( view );
					}
					else
					{
						application.close( view );
					}
				}
			} );
		application.show( dialog );
	}

	/**
	 * Creates a new TimeTracker for an employee and a certain period
	 * If the timetracker can not be created a null object is returned
	 * @param application
	 * @param employee
	 * @param date
	 * @return TimeTrackerBase the timetracker
	 */
	private static TimeTrackerBase getTimeTracker( Application application, Document employee, DateTime date )
	{
		TimeTrackerBase tt = null;

		try
		{
			// Configuration and Projectile components are fetched from the application on each
			// call.
			tt = new TimeTrackerBase( application, employee, date, date, false,
				(TTConfigAdapter) application.getComponentOfType( TTConfigAdapter.class ),
				(Projectile) application.getComponentOfType( Projectile.class ) );
		}
		catch ( Exception ex )
		{
			// Any failure is passed to the application's handler and null is returned, which the
			// caller reports to the user.
			application.handleException( ex );
		}

		return tt;
	}
}
