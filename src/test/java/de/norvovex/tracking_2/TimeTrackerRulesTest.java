/*
 * Tests the rule classes under the time tracker directly, without going through its views. The
 * tests cover restriction codes from TimeRestrictions and TTLookUp documents, day-type windows and
 * a per-day maximum in Restriction, uniting of entries, colouring of presence beyond the month's
 * requirement, and the distribution classes behind AssessableTimeRestrictions. base starts an
 * application from the example data plus a calendar and extra text, puts employee E1 into that
 * calendar's Filiale and builds a TimeTrackerBase for a single day. period builds a
 * DependentTimePeriod in which only the day, the times, one hour, the type and the name are set.
 */
package de.norvovex.tracking_2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.base.ValueListImpl;
import com.infodesire.v20.host.Launcher;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.TimePeriod;
import com.infodesire.v20.util.TimePeriods;

import de.norvovex.pmkernel.OldTimeBit;
import de.norvovex.projectile.Projectile;
import de.norvovex.tracking_2.config.TTConfigAdapter;

/** The rules the time tracker's jobs rest on: restriction codes, day-type windows, colours, distributions. */
class TimeTrackerRulesTest {

	/**
	 * The example data every application here starts from; tests append their own documents after
	 * it.
	 */
	private static final String DATA = "include example/kernel.data\ninclude example/tracking.data\n";

	/**
	 * Set by base or by the test itself; the tests that change workflow or colour documents work
	 * on it.
	 */
	private Application app;

	private TimeTrackerBase base( String extra, String day ) throws Exception {
		// a calendar of one working hour a day: March 2026 asks 22 h
		app = Launcher.start( DATA + "doc Calendar\n  Filiale = ONE\n  WorkingHoursDay = 1\n  WorkingDaysWeek = 5\n" + extra );
		Document employee = app.getDocument( new DocumentLink( "Employee:E1" ) );
		// Puts E1 into Filiale ONE, the Filiale of the calendar added in base.
		employee.setValue( "Filiale", "ONE" );
		// Start and end are the same day, so the base holds exactly one day, reached as getDay(0).
		return new TimeTrackerBase( app, employee, date( day ), date( day ), true,
				app.getComponentOfType( TTConfigAdapter.class ), app.getComponentOfType( Projectile.class ) );
	}

	private static DateTime date( String text ) throws Exception {
		return new DateTime( text, false );
	}

	private static DependentTimePeriod period( String day, String from, String to, TTType type, String name ) throws Exception {
		// A null from or to leaves the entry without begin or end, which gives an hours-only
		// entry; the hours are fixed at 1.
		return new DependentTimePeriod( date( day ), from == null ? null : date( day + " " + from ), to == null ? null : date( day + " " + to ),
				Double.valueOf( 1 ), type, name, null, null, null, null, null, null, null, null, null, null, null, null, null,
				null, null, null, null, (byte) 0, null, null, false, null );
	}

	private byte lookUp( TimeTrackerBase base, String lookUp, String day ) throws Exception {
		// Evaluates one TTLookUp, given by its key, against a presence without times on the given
		// day; 0 means allowed, and any other value is a restriction code.
		return base.getTimeRestrictions().entryLookUp( Value.parse( "TTLookUp:" + lookUp, Value.COLLECTION ),
				period( day, null, null, TTType.PRESENCE, "Present" ), (byte) 0 );
	}

	/**
	 * Equal3 compares the day with the limit by "=" and Bonus2 3, LessOrEqualNewYear by "<=" and
	 * 75, and Live checks the job's project. Job Archive of E1 sits on project P9, whose Active
	 * state is "closed".
	 */
	private static final String LOOKUPS = """
			doc TTLookUp
			  TTLookUp = Equal3
			  Type = TIME
			  Specification = DAYS
			  Bonus1 = =
			  Bonus2 = 3
			doc TTLookUp
			  TTLookUp = LessOrEqualNewYear
			  Type = TIME
			  Specification = DAYS
			  Bonus1 = <=
			  Bonus2 = 75
			doc TTLookUp
			  TTLookUp = Live
			  Type = PROJECT
			  Specification = LIVE
			doc Project
			  Project = P9
			  Name = Old
			  Active = closed
			doc Job
			  Job = Archive
			  Employee = Employee:E1
			  Project = Project:P9
			""";

	/** TimeRestrictions' codes, first failure first: locked day, custom entry, job access, freeze date, closed project. */
	@Test
	void restrictionCodes() throws Exception {
		TimeTrackerBase base = base( LOOKUPS, "2026-03-16" );
		TimeRestrictions restrictions = base.getTimeRestrictions();
		// The first ProjectWorkflowConfig gets "closed" as its closed states and is saved, so P9
		// counts as a closed project for the Live lookup.
		Document workflow = app.performQuery( com.infodesire.v20.datastore.Query.create( false, "ProjectWorkflowConfig" ) ).getDocument( 0 );
		workflow.setValue( "ClosedStates", "closed" );
		workflow.save( true );
		// Design passes (0), the custom entry Lunch is refused with 3, Break passes, and job KJ2
		// is refused with 4 for job access.
		assertEquals( 0, base.isAddAble( period( "2026-03-16", "08:00", "09:00", TTType.JOB, "Design" ) ) );
		assertEquals( 3, base.isAddAble( period( "2026-03-16", "08:00", "09:00", TTType.CUSTOM, "Lunch" ) ) );
		assertEquals( 0, base.isAddAble( period( "2026-03-16", "08:00", "09:00", TTType.CUSTOM, "Break" ) ) );
		assertEquals( 4, base.isAddAble( period( "2026-03-16", "08:00", "09:00", TTType.JOB, "KJ2" ) ) );
		// Live refuses Archive with 15 because its project is closed, but lets Design pass.
		assertEquals( 15, restrictions.entryLookUp( Value.parse( "TTLookUp:Live", Value.COLLECTION ),
				period( "2026-03-16", "08:00", "09:00", TTType.JOB, "Archive" ), (byte) 0 ) );
		assertEquals( 0, restrictions.entryLookUp( Value.parse( "TTLookUp:Live", Value.COLLECTION ),
				period( "2026-03-16", "08:00", "09:00", TTType.JOB, "Design" ), (byte) 0 ) );

		Document employee = base.getEmployee();
		employee.setValue( "DateEntryFlexibleTime", date( "2026-03-13" ) );
		// DateEntryFlexibleTime on 13 March refuses a presence on that day with 11.
		assertEquals( 11, base.isAddAble( period( "2026-03-13", "08:00", "09:00", TTType.PRESENCE, "Present" ) ) );
		employee.setValue( "TrackingRestriction", date( "2026-03-13" ) );
		// With TrackingRestriction also on 13 March, the code becomes 2: the locked day is checked
		// before the freeze date, so the first failure wins.
		assertEquals( 2, base.isAddAble( period( "2026-03-13", "08:00", "09:00", TTType.PRESENCE, "Present" ) ) );
		restrictions.setIgnoreTimeRestrictions( true );
		// Ignoring time restrictions lets the same presence pass with 0, even though both employee
		// dates are still set.
		assertEquals( 0, base.isAddAble( period( "2026-03-13", "08:00", "09:00", TTType.PRESENCE, "Present" ) ) );
	}

	/** "limit = day" with the limit 3 days back (13 March): only that day passes. */
	@Test
	void equalComparatorDeniesOtherDays() throws Exception {
		TimeTrackerBase base = base( LOOKUPS, "2026-03-16" );
		// The limit is 16 March minus 3 days, which is 13 March; only that day gives 0.
		assertEquals( 0, lookUp( base, "Equal3", "2026-03-13" ) );
		// The day before the limit, the reference day itself and the same date a year earlier each
		// fail with 14.
		assertEquals( 14, lookUp( base, "Equal3", "2026-03-12" ) );
		assertEquals( 14, lookUp( base, "Equal3", "2026-03-16" ) );
		assertEquals( 14, lookUp( base, "Equal3", "2025-03-13" ) );
	}

	/** 16 March is day 75: 75 days back is 31 Dec of last year, and "limit <= day" lets that day pass. */
	@Test
	void daysBackToTheYearBoundary() throws Exception {
		TimeTrackerBase base = base( LOOKUPS, "2026-03-16" );
		assertEquals( 0, lookUp( base, "LessOrEqualNewYear", "2025-12-31" ) );
		assertEquals( 0, lookUp( base, "LessOrEqualNewYear", "2026-01-01" ) );
		// 30 December is one day before the limit of 31 December, so "limit <= day" fails with 14.
		assertEquals( 14, lookUp( base, "LessOrEqualNewYear", "2025-12-30" ) );
	}

	/** Allow windows keep what lies inside, deny windows cut out, Duration_Max_PD caps a name per day. */
	@Test
	void dayTypeWindowsAndDailyMaximum() throws Exception {
		TimeTrackerBase base = base( "", "2026-03-16" );
		// The only day of the base, Monday 16 March.
		Day monday = base.getDay( 0 );
		Restriction restriction = new Restriction( base );
		// The windows are given on 1 January, yet they act on 16 March, so only their times of day
		// take part.
		restriction.allow( DayType.WORK_DAY, new TimePeriod( date( "2026-01-01 07:00" ), date( "2026-01-01 19:00" ) ) );
		restriction.deny( DayType.MONDAY, new TimePeriod( date( "2026-01-01 12:00" ), date( "2026-01-01 13:00" ) ) );
		TimePeriods periods = new TimePeriods();
		periods.add( new TimePeriod( date( "2026-03-16 06:00" ), date( "2026-03-16 14:00" ) ) );
		// Trace: 06:00 to 14:00 is cut to the allowed 07:00 to 14:00 (7 h), then the denied 12:00
		// to 13:00 is taken out, leaving 6 h that starts at 07:00.
		TimePeriods left = restriction.restrict( periods, monday, TTType.JOB, "Design", false );
		assertEquals( 6.0, left.getTimeInHours(), 1e-9 );
		assertEquals( date( "2026-03-16 07:00" ).getTimeInMillis(), left.getPeriod( 0 ).getStart().getTimeInMillis() );

		Restriction maximum = new Restriction( base );
		maximum.setSpecial( "Duration_Max_PD" );
		periods = new TimePeriods();
		periods.add( new TimePeriod( date( "2026-03-16 06:00" ), date( "2026-03-16 16:00" ) ) );
		// Under Duration_Max_PD, a 10 h period for Design on the day is capped to 1.0 h.
		assertEquals( 1.0, maximum.restrict( periods, monday, TTType.JOB, "Design", false ).getTimeInHours(), 1e-9 );
		periods = new TimePeriods();
		periods.add( new TimePeriod( date( "2026-03-16 06:00" ), date( "2026-03-16 07:00" ) ) );
		periods.add( new TimePeriod( date( "2026-03-16 08:00" ), date( "2026-03-16 09:00" ) ) );
		// Two separate 1 h periods on the same day leave only one period under the same cap.
		assertEquals( 1, maximum.restrict( periods, monday, TTType.JOB, "Design", false ).periodCount() );
	}

	/** Two hours-only entries of the same job and day unite, adding their hours and their assessable times. */
	@Test
	void hoursOnlyEntriesUniteWithTheirAssessableTimes() throws Exception {
		// Neither entry has begin or end, and each has 1 hour from period; this is the hours-only
		// case that uniteWith joins.
		DependentTimePeriod first = period( "2026-03-16", null, null, TTType.JOB, "Design" );
		first.setAssessableTime( new Value( 1.0 ) );
		DependentTimePeriod second = period( "2026-03-16", null, null, TTType.JOB, "Design" );
		second.setAssessableTime( new Value( 2.0 ) );
		assertTrue( first.uniteWith( second ) );
		// Uniting adds the hours, 1 + 1 = 2, and the assessable times, 1 + 2 = 3.
		assertEquals( 2.0, first.getHours( true ), 1e-9 );
		assertEquals( 3.0, first.getAssessableTime().doubleValue(), 1e-9 );
	}

	/**
	 * Adds up the hours of the coloured parts that colorize splits each presence entry of day 0
	 * into, and appends the start of each coloured part to from.
	 */
	private double colouredHours( TimeTrackerBase base, StringBuilder from ) {
		Day day = base.getDay( 0 );
		double hours = 0;
		for ( DependentTimePeriod entry : day.getEntries() ) {
			if ( entry.getType() != TTType.PRESENCE ) {
				continue;
			}
			for ( DependentTimePeriod part : base.colorize( entry, day ) ) {
				if ( part.getColor() != null ) {
					hours += part.getHours( false );
					from.append( new Value( part.getStart() ).toString() );
				}
			}
		}
		return hours;
	}

	private static String presence( String day, double hours ) {
		// A presence with a duration but no begin or end, so it counts toward the month without
		// lying at any time of day.
		return "doc WorkingTime\n  Employee = Employee:E1\n  Date = " + day + "\n  Presence = Present\n  Duration = " + hours + "\n";
	}

	/** A presence on 16 March from one time to another. */
	private static String presenceOnTheDay( String from, String to, double hours ) {
		return "doc WorkingTime\n  Employee = Employee:E1\n  Date = 2026-03-16\n  Presence = Present\n"
			+ "  Duration = " + hours + "\n  Begin = 2026-03-16 " + from + "\n  End = 2026-03-16 " + to + "\n";
	}

	/**
	 * Today's presence, 08:00 to 14:00 on 16 March, 6 h, shared by the colouring tests.
	 */
	private static final String TODAY = presenceOnTheDay( "08:00", "14:00", 6 );

	/** One working hour a day: March asks 22 h. 8 + 8 h before today and today's 2 h before 08:00 make 18 h, so the last 2 h of 08:00 to 14:00 lie beyond. */
	@Test
	void todaysPresenceCountsTowardTheMonth() throws Exception {
		String data = presence( "2026-03-12", 8 ) + presenceOnTheDay( "06:00", "08:00", 2 ) + TODAY;
		TimeTrackerBase base = base( data, "2026-03-16" );
		// The StringBuilder is thrown away here, because only the coloured hours are checked.
		assertEquals( 2.0, colouredHours( base, new StringBuilder() ), 1e-9 );
	}

	/** 8 + 10 h before today make 18 h; 4 h of today's period are still required, the last 2 h lie beyond. */
	@Test
	void onlyThePartBeyondTheRequirementIsColoured() throws Exception {
		String data = presence( "2026-03-12", 10 ) + TODAY;
		TimeTrackerBase base = base( data, "2026-03-16" );
		StringBuilder from = new StringBuilder();
		assertEquals( 2.0, colouredHours( base, from ), 1e-9 );
		// Trace: 8 + 10 = 18 h before today, plus 08:00 to 12:00 gives 22 h, so the coloured part
		// starts at 12:00.
		assertEquals( "2026-03-16 12:00", from.toString() );
		// the 4 h still required stay, uncoloured
		double all = 0;
		// TODAY is the day's only entry, so get(0) is the presence that colorize splits.
		for ( DependentTimePeriod part : base.colorize( base.getDay( 0 ).getEntries().get( 0 ), base.getDay( 0 ) ) ) {
			all += part.getHours( false );
		}
		// The coloured and uncoloured parts together still make up the whole 6 h presence.
		assertEquals( 6.0, all, 1e-9 );
	}

	/** The time tracker's day list colours each entry by the rules: 8 + 16 h before today fulfil the month, so all 6 h of today lie beyond. */
	@Test
	void dayListShowsTheColouredHours() throws Exception {
		// The tracker is opened through the action here, so E1 is redefined in the data with
		// Filiale ONE instead of being set afterwards. 8 + 16 = 24 h already exceeds 22 h, so all
		// 6 h of today are coloured.
		app = Launcher.start( DATA + "doc Calendar\n  Filiale = ONE\n  WorkingHoursDay = 1\n  WorkingDaysWeek = 5\n"
				+ "doc Employee\n  Employee = E1\n  Filiale = ONE\n" + presence( "2026-03-12", 16 ) + TODAY );
		Launcher launcher = new Launcher( app );
		launcher.step( "call de.norvovex.tracking_2.TimeTrackerAction.setPeriod TODAY" );
		launcher.step( "call de.norvovex.tracking_2.TimeTrackerAction.click" );
		// The caption in the transcript shows the rule's text colour and the 6.0 h coloured.
		assertTrue( String.join( "\n", app.getTranscript() ).contains( "caption=#FF0000 6.0h" ) );
		// a rule with a background colour alone
		app.close( app.getShownViews().get( 0 ) );
		// The MonthFulfilled rule loses its text colour and gets the background 00FF00; after
		// save, a new click builds the list again with that rule.
		launcher.step( "change TTColor:MonthFulfilled TextColor=" );
		launcher.step( "change BGColor=00FF00" );
		launcher.step( "save" );
		launcher.step( "call de.norvovex.tracking_2.TimeTrackerAction.click" );
		assertTrue( String.join( "\n", app.getTranscript() ).contains( "caption=bg #00FF00 6.0h" ) );
	}

	@Test
	void distributions() {
		EvenDistribution even = new EvenDistribution();
		even.addBucket( "a", 2 );
		even.addBucket( "b", 3 );
		// Buckets with capacities 2 and 3 are filled to the top, and the remaining 5 of the 10 go
		// to overflow.
		even.distribute( 10 );
		assertEquals( 2.0, even.getBucket( "a" ), 1e-9 );
		assertEquals( 3.0, even.getBucket( "b" ), 1e-9 );
		assertEquals( 5.0, even.getOverflow(), 1e-9 );
		// A bucket added without a capacity takes the 5 that was overflow. Buckets a and b stay at
		// 2 and 3, so the second distribute of 10 fills the buckets again rather than adding to
		// them.
		even.addBucket( "rest" );
		even.distribute( 10 );
		assertEquals( 5.0, even.getBucket( "rest" ), 1e-9 );
		assertEquals( 0.0, even.getOverflow(), 1e-9 );

		ProportionalDistribution proportional = new ProportionalDistribution();
		proportional.addBucket( "a", 1 );
		proportional.addBucket( "b", 2 );
		// The weights 1 and 2 share 1.5 in the ratio 1:2, giving 0.5 and 1.0.
		proportional.distribute( 1.5 );
		assertEquals( 0.5, proportional.getBucket( "a" ), 1e-9 );
		assertEquals( 1.0, proportional.getBucket( "b" ), 1e-9 );
		// A proportional distribution refuses a bucket that has no weight.
		assertThrows( RuntimeException.class, () -> proportional.addBucket( "c" ) );

		CompoundDistribution compound = new CompoundDistribution();
		EvenDistribution first = new EvenDistribution();
		first.addBucket( "x", 4 );
		EvenDistribution second = new EvenDistribution();
		second.addBucket( "y", 4 );
		compound.add( "A", first );
		compound.add( "B", second );
		// Each part holds one bucket of 4, and 6 is distributed over them.
		compound.distribute( 6 );
		// "B" is filled first, "A" gets the rest
		assertEquals( 4.0, second.getBucket( "y" ), 1e-9 );
		assertEquals( 2.0, first.getBucket( "x" ), 1e-9 );
	}

	/**
	 * Adds an external project EXT, job Internal with no project (Consulting), job Effort on EXT
	 * (Development), and bookings of 3 h and 7 h for E1 on 13 March.
	 */
	private static final String BITS = """
			doc Project
			  Project = EXT
			  Name = External
			  Customer = Customer:C1
			  External = true
			template Project
			  External BOOLEAN
			  TypeCommission STRING
			template TimeBit
			  TimeBit STRING IsKey=1
			doc Job
			  Job = Internal
			  Employee = Employee:E1
			  Occupation = Occupation:Consulting
			doc Job
			  Job = Effort
			  Employee = Employee:E1
			  Project = Project:EXT
			  Occupation = Occupation:Development
			doc TimeBit
			  TimeBit = B1
			  Employee = Employee:E1
			  Job = Job:Internal
			  Date = 2026-03-13
			  Time = 3
			doc TimeBit
			  TimeBit = B2
			  Employee = Employee:E1
			  Job = Job:Effort
			  Date = 2026-03-13
			  Time = 7
			""";

	/** Above the day's maximum the internal time goes first, then the effort-based time. */
	@Test
	void assessableTimeIsCappedInternalFirst() throws Exception {
		app = Launcher.start( DATA + BITS );
		OldTimeBit internal = null;
		OldTimeBit effort = null;
		// The two TimeBits are picked out by the text of their Job link and wrapped as OldTimeBit.
		com.infodesire.v20.document.CollectionDocument bits = app.performQuery( com.infodesire.v20.datastore.Query.create( false, "TimeBit" ) );
		for ( int i = 0; i < bits.getDocumentCount(); i++ ) {
			Document bit = bits.getDocument( i );
			String job = bit.getValue( "Job" ).toString();
			if ( job.equals( "Job:Internal" ) ) {
				internal = new OldTimeBit( bit );
			}
			else if ( job.equals( "Job:Effort" ) ) {
				effort = new OldTimeBit( bit );
			}
		}
		// Development is the preferred occupation, matching the Effort job, and normalization is
		// per day and customer.
		AssessableTimeRestrictions restrictions = new AssessableTimeRestrictions();
		restrictions.setMode( AssessableTimeRestrictions.MODE_EVEN );
		restrictions.setMaxHours( 8 );
		restrictions.setNormalizeMode( AssessableTimeRestrictions.NORM_DAY_CUSTOMER );
		ValueListImpl preferred = new ValueListImpl();
		preferred.add( new Value( "Development" ) );
		restrictions.setPreferedOccupationsForNormalization( preferred );
		restrictions.add( internal, 3 );
		restrictions.add( effort, 7 );
		// Even mode, maximum 8: 3 + 7 = 10 is 2 h over, and all 2 h are taken from the internal
		// time, leaving 1 and 7.
		restrictions.calculate();
		assertEquals( 1.0, restrictions.getAssessableTime( internal ), 1e-9 );
		assertEquals( 7.0, restrictions.getAssessableTime( effort ), 1e-9 );

		restrictions = new AssessableTimeRestrictions();
		restrictions.setMode( AssessableTimeRestrictions.MODE_PROPORTIONAL );
		restrictions.setMaxHours( 5 );
		restrictions.setNormalizeMode( AssessableTimeRestrictions.NORM_DAY_CUSTOMER );
		restrictions.setPreferedOccupationsForNormalization( preferred );
		restrictions.add( internal, 3 );
		restrictions.add( effort, 7 );
		// Proportional mode, maximum 5: 10 is 5 h over, so the internal 3 h go first, to 0, and
		// the effort time loses the other 2, to 5.
		restrictions.calculate();
		assertEquals( 0.0, restrictions.getAssessableTime( internal ), 1e-9 );
		assertEquals( 5.0, restrictions.getAssessableTime( effort ), 1e-9 );

		// A mode value other than the two constants used above makes calculate throw.
		restrictions.setMode( (byte) 9 );
		AssessableTimeRestrictions unsupported = restrictions;
		assertThrows( Exception.class, () -> unsupported.calculate() );
	}
}
