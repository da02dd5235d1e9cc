/*
 * Builds a presence-recording dialog whose backing document holds an employee, a presence kind and
 * a begin/end range, then writes one WorkingTime document per qualifying day of that range. The
 * constructor defines the fields, locks the employee field for some default roles, filters the
 * "Presence" collection into "PresenceNew" for the choice list, lays out the rows and installs an
 * action listener. The "OK" command validates the input and asks for confirmation with the action
 * "actionEvent:Record". The "RecordYes" command then calls insertHolidays, which walks the range
 * day by day and uses isWorkDay to skip days that are not working days or that already hold the
 * same presence.
 */
package de.norvovex.util;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.QueryExpression;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentImpl;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DuplicateValueException;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.base.ValueListImpl;
import com.infodesire.v20.gui.BasicView;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewComponent;
import com.infodesire.v20.gui.ViewDialog;
import com.infodesire.v20.gui.view.ButtonComponent;
import com.infodesire.v20.gui.view.LabelComponent;
import com.infodesire.v20.util.DateTime;

import de.norvovex.access.defaults.EmployeeRole;
import de.norvovex.access.defaults.ProjectmanagerRole;
import de.norvovex.calendar.Calendar;
import de.norvovex.pmkernel.WorkingTimeType;
import de.norvovex.project.Employee;
import de.norvovex.project.WorkingTime;
import de.norvovex.projectile.Projectile;
import de.norvovex.tracking.access.DialogPresenceKey;
import de.norvovex.tracking_2.TimeTrackerBase;

import java.awt.event.ActionEvent;

/**
 * Allows to enter presence times for several days
 */
public class EnterWorkingTimes_Dialog extends BasicView {
	
	
	/**
	 * Constructor
	 * @param application Application
	 */
	public EnterWorkingTimes_Dialog( Application application ) {
		
		super( application );
		
		// Projectile supplies the current user below.
		Projectile projectile = (Projectile) application.getComponentOfType( Projectile.class );
		
		Document dialogData = new DocumentImpl( application );
		
		// The five fields are declared with type codes given as byte values. A
		// DuplicateValueException is swallowed, so a field that already exists keeps its earlier
		// definition and the remaining fields after it in this block are not added.
		try {
			dialogData.addValue( "Employee", new Value( (byte) 8 ), false );
			dialogData.setProperty( "Employee", "Query", new Value( "Employees" ));
			
			dialogData.addValue( "Presence", new Value( (byte) 0 ), false );

			dialogData.addValue( "Time", new Value( (byte) 2 ), false );
			dialogData.setProperty( "Time", "Unit", new Value( "h" ));
			// Time is declared hidden with unit hours, and the layout below installs no component
			// for it.
			dialogData.setProperty( "Time", "Visible", new Value( "0" ));
			
			dialogData.addValue( "Begin", new Value( (byte) 4 ), false );
			// Begin and End both default to application.now(), so the initial range covers a
			// single day.
			dialogData.setValue( "Begin", new Value( application.now() ));
			
			dialogData.addValue( "End", new Value( (byte) 4 ), false );
			dialogData.setValue( "End", new Value( application.now() ));
			
		} catch( DuplicateValueException ex ) {
		}

		
		dialogData.setProperty( "Employee", "Query", new Value( "Employees" ));
		
		Document user = projectile.getUser();
		// Without a current user, the Employee field stays empty and editable.
		if( user != null ) {

			
			DocumentLink defaultRole = user.documentLinkValue( "DefaultRole" );
			if( defaultRole != null ) {
				

				ProjectmanagerRole projectmanagerGroupAdapter = (ProjectmanagerRole) application.getComponentOfType( ProjectmanagerRole.class );
				EmployeeRole employeeGroupAdapter = (EmployeeRole) application.getComponentOfType( EmployeeRole.class );
				// A user whose default role equals the project manager or employee role link of
				// their client cannot change the employee. Combined with the preset below, such
				// users can only record for themselves. Other roles, or no default role, leave the
				// field editable.
				if( // default role is project manager or employee
					defaultRole.equals( projectmanagerGroupAdapter.getRoleLink( user.getClientId() ).getDocumentLink( application ))
					
					||
						
					defaultRole.equals( employeeGroupAdapter.getRoleLink( user.getClientId() ).getDocumentLink( application ))) {	
					dialogData.setProperty( "Employee", "Enabled", new Value( false ));
				}
			}
				
	  		// The employee is preset to the current user whenever one exists, whether or not the
	  		// field is locked.
	  		dialogData.setValue( "Employee", new DocumentLink( user ));		
		}

		
		// HALF_VACATION is appended to the stored presences so that it can be offered even though
		// the "Presence" collection does not contain it. It still has to pass the same filter as
		// every other entry.
		ValueList presences = new ValueListImpl( application.getCollectionManager().getCollection( "Presence" )); 
		presences.add( new Value( WorkingTimeType.HALF_VACATION.toString() ));
		
		ValueList presencesNew = new ValueListImpl( application );

		// An entry is kept only if it is non-null and not preliminary or scheduled. It must also
		// not be OverTime, SpecialTime, PRESENT or PRESENT_PLANNED, must pass
		// TimeTrackerBase.checkAllowTrackingOfPresence, and must be enabled in the ACL under its
		// DialogPresenceKey.
		for( int i = 0; i < presences.size(); i++ ) {
			Value entry = presences.get( i );
			if( entry != null && 
				! entry.isNull() ) {

				boolean isPreliminary = false;
				try {
					// WorkingTimeType.forName throws ClassNotFoundException for unknown names.
					// That exception is ignored, so such entries count as not preliminary and go
					// on through the remaining checks.
					WorkingTimeType type = WorkingTimeType.forName( entry.stringValue() );
					if( type.isPreliminary() || type.isScheduled()) {
						isPreliminary = true;
					}
				} catch( ClassNotFoundException ex ) {}
				
				if( ! entry.stringValue().equals( "OverTime" ) &&
					! entry.stringValue().equals( "SpecialTime" ) &&
					! entry.stringValue().equals( WorkingTimeType.PRESENT.toString() ) &&
					! entry.stringValue().equals( WorkingTimeType.PRESENT_PLANNED.toString() ) &&
					! isPreliminary ) {

					if( TimeTrackerBase.checkAllowTrackingOfPresence(
						entry.stringValue(), application )) {	
						
						if( application.getAcl().enabledOrNull(
							new DialogPresenceKey( entry.stringValue() ), 
							true )) {
							
							presencesNew.add( entry );
						}
					}					
				}
			}
		}
		// The filtered list is stored under "PresenceNew" in the collection manager each time the
		// dialog is built, replacing any list already there, and the Presence field is pointed at
		// it.
		application.getCollectionManager().setCollection( "PresenceNew", presencesNew );
		
		dialogData.setProperty( "Presence", "Collection", new Value( "PresenceNew" ));

		
		setDocument( dialogData );
		
		setCaption( application.getCaption( "Presence recording" ));
		
		// Each row places a label in column 0 and its bound field in column 1 at row fieldIndex,
		// starting at row 1.
		int fieldIndex = 1;
		
		ViewComponent component = createViewComponent( (byte) 1, "Label_Employee", 0, fieldIndex, 1, 1 );
		((LabelComponent) component).setCaption( application.getCaption( "Document", "Employee" ));
		install( component );
		
	    component = createViewComponent( (byte) 3, "Employee", 1, fieldIndex, 1, 1 );
	    install( component );

	    
		
		fieldIndex++;
		
		component = createViewComponent( (byte) 1, "Label_Presence", 0, fieldIndex, 1, 1 );
		((LabelComponent) component).setCaption( application.getCaption( "Document", "Presence" ));
		install( component );
		
	    component = createViewComponent( (byte) 3, "Presence", 1, fieldIndex, 1, 1 );
	    install( component );
		
	    fieldIndex++;
	    	
		component = createViewComponent( (byte) 1, "Label_Begin", 0, fieldIndex, 1, 1 );
		((LabelComponent) component).setCaption( application.getCaption( "Document", "Begin" ));
		install( component );
		
	    component = createViewComponent( (byte) 3, "Begin", 1, fieldIndex, 1, 1 );
	    install( component );

	    fieldIndex++;
	    
		component = createViewComponent( (byte) 1, "Label_End", 0, fieldIndex, 1, 1 );
		((LabelComponent) component).setCaption( application.getCaption( "Document", "End" ));
		install( component );
		
	    component = createViewComponent( (byte) 3, "End", 1, fieldIndex, 1, 1 );
	    install( component );

	    
	    fieldIndex++;
	    
	    // The second increment leaves row 5 empty, so the OK button sits in row 6 under the field
	    // column, after Employee 1, Presence 2, Begin 3 and End 4.
	    fieldIndex++;

		// The button component is cast to LabelComponent for its caption and to ButtonComponent
		// for its action string. The listener below tests for the command "OK".
		component = createViewComponent( (byte) 2, "OK", 1, fieldIndex, 1, 1 );
		((LabelComponent) component).setCaption( "OK" );
		((ButtonComponent) component).setOnAction( "actionEvent:OK" );
		install( component );

	    
		setActionListener(
	        new ExtendedActionListener() {

				public void actionPerformed( ActionEvent e ) throws Exception {
					
			        if (e.getActionCommand().equals ("OK")) {
			        	
			        	// The view, application and document are taken from the event source, not
			        	// from the constructor's locals.
			        	View holidayView = (View)e.getSource();
									
						Application application = holidayView.getApplication();
						
						Document dialogDocument = holidayView.getDocument();
						
						DateTime begin = dialogDocument.dateValue( "Begin" );
						DateTime end = dialogDocument.dateValue( "End" );
						
						// A presence consisting only of whitespace becomes null, so it fails the
						// completeness check below.
						String presence = dialogDocument.stringValue( "Presence" );
						if( presence != null &&
							presence.trim().equals( "" )) {
							
							presence = null;
						}
						
						DocumentLink link = dialogDocument.documentLinkValue( "Employee" );
						Document employee = null;
						
						// Lookup failures go to handleException and leave employee null, which
						// ends this branch without further messages.
						try {
							employee = application.getDocument( link );
						} catch( DatastoreException ex ) {
							application.handleException( ex );
						} catch( AccessException ex ) {
							application.handleException( ex );
						}
						
						// If any of the four values is missing, the press does nothing and shows
						// no message.
						if( employee != null &&
							presence != null && 
							begin != null && 
							end != null ) {
							
							boolean startRecord = true;
							DateTime lastBookingDate = null;
							// The employee's DateEntryHoliday acts as a cutoff. Ranges that begin
							// before it are refused.
							if( ! employee.getValue( "DateEntryHoliday" ).isNull() ) {
								
								lastBookingDate = employee.dateValue( "DateEntryHoliday" );
							}
							
							// The order check and the cutoff check run independently, so a single
							// press can show two error dialogs. For example, begin 10 March, end 5
							// March and cutoff 12 March gives two messages and no confirmation.
							if( begin.compare( end ) > 0 ) {

								String message = application.getCaption( "Error", "Statement of start or end of period is in wrong order" );
								holidayView.showDialog( new ViewDialog( (byte) 2, message, null ) );
								
								startRecord = false;
							}
							
							if( lastBookingDate != null &&
								begin.compare( lastBookingDate ) < 0 ) {
				
								String message = application.getCaption( "Error", "There must not be any new entries before the date of last booking of employee time accounts" );
								holidayView.showDialog( new ViewDialog( (byte) 2, message, null ) );
								
								startRecord = false;
							}
								
							if( startRecord ) {
							
								// The confirmation text starts with the begin and end date
								// strings, each followed by " - ".
								String period = begin.getDateString() + " - " + end.getDateString() + " - ";
								holidayView.showDialog( 
									new ViewDialog( 
										(byte) 4, period + application.getCaption( "Application", "Really record working times between these dates" ),
										"actionEvent:Record",
										ViewDialog.yesNoOptions(),
										ViewDialog.yesNoCaptions( application )));
							}
			        	}

			        }

			        // This branch re-reads every value from the document because it runs as a
			        // separate event. It does not repeat the order and cutoff checks made under
			        // "OK".
			        if (e.getActionCommand().equals ("RecordYes")) {
			        	
			        	View holidayView = (View)e.getSource();
									
						Application application = holidayView.getApplication();
						
						Document dialogDocument = holidayView.getDocument();
						
						
						DateTime begin = dialogDocument.dateValue( "Begin" );
						DateTime end = dialogDocument.dateValue( "End" );

						DocumentLink link = dialogDocument.documentLinkValue( "Employee" );
						Document employee = null;
						
						try {
							employee = application.getDocument( link );
						} catch( DatastoreException ex ) {
							application.handleException( ex );
						} catch( AccessException ex ) {
							application.handleException( ex );
						}
						
						String presence = dialogDocument.stringValue( "Presence" );
						if( presence != null &&
							presence.trim().equals( "" )) {
							
							presence = null;
						}
						
						// Only begin and end are checked here. The employee and presence are
						// passed on as read, and the view closes after insertion.
						if( begin != null && 
							end != null ) {
							
							insertHolidays( begin, end, employee, presence );
							application.close( holidayView );
							
						} else {

							String message = "Statement of start or end of period is not correct";
							holidayView.showDialog( new ViewDialog( (byte) 1, message, null ) );
						}
			        }
				}
	        }
	    );		
	}
	
	

	/**
	 * Insert documents for each day and specified presence
	 * @param begin The beginning date 
	 * @param end The end date
	 * @param employee Employee for whom the working times should be recorded
	 * @param presence The kind of presence which the employee was on location 
	 */
	protected void insertHolidays( DateTime begin, DateTime end, Document employee, String presence ) {
		
		boolean doInsert = true;
		
		// The calendar comes from the employee's "Filiale" value. When it is null, no day is
		// filtered, and every day in the range that has a positive estimated time gets a document.
		Projectile projectile = (Projectile) application.getComponentOfType( Projectile.class );
		
		String branch = employee.stringValue( "Filiale" );
		Calendar calendar = projectile.getCalendar( branch );

		// As a do-while loop, the first day is always processed, even when begin is after end.
		// begin itself is advanced one day per pass, so the DateTime passed in finishes one day
		// past end. For example, begin Monday and end Wednesday processes Monday, Tuesday and
		// Wednesday.
		do {
			
			if( calendar != null ) {
				
				// HALF_VACATION is checked under "Holyday", the name it is stored under, so a day
				// that already holds a holiday entry is skipped.
				doInsert = isWorkDay( employee, begin,
					presence.equals( WorkingTimeType.HALF_VACATION.toString()) ? "Holyday" : presence );
			}
			
			if( doInsert ) {

				// A failure on one day is handled inside the loop, which then continues with the
				// next day. DataNotFoundException is dropped without any report.
				try {
			    	Document workingTime = application.createDocument( "WorkingTime" );
			    	
					workingTime.setValue( "Employee", new Value( new DocumentLink( employee )));
					
					double time = 0.0;
					
					Employee employeeUtil = new Employee( employee );
					// The duration comes from the employee's estimated working time for that date.
					// Days with no positive estimate get no document.
					time = employeeUtil.getEstimatedWorkingTime( begin );
					
					
					if( time > 0 ) {

						// Mode defaults to 2, and each half-day case below switches it to 1.
						int mode = 2;
						String setPresence = presence; 
						
						// A half vacation is stored as presence Holyday; the duration is halved
						// when isWorkingDay returns 0 or the branch has no calendar, e.g. 8 h becomes
						// 4 h.
						if( presence.equals( WorkingTimeType.HALF_VACATION.toString()) ) {
							
							setPresence = "Holyday";
							
							if( calendar == null || calendar.isWorkingDay( projectile, employee, begin ) == Calendar.FULL_WORKING_DAY ) {
								
								time = time / 2.0;
							}
							mode = 1;
						}
						
						// A full holiday on a calendar half working day keeps its time but is
						// stored with mode 1.
						if( presence.equals( WorkingTimeType.HOLIDAY.toString() ) &&
							calendar != null && calendar.isWorkingDay( projectile, employee, begin ) == Calendar.HALF_WORKING_DAY ) {
							mode = 1;
						}
						
						// HALF_SCHEDULED_VACATION is halved under the same condition as half
						// vacation but keeps its own presence name.
						if( presence.equals( WorkingTimeType.HALF_SCHEDULED_VACATION.toString() ) ) {
							
							if( calendar == null || calendar.isWorkingDay( projectile, employee, begin ) == Calendar.FULL_WORKING_DAY ) {
								
								time = time / 2.0;
							}
							mode = 1;
							
						}

						if( presence.equals( WorkingTimeType.SCHEDULED_VACATION.toString() ) &&
							calendar != null && calendar.isWorkingDay( projectile, employee, begin ) == Calendar.HALF_WORKING_DAY ) {
							
							mode = 1;
						}
						
	
						workingTime.setValue( "Presence", new Value( setPresence ));
						workingTime.setValue( "Date", new Value( begin ));
						workingTime.setValue( "Duration", new Value( time ));
						workingTime.setValue( "Mode", new Value( mode ));
						
						// Rights are attached before the document is saved.
						WorkingTime.createRights( workingTime, false );
						
						workingTime.save( true );
					}
					
				} catch( DataNotFoundException ex ) {
				} catch( DatastoreException ex ) {
					application.handleException( ex );
				} catch( ApplicationException ex ) {
					application.handleException( ex );
				}
			}
			
			begin.add( java.util.Calendar.DAY_OF_YEAR, 1 );
		} while( begin.compare( end ) <= 0 );		
	}
	
	
	
	
	

	/**
	 * Is this day a working day of the employee
	 * and no presence is recorded yet?
	 * @param employee Document of type employee
	 * @param date Date for when to check
	 * @param presence Presence to look for
	 * @return true when working day without this presence recorded, false otherwise
	 */
	protected boolean isWorkDay( Document employee, DateTime date, String presence ) {
		
		// Callers must ensure a calendar exists for the employee's branch, because it is
		// dereferenced without a null check. insertHolidays calls this method only in that case.
		boolean isWorkDay = true;
		
		Projectile projectile = (Projectile) application.getComponentOfType( Projectile.class );

		String branch = employee.stringValue( "Filiale" );
		Calendar calendar = projectile.getCalendar( branch );
		
		if( calendar.isWorkingDay( projectile, employee, date ) == Calendar.NO_WORKING_DAY ) {

			isWorkDay = false;
		}
		
		if( ! isWorkDay ) {
			return isWorkDay;
		}
		
		// The query filters WorkingTime documents on Presence, Employee and Date, using the same
		// operator code for all three. Any match means the day already holds this presence, and
		// the method returns false.
		Query query = new Query();
		
		query.setDocumentType( "WorkingTime" );
		
		query.addQueryExpression( 
			new QueryExpression(
				"Presence", 
				(byte) 0, 
				new Value( presence )));
		
		query.addQueryExpression(
			new QueryExpression(
				"Employee", 
				(byte) 0, 
				new Value( new DocumentLink( employee ))));
			
		query.addQueryExpression(
			new QueryExpression(
				"Date", 
				(byte) 0,
				new Value( date )));

		CollectionDocument result = application.performQuery( query );		

		if( result.getDocumentCount() > 0 ) {
			
			isWorkDay = false;
		}
		return isWorkDay;
	}

	
}
