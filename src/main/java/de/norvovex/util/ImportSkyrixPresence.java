/*
 * Reads a semicolon-separated appointments file from a fixed path and turns each appointment into
 * WorkingTime documents for every employee it lists. perform loads two name-translation tables
 * from a configuration document, then parses each line's start, end, presence and comma-separated
 * employee list. For each employee it resolves the document, resets the shared fields workTime and
 * calendar, and calls insertHolidays. insertHolidays cuts the appointment into pieces that end at
 * midnight, uses isWorkDay to skip non-working days and duplicates, and stores each piece's hours
 * as its duration.
 */
package de.norvovex.util;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.application.GeneralAction;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.QueryExpression;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.util.DateTime;

import de.norvovex.calendar.Calendar;
import de.norvovex.projectile.Projectile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
* Imports presence times out of the
* SKYRIX calendar
*/



public class ImportSkyrixPresence extends GeneralAction {

	/**
	 * This is the branch calendar of the employee being processed. When it is null, insertHolidays
	 * skips the working-day and duplicate checks.
	 */
	private Calendar calendar = null;
	/**
	 * getTranslations fills this table, mapping presence names from the file to presence names
	 * stored in documents.
	 */
	private Hashtable presenceTranslation = null;
	/**
	 * getTranslations fills this table, mapping employee names from the file to Employee document
	 * keys.
	 */
	private Hashtable employeeTranslation = null;
	/**
	 * This is a fraction derived from the employee's WorkTime percentage; for example, 80 gives
	 * 0.8. It scales only holiday and sickness durations.
	 */
	private double workTime = 1.0;
	
	/**
	 * Constructor
	 */
	public ImportSkyrixPresence() {
		super();
	}
	
	/**
	 * Imports the appointments file as working times
	 * @param object Source of the action
	 */
    public void perform( Object object ) {
		Projectile projectile = (Projectile) application.getComponentOfType( Projectile.class );
		getTranslations();
		
		//read table
		String record = null;
		
		//get file
		String fileName = "./data/import/skyrix/appointments" + ".txt";
		File readfile = new File(fileName);
		try {
			FileReader fr = new FileReader(readfile);
			BufferedReader reader = new BufferedReader(fr);

			while ((record = reader.readLine()) != null) {

				//parsing
				Vector fields = getFields (record, ';');
				// Fields are read by position: 1 is start, 2 is end, 4 is presence and 6 is the
				// employee list. A line with fewer than seven fields throws out of elementAt, and
				// nothing here catches that.
				DateTime start = getDateTime((String) fields.elementAt(1));
				DateTime end = getDateTime((String) fields.elementAt(2));
				String presence = (String) fields.elementAt(4);
				Vector employees = getFields( (String) fields.elementAt(6), "," );
				for (int i = 0; i < employees.size(); i++) {
					String employeeName = (String) employees.elementAt(i);
					// Names missing from the translation table are used unchanged as the key of an
					// Employee document in the "Default" datastore on the local server.
					String translatedEmployee = (String) employeeTranslation.get( employeeName );
					DocumentLink employeeLink = new DocumentLink();
					employeeLink.setServer( "." );
					employeeLink.setDatastore( "Default" );
					employeeLink.setDocumentType( "Employee" );
					if( translatedEmployee != null ) {
						employeeLink.setKey( 0, translatedEmployee, false);
						employeeLink.setCaption( translatedEmployee );
					} 
					else  {
						employeeLink.setKey( 0, employeeName, false);
						employeeLink.setCaption( employeeName );
					}
					Document employee = null;
					try {
						employee = application.getDocument( employeeLink );
					} catch( DatastoreException ex ) {
						application.handleException( ex );
					} catch( AccessException ex ) {
						application.handleException( ex );
					} 
					if( employee != null ) {
						Value branch = null;
						// Both fields are reset for every employee. The branch is read only when
						// WorkTime is set, so an employee without WorkTime gets factor 1.0 and no
						// calendar.
						workTime = 1.0;
						calendar = null;
						if( employee.getValue( "WorkTime" ) != null && ! employee.getValue( "WorkTime" ).isNull()) {
							workTime = employee.doubleValue( "WorkTime" ) / 100;
							branch = employee.getValue( "Filiale" );
						}
						if( branch != null && !branch.isNull() )
							calendar = projectile.getCalendar( branch.stringValue());
	
						insertHolidays( projectile, start, end, employeeLink, presence );
					}
				}
			}
			// The success message is shown after every line has been processed, even if single
			// employees failed. File errors are only printed, and the message is skipped.
			application.showMessage( "Arbeitszeiten erfolgreich importiert" );
		} 
		catch (FileNotFoundException e) {
			System.out.println("Request to open non-existant or inaccessible file " + fileName);
		} 
		catch (IOException e) {
		    System.out.println(e);
		}		
    }
	
    
	/**
	 * Insert documents for each day and specified presence
	 * @param begin The beginning date 
	 * @param end The end date
	 * @param employeeLink Employee link for whom the working times should be recorded
	 * @param presence The kind of presence which the employee was on location 
	 */
	private void insertHolidays( Projectile projectile, DateTime begin, DateTime end, DocumentLink employeeLink, String presence ) {
		
		// The method returns at once when end falls on an earlier day than begin.
		if( begin.daysTill(end) < 0 )
			return;
		boolean doInsert = true;
		double workingHoursDay = 0;
		String translatedPresence = (String) presenceTranslation.get( presence );
		if( translatedPresence != null )
			presence = translatedPresence;
		
		// The loop runs while end is strictly later than begin in milliseconds. Each pass covers
		// the piece from begin to the next midnight, or to end on the last day. For example,
		// Monday 14:00 to Wednesday 10:00 gives pieces of 10 h, 24 h and 10 h before any capping.
		while( end.getTime().getTime() > begin.getTime().getTime() ) {
			DateTime pieceBegin = begin;
			
			if( calendar != null )
				doInsert = isWorkDay( projectile, begin, presence, employeeLink );
			if( !doInsert ) {
				// A skipped day jumps to the next midnight, or on the last day straight to end,
				// which ends the loop. A null midnight stops it.
				DateTime next = begin.daysTill( end ) > 0 ? getMidnightDate( begin ) : end;
				if( next == null )
					break;
				begin = next;
				continue;
			}
			try {
			    Document workingTime = application.createDocument( "WorkingTime" );
			    workingTime.setValue( "Employee", new Value( employeeLink ) );
				workingTime.setValue( "Presence", new Value( presence ) );
				workingTime.setValue( "Date", new Value( begin ) );
				// Holiday and sickness pieces, matched case-insensitively, are capped at the
				// calendar's working hours per day, or 8 h without a calendar, and then scaled by
				// workTime. For example, a 24 h piece with an 8 h day and workTime 0.5 stores 4 h.
				if( presence.equalsIgnoreCase( "HolyDay" ) || presence.equalsIgnoreCase( "Sickness" )) {
					double diff = 0;
					if( begin.daysTill( end ) == 0 ) {
						long beginTime = begin.getTime().getTime();
						long endTime = end.getTime().getTime();
						double timeDiff = endTime - beginTime;
						// The millisecond difference is divided by 3,600,000 to give hours.
						diff = timeDiff/(1000*60*60);
						begin = end;
					}
					else if( begin.daysTill( end ) > 0 ) {
						DateTime newDate = getMidnightDate( begin );
						long beginTime = begin.getTime().getTime();
						long endTime = newDate.getTime().getTime();
						double timeDiff = endTime - beginTime;
						diff = timeDiff/(1000*60*60);
						begin = newDate;
					}
					workingHoursDay = 8;
					if( calendar != null )
						workingHoursDay = calendar.getWorkingHoursDay();
					if( diff < workingHoursDay )
						workingHoursDay = diff;
					workingHoursDay = Value.round( workingHoursDay, 2 );
					workingTime.setValue( "Duration", new Value( workingHoursDay * workTime ) );
					workingTime.save( true );
				}
				else {
					if( begin.daysTill( end ) == 0 ) {
						long beginTime = begin.getTime().getTime();
						long endTime = end.getTime().getTime();
						double timeDiff = endTime - beginTime;
						workingHoursDay = timeDiff/(1000*60*60);
						begin = end;
					}
					else if( begin.daysTill( end ) > 0 ) {
						DateTime newDate = getMidnightDate( begin );
						long beginTime = begin.getTime().getTime();
						long endTime = newDate.getTime().getTime();
						double timeDiff = endTime - beginTime;
						workingHoursDay = timeDiff/(1000*60*60);
						begin = newDate;
					}
	
					// Other presences store the raw piece length, unscaled by workTime.
					workingHoursDay = Value.round( workingHoursDay, 2 );
					workingTime.setValue( "Duration", new Value( workingHoursDay ) );
					workingTime.save( true );
				}
			} catch( DataNotFoundException ex ) {
				application.handleException( ex );
			} catch( DatastoreException ex ) {
				application.handleException( ex );
			} catch( ApplicationException ex ) {
				application.handleException( ex );
			}
			catch( Exception ex ) {
				application.handleException( ex );
			}
			// pieceBegin is compared by reference, because begin is replaced by a new object
			// whenever a piece is consumed. If it was not replaced, for example because
			// createDocument failed, the loop stops instead of repeating the same piece, and the
			// rest of the appointment is dropped.
			if( begin == pieceBegin )
				break;
		}
	}

	/**
	 * Is this day a working day of the employee
	 * and no presence is recorded yet?
	 * @param employeeLink of type employee
	 * @param date Date for when to check
	 * @param presence of Employee
	 * @return true if working day without this presence recorded, false otherwise
	 */
	private boolean isWorkDay( Projectile projectile, DateTime date, String presence, DocumentLink employeeLink ) {
		
		boolean isWorkDay = true;
		Document employee = null;
		// The link is switched to no access control before loading. Lookup failures are logged or
		// ignored, and either way lead to false, which skips the piece.
		employeeLink.setAccessControl( false );
		try {
			employee = application.getDocument( employeeLink );
		}
		catch( DatastoreException ex ) {
			application.log( ex );
		} catch( AccessException ex ) {
			
		}
		if( employee == null )
			return false;
		// calendar must be non-null here. insertHolidays calls this method only when it is set.
		if( calendar.isWorkingDay( projectile, employee, date ) == Calendar.NO_WORKING_DAY ) {
			isWorkDay = false;
		}
		
		if( ! isWorkDay ) {
			return isWorkDay;
		}
		
		// This is the same duplicate query as in the dialog, with the employee matched by the link
		// taken from the file.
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
				new Value( employeeLink )));
			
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

	
	/**
	 * Returns vector of elements of record, separated by delimiter
	 * @param record
	 * @param delimiter
	 * @return vector of fields
	 */
	private Vector getFields (String record, String delimiter) {
		Vector fields = new Vector();
		// StringTokenizer drops empty fields, so "a,,b" yields [a, b].
		StringTokenizer st = new StringTokenizer (record,delimiter);
		while (st.hasMoreTokens()) {
			String field = st.nextToken();
			fields.addElement(field);
		}
		return fields;
	}

	/**
	* Returns vector of elements of record, separated by delimiter
	* @param record
	* @param delimiter
	* @return vector of fields
	*/
	private Vector getFields (String record, char delimiter) {
		// Unlike the tokenizer overload, this keeps empty fields, so "a;;b" yields [a, "", b]. The
		// record needs at least one delimiter. Without one, indexOf returns -1 and substring
		// throws.
		Vector fields = new Vector();
		int lastIndex = record.lastIndexOf (delimiter);
		int fromIndex = -1;
		do {
			int endIndex = record.indexOf (delimiter,fromIndex+1);
			String field = record.substring (fromIndex+1, endIndex);	
			fields.addElement (field);
			fromIndex = endIndex;
		} while (fromIndex != lastIndex);
		String field = record.substring (fromIndex+1);
		fields.addElement (field);
		return fields;
	}
	
	
	/**
	* Returns a date depending on the given datestring
	* of the skyrix format
	* @param dateString
	* @return the date
	*/
	private DateTime getDateTime( String dateString ) {
		// Transform string to DateTime
		// format is: 2005-02-18 11:00
		int year = Integer.valueOf( dateString.substring( 0, 4 )).intValue();
		// One is subtracted from the month below because GregorianCalendar months start at 0. The
		// minutes take the rest of the string, and the date is built in the default time zone.
		int month = Integer.valueOf( dateString.substring( 5, 7 )).intValue();
		int date = Integer.valueOf( dateString.substring( 8, 10 )).intValue();
		int hour = Integer.valueOf( dateString.substring( 11, 13 )).intValue();
		int min = Integer.valueOf( dateString.substring( 14 )).intValue();
		GregorianCalendar gc = new GregorianCalendar( year, month-1, date, hour, min );
		return new DateTime( gc.getTime() );
	}

	
	/**
	* Returns the midnight following the given date
	* @param begin
	* @return the date, null on error
	*/
	private DateTime getMidnightDate( DateTime begin ) {
		// The date string of begin is parsed again, and one day is added to give the following
		// midnight. Any exception is printed and leads to null.
		String dateString = begin.getDateString();
		DateTime dateTime = null;
		try {
			dateTime =  new DateTime( dateString, false );
			dateTime.add( java.util.Calendar.DAY_OF_YEAR, 1 );
		} catch( Exception e ) {
			System.out.println( "Exception in getMidnightDate()" + e );
		}
		return dateTime;
	}

	
	/**
	* gets the translation tables for taken presence
	* and employees
	*/
	private void getTranslations() {
		
		presenceTranslation = new Hashtable();
		employeeTranslation = new Hashtable();
		
		Document translationDocument = null;
		
		try {
			// Both tables stay empty when this configuration document cannot be loaded, so every
			// name passes through unchanged.
			DocumentLink translationDocumentLink = new DocumentLink( "//.:Config/SkyrixImport/Default" );
			
			if( translationDocumentLink != null ) {
				translationDocument = application.getDocument( translationDocumentLink );
			}

		} catch( Exception e ) {
			System.out.println( "Exception in getTransalation()" + e );
		}
		if( translationDocument != null ) {
			//Get the Occupation Translation
			ValueList occupationTranslations = 
				translationDocument.collectionValue( "OccupationTranslationTable" );
			for( int i = 0; i < occupationTranslations.size(); i++ ) {
				String expression =
					occupationTranslations.get( i ).stringValue();
				// Each entry is split at its first '='. An entry without '=' gives index -1, and
				// substring throws an exception that is not caught here.
				int index = expression.indexOf( '=' );
				String key = expression.substring( 0, index );
				String value = expression.substring( index + 1 );
				presenceTranslation.put( key, value );
			}

			ValueList employeeTranslations = 
				translationDocument.collectionValue( "EmployeeTranslationTable" );
			for( int i = 0; i < employeeTranslations.size(); i++ ) {
				String expression =
					employeeTranslations.get( i ).stringValue();
				int index = expression.indexOf( '=' );
				String key = expression.substring( 0, index );
				String value = expression.substring( index + 1 );
				employeeTranslation.put( key, value );
			}
		}
	}

}
