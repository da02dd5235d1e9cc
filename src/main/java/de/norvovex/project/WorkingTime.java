/*
 * Wraps one working-time document and presents its presence bookings as a sequence of periods. The
 * fields "Times", "Note", "InternalNote" and "PlanPercents" are read as parallel per-period lists
 * that share one sequence index. Each list is parsed lazily on first use and then kept in a field,
 * so one instance does not re-read the document afterwards. getDependentPeriod joins the lists
 * into a DependentTimePeriod. That period is either a timed booking or a duration-only daily
 * record, whose hours may be replaced by the employee's estimated time. The static createRights
 * derives group, relative, friend and owner rights from the linked employee and saves only when
 * something changed.
 */
package de.norvovex.project;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.access.AccessManager;
import com.infodesire.v20.access.AccessUtils;
import com.infodesire.v20.access.User;
import com.infodesire.v20.access.model.IndividualAccessRights;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.link.Links;
import com.infodesire.v20.util.DataTokenizer;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.StringUtils;
import com.infodesire.v20.util.time.PureDate;

import de.norvovex.entity.entities.WorkingTimeBit;
import de.norvovex.entity.entities.WorkingTimes;
import de.norvovex.projectile.Projectile;
import de.norvovex.tracking_2.DependentTimePeriod;
import de.norvovex.tracking_2.TTType;
import de.norvovex.tracking_2.TimeTrackerConstants;
import de.norvovex.util.TrackEmployeePresencesView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * One line of time record, which might include a
 * note.
 * For an employee, date and presence type need to defined.
 * For service field, task field must be set.
 * Important: WorkinTime is a "shell" for a document of type "WorkingTimes"
 * to which it is redirecting. It does not "own" a Document, so it cna not save
 * itself.
 */
public class WorkingTime implements TimeTrackerConstants {
	
	/**
	 * The wrapped document; nothing in this class saves it.
	 */
	protected Document document;
	/**
	 * Per-period notes, filled on the first getNote(int) call and null until then.
	 */
	private List<String> notes;
	/**
	 * Untyped list of String lines, filled on the first getInternalNote(int) call.
	 */
	private List internalNotes;
	/**
	 * Null until loadPeriods runs; afterwards it holds the parsed bits for the lifetime of this
	 * instance.
	 */
	private Periods periods;
	/**
	 * Stays null when the document has no "PlanPercents" or tokenizing failed, in which case every
	 * getPlanPercent call checks the document again.
	 */
	private List<String> planPercent;

	/**
	 * Parsed bits plus the index of the running bit; the default -1 never equals a valid sequence,
	 * so no period is opened.
	 */
	private class Periods {		
		protected List<WorkingTimeBit> timeBits;	
		protected int running = -1;
	}
	
	public WorkingTime( Document document ) {
		
		this.document = document;		
	}
	

	/**
	 * Parse the time period
	 * ;-List on first use.
	 */
	private void loadPeriods() {
		
		// Guard that makes the parse happen only once per instance.
		if( this.periods != null ) {
			return;
		}
		this.periods = new Periods();
		String times = this.document.stringValue( "Times" );
		this.periods.timeBits = WorkingTimes.parseTimes( times );
		// When "Times" yields no bits, one duration-only bit built from "Duration" is added, so
		// the period count is at least 1.
		if( this.periods.timeBits.size() == 0 ) { 
			this.periods.timeBits.add( new WorkingTimeBit( this.document.doubleValue( "Duration" ) ) );
		}
		if( times != null ) {
			// The text after the first ">" in "Times" is read as the running index; for example, a
			// trailing ">2" sets running to 2, and sequence 2 is then opened in
			// getDependentPeriod.
			if( times.indexOf( ">" ) != -1 ) {
				this.periods.running = new Value( times.substring( times.indexOf( ">" ) + 1 ) ).intValue();
			}
		}
	}

	/**
	 * Return number of bookings (periods)
	 * for this time bit.
	 */
	public int getPeriodCount() {
		// The count includes the fallback duration bit, so it is never 0.
		this.loadPeriods();
		return this.periods.timeBits.size(); 
	}

	
	/**
	 * The sequence which has been given during creation starts
	 * with zero.
	 * @param sequence
	 */
    public DependentTimePeriod getDependentPeriod( int sequence ) {

		this.loadPeriods();
		// sequence must be below getPeriodCount(); a larger value makes List.get throw
		// IndexOutOfBoundsException.
		WorkingTimeBit workingTimeBit = this.periods.timeBits.get( sequence );      
		DependentTimePeriod dependentTimePeriod = null;
		if( ! workingTimeBit.getDurationOnly() ) {
			
			// This is a detailed booking. Return it
			// as is.
			PureDate pureDate = new PureDate( this.document.dateValue( "Date" ) );
			// Begin and end are both combined with the document's "Date", so a detailed booking
			// always lies within that one day.
			DateTime begin = new DateTime( pureDate, workingTimeBit.getStart() );
			DateTime end = new DateTime( pureDate, workingTimeBit.getEnd() );
			dependentTimePeriod = new DependentTimePeriod(
					new DateTime( pureDate ),
					begin,
					end,
					null, // duration
					TTType.PRESENCE,
					this.document.stringValue( "Presence" ),
					this.getNote( sequence ),
					this.getInternalNote( sequence ),
					null, // task
					null, // project path
					null, // project link
					null, // agenda id
					null, // employee id
					null, // non-productive
					null, // detal link				
					null, // interruption, 
					null, // collection document link
					null, null, null, null, null, getPlanPercent( sequence ), (byte) 0,
					null, null, false, null
				); 
		}
		else {
			// This is a daily record. Return a dummy Period with
			// correct duration
			byte mode = (byte) (document.hasValue( "Mode" ) ? document.intValue( "Mode" ) : MODE_HOURS);
			double duration = workingTimeBit.getDurationHours();	
			// A non-zero mode replaces the bit's duration with the employee's estimated time for
			// the date. An absent "Mode" counts as MODE_HOURS here.
			if( mode != MODE_HOURS ) {
				// Looked up before the try because it is needed later for the holiday check.
				Application application = this.document.getApplication();
				Projectile projectile = (Projectile) application.getComponentOfType( Projectile.class );
				DocumentLink employeeLink = document.documentLinkValue( "Employee" );
				try {
					// Access control is turned off on the link so that the employee document loads
					// regardless of the current user's rights.
					employeeLink.setAccessControl( false );
					Document employeeDocument = application.getDocument( employeeLink );
					// The estimate replaces the duration stored in the bit.
					duration = TrackEmployeePresencesView.getEstimatedTime( employeeDocument, document.dateValue( "Date" ) );
					// In MODE_HALFDAY the estimate is halved when isHoliday returns 0. For example, an
					// estimate of 8.0 becomes 4.0.
					if( mode == MODE_HALFDAY ) {
						// Contracts come from a cache tied to the current transaction; the
						// projects map is new and empty for each call.
						EmployeeContractCache contractsCache = EmployeeContractCache.getEmployeeContractsCache( application.currentTransaction() );
						SortedMap<DateTime,Document> projectsCache = new TreeMap<DateTime,Document>();
						// Only a result of exactly 0 leads to halving; any other value keeps the
						// full estimate.
						double holiday = projectile.isHoliday( new Employee( employeeDocument ).getCalendar().getFiliale(),
								employeeDocument, new PureDate( this.document.dateTimeValue( "Date" ) ), contractsCache, projectsCache );
						if( holiday == 0 ) {
							duration /= 2;
						}
					}
				}
				catch( Exception ex ) {
					// Any failure, including a missing "Employee" link that ends in a
					// NullPointerException, is logged and results in 0 hours rather than an
					// exception.
					application.log( ex );
					duration = 0;
				}
			}
			// A daily record has no begin or end; the computed duration is passed twice and the
			// mode is carried along.
			dependentTimePeriod = new DependentTimePeriod(
					this.document.dateTimeValue( "Date" ),
					null,
					null,
					duration,
					TTType.PRESENCE,
					this.document.stringValue( "Presence" ),
					this.getNote( sequence ),
					this.getInternalNote( sequence ),
					null, // task
					null, // project path
					null, // project link
					null, // agenda id
					null, // employee id
					null, // non-productive
					null, // detal link				
					null, // interruption, 
					null, // collection document link
					null, null, null, null, null,
					getPlanPercent( sequence ), mode,
					null, duration, false, null
			); 
		}
		// SubType is copied only when the value is present.
		if( ! this.document.getValue( "SubType" ).isNull() ) {
			dependentTimePeriod.setSubType( this.document.stringValue( "SubType" ) );
	
		}
		// Only the bit whose index was marked after ">" in "Times" is returned as open.
		if( sequence == this.periods.running ) {
			dependentTimePeriod.open();
		}
		return dependentTimePeriod;
	}

	/**
	 * Get planned ratio of project time bits against this time bit.
	 * @param index
	 */
	public Double getPlanPercent( int index ) {
		
		// Tokenizing happens once, on ";"; the tokens are indexed by the same sequence as the time
		// bits.
		if( this.planPercent == null && this.document.hasValue( "PlanPercents" ) ) {
			
			String planPercents = this.document.stringValue( "PlanPercents" );
			try {
				if( planPercents != null ) {
					this.planPercent = DataTokenizer.tokenize( planPercents, ";" );
				}
			} 
			catch ( Exception ex ) {
				// On failure the list stays null, so this index and all later calls return null.
				this.document.getApplication().log( ex );
			}
		}
		// An index past the end of the list, or a blank entry, gives null rather than 0.
		if( this.planPercent != null && this.planPercent.size() > index ) {
			String pp = this.planPercent.get( index );
			if( pp != null && pp.trim().length() != 0 ) {
				// Non-numeric text makes the Double constructor throw NumberFormatException to the
				// caller.
				return new Double( pp );
			}
			return null;
		}
		return null;
	}

	/**
	 * Create security settings for current WorkingTime document
	 * @param document
	 * @throws ApplicationException 
	 * @throws DatastoreException 
	 */
	public static void createRights( Document document, boolean saveIfChanged ) throws DatastoreException, ApplicationException {
		
		Application application = document.getApplication();
		String clientId = document.getClientId();
		AccessManager accessManager = application.getAccessManager();
		Projectile projectile = (Projectile) application.getComponentOfType( Projectile.class );	
		DocumentLink employeeLink = document.documentLinkValue( "Employee" );
		// Both groups are ensured before the rights are set, because they are derived from the
		// employee link.
		if( employeeLink != null ) {
			AccessUtils.assureGroup(
				accessManager,
				clientId,
				Employee.getUnitManagersGroupName( application, employeeLink ) );
			AccessUtils.assureGroup(
					accessManager,
					clientId,
					Employee.getUnitMembersGroupName( application, employeeLink ) );
		}
		// Without an employee there is no owner or access IDs, so no rights are set.
		if( employeeLink == null ) {
			return;
		}
		try {
			// Access control is turned off so that the employee document loads whatever the
			// current user's rights are.
			employeeLink.setAccessControl( false );
			Document employee = application.getDocument( employeeLink );
			// access[0] is applied as relatives and access[1] as friends.
			Integer[] access = projectile.getAccessIDs( employee );
			IndividualAccessRights individualAccessRights = AccessManager.getRights( document, true );
		
			// Tracks whether any right differs, so that the document is saved only when something
			// actually changed and saving was requested.
			boolean changes = false;
			if( ! individualAccessRights.getRelatives().equals( access[ 0 ] ) ) {
				individualAccessRights.setRelatives( access[ 0 ] );
				changes = true;
			}
			if( ! individualAccessRights.getFriends().equals( access[ 1 ] ) ) {
				individualAccessRights.setFriends( access[ 1 ] );
				changes = true;
			}
			// Set owner
			try {
				// The owner is the user whose name is the first key of the employee link.
				String employeeUserName = Links.getFirstKey( application, employeeLink );
				User user = accessManager.getUserByName( clientId, employeeUserName );				
				if( ! individualAccessRights.getOwner().equals( user.getId() ) ) {
					individualAccessRights.setOwner( user.getId() );
					changes = true;					
				}
			}
			catch( DataNotFoundException ex ) {
				// A missing user is turned into a RuntimeException, which the outer catch blocks
				// do not catch, so it reaches the caller.
				throw new RuntimeException( ex ); // must exist		
			}
			if( changes && saveIfChanged ) {
				try {
					// A save failure is logged and not thrown.
					document.save( true );
				}
				catch( ApplicationException ex ) {
					application.log( ex );
				}
			}
		}
		catch( AccessException ex ) {
			// Access failures are logged and the method returns normally, possibly with rights
			// partly changed in memory.
			application.log( ex );
		} 
		catch (DataNotFoundException ex) {
			// Covers a DataNotFoundException thrown outside the owner block, such as when loading
			// the employee document.
			application.log( ex );
		}		
	}

	
	/**
	 * Joins the per-period notes with one line per period, even for empty notes. For example,
	 * three periods with "a", null and "c" give "a\n\nc".
	 */
	public String getNote() {
		
		StringBuffer buffer = new StringBuffer();
		for( int i = 0; i < this.getPeriodCount(); i++ ) {
			if( i > 0 ) {
				buffer.append( '\n' );
			}
			String note = this.getNote( i );
			if( note != null ) {
				buffer.append( note );
			}
		}
		return buffer.toString();
	}


	public String getNote( int index ) {
		
		// Parsed once, from "Note" together with the document linked as "FurtherNote".
		if( this.notes == null ) {
			String note = this.document.stringValue( "Note" );
			DocumentLink furtherNote = this.document.documentLinkValue( "FurtherNote" );
			this.notes = WorkingTimes.parseNotes( note, furtherNote, this.document.getApplication() );
		}
		// A period without a matching note line gives null.
		if( this.notes.size() <= index ) {
			return null;
		}
		String n = this.notes.get( index );
		// An empty note is reported as null, the same as a missing one.
		if( n != null && n.length() == 0 ) {
			return null;
		}
		return n;
	}


	/**
	 * Same line-per-period joining as getNote(), applied to the internal notes.
	 */
	public String getInternalNote() {

		StringBuffer buffer = new StringBuffer();
		for( int i = 0; i < this.getPeriodCount(); i++ ) {
			if( i > 0 ) {
				buffer.append( '\n' );
			}
			String internalNote = this.getInternalNote( i );
			if( internalNote != null ) {
				buffer.append( internalNote );
			}
		}
		return buffer.toString();		
	}


	public String getInternalNote( int index ) {
		
		// Parsed once; the lines are split on "\n", so line i belongs to period i.
		if( this.internalNotes == null ) {			
			String note = this.document.stringValue( "InternalNote" );
			Value furtherInternalNote = this.document.getValue( "FurtherInternalNote" );
			// When a "FurtherInternalNote" link is present, the note text is replaced by the
			// result of ExtendedNote.getNote.
			if( ! furtherInternalNote.isNull() ) {
				note = ExtendedNote.getNote(
						note,
						this.document.getApplication(),
						furtherInternalNote.documentLinkValue(),
						"FurtherInternalNote" );
			}
			if( note == null ) {
				note = "";				
			}
			note = StringUtils.change( "\\\\", "\\", note );
			try {
				this.internalNotes = DataTokenizer.tokenize( note, "\n" );
			} 
			catch ( Exception ex ) {}
			// The empty fallback list makes every index return null instead of failing.
			if( this.internalNotes == null ) {
				this.internalNotes = new ArrayList();
			}
		}
		if( this.internalNotes.size() <= index ) {
			return null;
		}
		String n = (String) this.internalNotes.get( index );
		if( n != null && n.length() == 0 ) {
			return null;
		}
		return n;
	}


	public DateTime getDate() {
	
		return this.document.dateTimeValue( "Date" );
	}

	/**
	 * A missing "Duration" reads as 0.
	 */
	public double getDuration() {

		return this.document.getValue( "Duration" ).isNull() ? 0 : this.document.doubleValue( "Duration" );
	}
	

	public String getPresence() {

		return this.document.stringValue( "Presence" );
	}
	
	/**
	 * A missing "Mode" reads as -1 here, while getDependentPeriod treats a missing mode as
	 * MODE_HOURS.
	 */
	public int getMode() {
		
		return this.document.getValue( "Mode" ).isNull() ? -1 : this.document.intValue( "Mode" );
	}


	/**
	 * Builds one independent wrapper per document, in iteration order; the wrappers share no
	 * parsed state.
	 */
	public static Collection<WorkingTime> getWorkingTimes( CollectionDocument workingTimes ) {
		
		List<WorkingTime> wts = new ArrayList<WorkingTime>();
		for( Document workingTime : workingTimes ) {
			wts.add( new WorkingTime( workingTime ) );
		}
		return wts;
	}

}
