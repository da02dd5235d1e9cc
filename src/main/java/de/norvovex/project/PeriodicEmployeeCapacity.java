package de.norvovex.project;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.QueryExpression;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Sorting;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.util.CollectionUtils;
import com.infodesire.v20.util.DateList;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.TimePeriod;

import de.norvovex.consolidator.TimeTrackingConsolidator;
import de.norvovex.pmkernel.CapacityDisplayMode;
import de.norvovex.pmkernel.WorkingTimeType;
import de.norvovex.pmkernel.cache.ComputationCache;
import de.norvovex.pmkernel.cache.TimeTrackingCache;
import de.norvovex.pmkernel.document.EmployeeDocument;
import de.norvovex.pmkernel.util.JobUtils;
import de.norvovex.projectile.Projectile;
import de.norvovex.projectile.ProjectileImpl;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * This class encapsulates the computation of an emplyees's periodic capacity
 * based on periodic estimated and tracked times of all of his or her jobs in
 * all projects. The employee document and the period size are defined on
 * instantiation.
 */
public class PeriodicEmployeeCapacity
{

	// parameters for constructor
	protected Document employee;
	protected CollectionDocument relevantProjects; // collection of all projects
													// in which the employee is
													// involved
	protected Hashtable<DocumentLink, double[]> capacities; // jobCapacities
	protected Hashtable<DocumentLink, double[]> trackedTimes; // jobCapacities

	protected Application application;
	protected Projectile projectile;
	protected Vector<TimePeriod> periodIntervals;

	// results after computation of constructor
	/** The sum of all estimate times that the employee is available */
	protected double[] availableTimes;

	/** The sum of all estimate times that the employee is absent */
	protected double[] absentTimes;

	/**
	 * The sum of all estimate times that the employee is absent because of a
	 * 'executed' holiday
	 */
	protected double[] absentTimesHoliday;

	/**
	 * The sum of all estimate times that the employee is absent because of a
	 * 'planned' holiday
	 */
	protected double[] absentTimesPlannedHoliday;

	/**
	 * Filter: Only projects with one of these activities, null to show all
	 * projects
	 */
	protected ValueList relevantProjectActivities;

	/** Filter: Internal projects, external projects, null to show all */
	protected Boolean externalProjects;

	protected DateTime begin;
	protected DateTime end;


	/**
	 * Creates a new instance of PeriodicEmployeeCapacity.<br>
	 * Periodically calculated crapacities of jobs of the employee is retrieved
	 * from the databases and stored in the instance for further usage.
	 * 
	 * @param employee
	 *            The employee of which the periodic capacity is calculated.
	 * @param begin
	 *            Beginning datetime of periodic calculation to start. Can be
	 *            null which means the calculation period will start with the
	 *            beginning of the oldest job(task).
	 * @param end
	 *            Beginning datetime of periodic calculation to end. Can be null
	 *            which means the calculation period will end with the end of
	 *            the latest job(task).
	 * @param period
	 *            The unit of a calculation period (week, month, year)
	 * @param factor
	 *            How many of these units will consist of.
	 * @param relevantProjectActivities
	 *            Jobs with this activities will be included into calculation.
	 * @param useProjectProbability
	 *            Capacity will be weighted with corresponding project
	 *            probability.
	 * @throws DataNotFoundException
	 */
	public PeriodicEmployeeCapacity( Document employee, DateTime begin, DateTime end, int period,
			int factor, ValueList relevantProjectActivities,
			ComputationCache computationCache, boolean useProjectProbability,
			Boolean externalProjects )
			throws DataNotFoundException
	{
		// The same begin and end select the jobs and build the period intervals.
		// getAllJobsForEmployee runs before any field of this instance is set.
		this( employee, begin, end, relevantProjectActivities, computationCache,
				getAllJobsForEmployee( employee, begin, end ), ProjectileImpl.createPeriodIntervals(
						begin, end, period, factor ), TimeTrackingCache.NO_CACHE,
				useProjectProbability, true, externalProjects );
	}


	/**
	 * Creates a new instance of PeriodicEmployeeCapacity.<br>
	 * Periodically calculated crapacities of jobs of the employee is retrieved
	 * from the databases and stored in the instance for further usage.
	 * 
	 * @param employee
	 *            The employee of which the periodic capacity is calculated.
	 * @param begin
	 *            Beginning datetime of periodic calculation to start. Can be
	 *            null which means the calculation period will start with the
	 *            beginning of the oldest job(task).
	 * @param end
	 *            Beginning datetime of periodic calculation to end. Can be null
	 *            which means the calculation period will end with the end of
	 *            the latest job(task).
	 * @param period
	 *            The unit of a calculation period (week, month, year)
	 * @param factor
	 *            How many of these units will consist of.
	 * @param relevantProjectActivities
	 *            Jobs with this activities will be included into calculation.
	 * @param useProjectProbability
	 *            Capacity will be weighted with corresponding project
	 *            probability.
	 * @throws DataNotFoundException
	 */
	public PeriodicEmployeeCapacity( Document employee, DateTime begin, DateTime end, int period,
			int factor, ValueList relevantProjectActivities,
			ComputationCache computationCache, boolean useProjectProbability )
			throws DataNotFoundException
	{
		// externalProjects is passed as null, so internal and external projects are both counted.
		this( employee, begin, end, relevantProjectActivities, computationCache,
				getAllJobsForEmployee( employee, begin, end ), ProjectileImpl.createPeriodIntervals(
						begin, end, period, factor ), TimeTrackingCache.NO_CACHE,
				useProjectProbability, true, null );
	}


	/**
	 * Creates a new instance of PeriodicEmployeeCapacity.<br>
	 * Periodically calculated crapacities of jobs of the employee is retrieved
	 * from the databases and stored in the instance for further usage.
	 * 
	 * @param employee
	 *            The employee of which the periodic capacity is calculated.
	 * @param begin
	 *            Beginning datetime of periodic calculation to start. Can be
	 *            null which means the calculation period will start with the
	 *            beginning of the oldest job(task).
	 * @param end
	 *            Beginning datetime of periodic calculation to end. Can be null
	 *            which means the calculation period will end with the end of
	 *            the latest job(task).
	 * @param period
	 *            The unit of a calculation period (week, month, year)
	 * @param factor
	 *            How many of these units will consist of.
	 * @param relevantProjectActivities
	 *            Jobs with this activities will be included into calculation.
	 * @param useProjectProbability
	 *            Capacity will be weighted with corresponding project
	 *            probability.
	 * @throws DataNotFoundException
	 */
	public PeriodicEmployeeCapacity( Document employee, DateTime begin, DateTime end, int period,
			int factor, ValueList relevantProjectActivities,
			ComputationCache computationCache, boolean useProjectProbability,
			boolean considerAbsences, boolean skipClosedJobs )
			throws DataNotFoundException
	{
		// Only this constructor passes considerAbsences and skipClosedJobs through; the others
		// always consider absences and keep closed jobs.
		this( employee, begin, end, relevantProjectActivities, computationCache,
				getAllJobsForEmployee( employee, begin, end, skipClosedJobs ),
				ProjectileImpl.createPeriodIntervals( begin, end, period, factor ),
				TimeTrackingCache.NO_CACHE, useProjectProbability, considerAbsences, null );
	}


	/**
	 * Creates a new PeriodicEmployeeCapacity instance.<br>
	 * Initially calculated crapacities of all jobs of the employee is stored in
	 * the instance for further usage.
	 * 
	 * @param employee
	 *            The employee of which the periodic capacity is calculated.
	 * @param relevantProjectActivities
	 *            Jobs with this activities will be included into calculation.
	 * @param allJobs
	 *            All jobs for the selected employee.
	 * @param periodIntervals
	 *            Start and end times of periodic calculation periods.
	 * @param useProjectProbability
	 *            Capacity will be weighted with corresponding project
	 *            probability.
	 * @throws DataNotFoundException
	 */
	public PeriodicEmployeeCapacity( Document employee, DateTime begin, DateTime end,
			ValueList relevantProjectActivities, ComputationCache computationCache,
			CollectionDocument allJobs, Vector<TimePeriod> periodIntervals,
			TimeTrackingCache timeTrackingCache, boolean useProjectProbability,
			boolean considerAbsences, Boolean externalProjects )
			throws DataNotFoundException
	{

		this.employee = employee;
		application = employee.getApplication();
		projectile = (Projectile)application.getComponentOfType( Projectile.class );
		// Both filters must be set before filterRelevantProjects runs, since it reads them.
		this.relevantProjectActivities = relevantProjectActivities;
		this.externalProjects = externalProjects;

		this.begin = begin;
		this.end = end;
		// periodIntervals must be set before getAvailableTimes runs, because periodCount() and
		// getPeriodInterval read it.
		this.periodIntervals = periodIntervals;
		List<WorkingTimeType> addPresences = projectile.getSettings()
				.getAdditionalAbsencesForCapacity();
		boolean useAppliedForAbsencesInCapacity = projectile.getSettings()
				.getUseAppliedForAbsencesInCapacity();

		capacities = new Hashtable<DocumentLink, double[]>();
		trackedTimes = new Hashtable<DocumentLink, double[]>();

		// schedule of project end, not job end
		boolean useProjectEnd = projectile.getDefault().getUseProjectEndForJobCapacity();
		// show a capacity of zero for inactive persons
		boolean usePassive = false;
		// usePassive stays false unless the customization holds the flag and it is true.
		// getAvailableTimes reads the same flag again.
		Document config = projectile.getCustomization( "Projectile" );
		if ( config.hasValue( "ShowInactiveEmployeesInCapacityCharts" ) )
		{
			if ( config.booleanValue( "ShowInactiveEmployeesInCapacityCharts" ) )
				usePassive = true;
		}

		// 1. step: determine available times for employee
		getAvailableTimes();

		// 2. step: determine absent times for employee
		if ( considerAbsences )
			getAbsentTimes( addPresences, useAppliedForAbsencesInCapacity );

		// 3. step: determine exact capacities for all relevant jobs of the
		// employee
		relevantProjects = filterRelevantProjects( allJobs );

		// time tracking consolidation is switched off while the job capacities
		// are calculated
		TimeTrackingConsolidator.setActive( false, application.currentTransaction() );
		for ( Document job : allJobs )
		{
			de.norvovex.pmkernel.Job jobEntity = new de.norvovex.pmkernel.Job( job );
			// Each array has one value per period interval, so every later per-period loop indexes
			// it with the same range as periodCount().
			double[] periodicEstimatedTimes = JobUtils.getPeriodicEstimatedTime(
					projectile,
					jobEntity,
					periodIntervals,
					considerAbsences,
					useProjectEnd,
					usePassive,
					computationCache,
					timeTrackingCache,
					useProjectProbability );
			// Keys are new links to the job. Lookups in getCapacity and getTrackedTimes match only
			// through DocumentLink equality. A job listed twice overwrites its earlier entry.
			capacities.put( new DocumentLink( job ), periodicEstimatedTimes );

			double[] periodicTrackedTimes = JobUtils.getPeriodicTrackedTime(
					jobEntity,
					periodIntervals,
					timeTrackingCache );
			trackedTimes.put( new DocumentLink( job ), periodicTrackedTimes );
		}
		TimeTrackingConsolidator.setActive( true, application.currentTransaction() );
	}


	/**
	 * Retrieves a {@link TimePeriod} instance from the collection of period
	 * intervals by the given index.
	 * 
	 * @param timeIndex
	 *            Index in the collection of start/end datetimes of calculation
	 *            periods.
	 * @return Time period with the given index.
	 */
	public TimePeriod getPeriodInterval( int timeIndex )
	{
		// timeIndex must lie between 0 and periodCount() - 1. Vector.elementAt throws
		// ArrayIndexOutOfBoundsException otherwise.
		return new TimePeriod( periodIntervals.elementAt( timeIndex ) );
	}


	/**
	 * Returns the number of calculation periods.
	 * 
	 * @return Number of time periods.
	 */
	public int periodCount()
	{
		return periodIntervals.size();
	}


	/**
	 * Retrieves a copy of the calculated job capacities.
	 * 
	 * @return A hashtable of emplyee's job capacities.
	 */
	public Hashtable<DocumentLink, double[]> getJobCapacities()
	{
		// The internal table itself is returned. Changes made by the caller show in later capacity
		// results.
		return this.capacities;
	}


	/**
	 * Retrieves a copy of the calculated job tracked times.
	 * 
	 * @return A hashtable of emplyee's job tracked times.
	 */
	public Hashtable<DocumentLink, double[]> getJobTrackedTimes()
	{
		// The internal table itself is returned, as with getJobCapacities.
		return this.trackedTimes;
	}


	/**
	 * Calculating for every period, how much time is available for the employee
	 */
	private void getAvailableTimes()
	{
		availableTimes = new double[periodCount()];
		EmployeeDocument employeeDocument = new EmployeeDocument( employee );
		Projectile projectile = (Projectile)application.getComponentOfType( Projectile.class );
		String empKey = employee.stringValue( "Employee" );
		boolean useInActive = false;
		// show a capacity of zero for inactive persons
		Document config = projectile.getCustomization( "Projectile" );
		if ( config.hasValue( "ShowInactiveEmployeesInCapacityCharts" ) )
		{
			if ( config.booleanValue( "ShowInactiveEmployeesInCapacityCharts" ) )
				useInActive = true;
		}
		boolean considerTrackedTime = projectile.getDefault().getEstimatedRemainingTimeInChart();
		DateTime today = new DateTime();
		today.setMidnight( false );

		// for all periods
		for ( int i = 0; i < periodCount(); i++ )
		{

			TimePeriod period = getPeriodInterval( i );
			// The transaction value must be a Double. When it is present, every period gets the
			// same value whatever its length, and the planned working times are not consulted.
			Double fix = (Double)application.currentTransaction().get(
					"FixedEstimatedTime_" + empKey );

			// take fixed value (because of duration constraints of the task)
			if ( fix != null )
				availableTimes[i] = fix;
			else
			{
				DateTime start = period.getStart();
				// With remaining-time charts enabled, a period that starts before today is queried
				// from today, so days already past add no available time.
				if ( considerTrackedTime )
				{
					// if start is not after today, start today
					start = start.compare( today ) >= 0 ? start : today;
				}
				DateList<Double> dates = employeeDocument.findPlannedWorkingTimes(
						projectile,
						start.getTime(),
						period.getEnd().getTime(),
						projectile.getComputationCache(),
						useInActive,
						false,
						de.norvovex.pmkernel.Employee.FindContract.ONLY_SUITABLE );
				// Available time for a period is the sum of all planned working-time values
				// between start and period end.
				availableTimes[i] = CollectionUtils.sumDouble( dates.values() );
			}
		}
	}


	/**
	 * Calculating for every period, how much time is absent
	 */
	private void getAbsentTimes( List<WorkingTimeType> addPresences, boolean useAppliedFor )
	{
		// These arrays exist only when the constructor ran with considerAbsences true. Otherwise
		// they stay null, and getTotalCapacity and the absence and holiday getters cannot be used.
		absentTimes = new double[periodCount()];
		absentTimesHoliday = new double[periodCount()];
		absentTimesPlannedHoliday = new double[periodCount()];

		// Get all WorkingTimes for employee
		Query query = new Query();
		query.setDocumentType( "WorkingTime" );
		query.setAccessControl( false );
		query.setSpecialProperty( "SQL_FieldRequired_0", new Value( "Presence" ) );
		query.setSpecialProperty( "SQL_FieldRequired_1", new Value( "Employee" ) );
		query.setSpecialProperty( "SQL_FieldRequired_2", new Value( "Date" ) );
		query.setSpecialProperty( "SQL_FieldRequired_3", new Value( "Duration" ) );

		query.add( "Employee", "=", new Value( employee.createDocumentLink() ) );
		// A null bound leaves that side of the date range open.
		if ( begin != null )
			query.add( "Date", ">=", new Value( begin ) );
		if ( end != null )
			query.add( "Date", "<=", new Value( end ) );
		// Both presence types are excluded, so only absence types reach the sums.
		query.add( Query.exp( "Presence", "!=", new Value( WorkingTimeType.PRESENT.toString() ) ) );
		query.add( Query.exp(
				"Presence",
				"!=",
				new Value( WorkingTimeType.PRESENT_PLANNED.toString() ) ) );

		// remove all applied-for-types if necessary, remove all preliminay
		// except applied-for-types if necessary
		// only exclude a type (not adding to query) if further application
		// properties are not null and do not contain type
		List<WorkingTimeType> preliminaryAbsences = WorkingTimeType.getAllPreliminary();
		// Applied-for types stay only when useAppliedFor is true. Other preliminary types stay
		// only when addPresences lists them, so a null addPresences drops all of them. Types that
		// are not preliminary are always kept, except the two presence types.
		for ( WorkingTimeType type : preliminaryAbsences )
		{
			boolean exclude = false;

			if ( type.isAppliedFor() )
			{
				if ( !useAppliedFor )
					exclude = true;
			}
			else
			{
				if ( addPresences == null || !addPresences.contains( type ) )
					exclude = true;
			}

			if ( exclude )
			{
				query.add( Query.exp( "Presence", "!=", new Value( type.toString() ) ) );
			}
		}

		Sorting s = new Sorting();
		s.sort( "Date", false );
		query.setSorting( s );
		CollectionDocument absences = application.performQuery( query );

		// 2. step: summarize the absent times
		for ( int absenceIndex = 0; absenceIndex < absences.getDocumentCount(); absenceIndex++ )
		{
			Document wtDoc = absences.getDocument( absenceIndex );
			DateTime date = wtDoc.dateValue( "Date" );
			String absence = wtDoc.stringValue( "Presence" );
			// check for each day/week/month whether there are absent
			// jobs/tasks for the employee in the period. If true,
			// add the duration of the task to the absent hours for the
			// concerning period.
			for ( int periodIndex = 0; periodIndex < periodCount(); periodIndex++ )
			{
				TimePeriod period = getPeriodInterval( periodIndex );

				// A working time is added to every period whose interval contains its date. Dates
				// outside all periods add nothing.
				if ( period.isInside( date ) )
				{
					// absentTimes sums every returned type. Holiday and half vacation go to
					// absentTimesHoliday. Scheduled and half scheduled vacation go to
					// absentTimesPlannedHoliday.
					absentTimes[periodIndex] += wtDoc.doubleValue( "Duration" );
					if ( absence.equals( WorkingTimeType.HOLIDAY.toString() )
							|| absence.equals( WorkingTimeType.HALF_VACATION.toString() ) )
						absentTimesHoliday[periodIndex] += wtDoc.doubleValue( "Duration" );
					if ( absence.equals( WorkingTimeType.SCHEDULED_VACATION.toString() ) )
						absentTimesPlannedHoliday[periodIndex] += wtDoc.doubleValue( "Duration" );
					if ( absence.equals( WorkingTimeType.HALF_SCHEDULED_VACATION.toString() ) )
						absentTimesPlannedHoliday[periodIndex] += wtDoc.doubleValue( "Duration" );
				}
			}
		}

	}


	/**
	 * Get all jobs(tasks) for employee which are scheduled for some time in the
	 * given interval.
	 * 
	 * @param employee
	 *            The employee
	 * @param begin
	 *            Filter for scheduled beginning of the job
	 * @param end
	 *            Filter for scheduled ending of the job
	 * @return all jobs that start or end inside the interval or that begin
	 *         before and end after the interval
	 */
	public static CollectionDocument getAllJobsForEmployee( Document employee, DateTime begin,
			DateTime end )
	{
		return getAllJobsForEmployee( employee, begin, end, false );
	}


	/**
	 * Get all jobs(tasks) for employee which are scheduled for some time in the
	 * given interval.
	 * 
	 * @param employee
	 *            The employee
	 * @param begin
	 *            Filter for scheduled beginning of the job
	 * @param end
	 *            Filter for scheduled ending of the job
	 * @param skipClosedJobs
	 *            True if tracked time for a closed job should be ignored.
	 * @return all jobs that start or end inside the interval or that begin
	 *         before and end after the interval
	 */
	public static CollectionDocument getAllJobsForEmployee( Document employee, DateTime begin,
			DateTime end, boolean skipClosedJobs )
	{

		Application application = employee.getApplication();
		Projectile projectile = ProjectileImpl.getInstance( application );
		boolean useProjectEnd = projectile.getDefault().getUseProjectEndForJobCapacity();
		CollectionDocument allJobs = new CollectionDocument( application );
		Query jobQuery = new Query();
		jobQuery.setAccessControl( false );
		jobQuery.setDocumentType( "Job" );
		jobQuery.setSpecialProperty( "SQL_LoadAll", new Value( true ) );
		jobQuery.addQueryExpression( new QueryExpression(
				"Employee",
				(byte)0,
				new Value( new DocumentLink( employee ) ) ) );
		if ( skipClosedJobs )
		{
			// closed jobs should be excluded
			jobQuery.add( "Closed", "=", new Value( (byte)4 ) );
		}

		// If either bound is null, no date condition is applied and every job of the employee is
		// returned, filtered only by the closed-job condition.
		if ( begin == null || end == null )
		{
			allJobs = application.performQuery( jobQuery );
			return allJobs;
		}

		if ( !useProjectEnd )
		{
			// job spans the beginning of the interval
			QueryExpression[] qes1 = new QueryExpression[2];
			QueryExpression[] qes2 = new QueryExpression[2];
			QueryExpression[] qes3 = new QueryExpression[2];

			QueryExpression[] qesCompound = new QueryExpression[3];
			qes1[0] = new QueryExpression(
					"EndDatePlanning",
					(byte)5,
					new Value( begin ) );
			qes1[1] = new QueryExpression(
					"BeginDatePlanning",
					(byte)3,
					new Value( begin ) );
			qesCompound[0] = new QueryExpression( true, qes1 );

			// job spans the end of the interval
			qes2[0] = new QueryExpression(
					"EndDatePlanning",
					(byte)5,
					new Value( end ) );
			qes2[1] = new QueryExpression(
					"BeginDatePlanning",
					(byte)3,
					new Value( end ) );
			qesCompound[1] = new QueryExpression( true, qes2 );

			// job lies completely inside the interval
			qes3[0] = new QueryExpression(
					"EndDatePlanning",
					(byte)3,
					new Value( end ) );
			qes3[1] = new QueryExpression(
					"BeginDatePlanning",
					(byte)5,
					new Value( begin ) );
			qesCompound[2] = new QueryExpression( true, qes3 );

			// at least one of three preconditions
			jobQuery.addQueryExpression( new QueryExpression( false, qesCompound ) );

			allJobs = application.performQuery( jobQuery );
		}
		else
		{ // use project end for calculation
			// With project end in use, every job of the employee is loaded and filtered in memory,
			// because the date condition depends on the project end and not on job fields.
			CollectionDocument gueryResult = application.performQuery( jobQuery );
			for ( Document jobDoc : gueryResult )
			{
				de.norvovex.pmkernel.Job job = new de.norvovex.pmkernel.Job( jobDoc );
				// Date.compareTo returns only -1, 0 or 1. A job that begins now or later is
				// dropped if it begins after the interval end. A job that began earlier is dropped
				// if its project end for capacity lies before the interval begin.
				if ( job.getBeginDatePlanning().compareTo( application.now().getTime() ) > -1 )
				{
					if ( job.getBeginDatePlanning().compareTo( end.getTime() ) == 1 )
						continue;
				}
				else
				{
					Date projectEnd = JobUtils.getProjectEndForCapacity( job, projectile );
					if ( projectEnd.compareTo( begin.getTime() ) == -1 )
						continue;
				}
				allJobs.addDocument( jobDoc );
			}
		}

		return allJobs;
	}


	/**
	 * Filters projects which employee is involved in.
	 */
	public CollectionDocument filterRelevantProjects( CollectionDocument allJobs )
	{

		CollectionDocument projects = new CollectionDocument( application );

		for ( int i = 0; i < allJobs.getDocumentCount(); i++ )
		{
			Document job = allJobs.getDocument( i );
			DocumentLink projectLink = job.documentLinkValue( "Project" );

			if ( projectLink != null )
			{
				projectLink.setAccessControl( false );
				// A project the access check refuses is skipped without notice. A datastore
				// failure is passed to the application handler and that project is also skipped.
				try
				{
					Document project = application.getDocument( projectLink );
					// An empty or null activity list means no activity filter. The XOR keeps a
					// project only when its External flag equals externalProjects; a null
					// externalProjects keeps all.
					if ( relevantProjectActivities == null || relevantProjectActivities.size() == 0
							|| relevantProjectActivities.contains( project.getValue( "Active" ) ) )
					{
						// also consider filter on external projects
						if ( externalProjects == null
								|| !( externalProjects ^ project.booleanValue( "External" ) ) )
							projects.addDocument( application.getDocument( projectLink ),
									(byte)1 );
					}
				}
				catch ( DatastoreException ex )
				{
					application.handleException( ex );
				}
				catch ( AccessException ex )
				{
				}
			}
		}

		return projects;
	}


	/**
	 * Retrieves collection of projects for which the employee is involved.
	 * 
	 * @param deep
	 *            Put true to get all projects, put false to get only top-level
	 *            projects.
	 * @return The projects collection.
	 */
	public ValueList getProjects( boolean deep )
	{
		if ( deep )
			return relevantProjects.getCollection();

		Projectile projectile = (Projectile)application.getComponentOfType( Projectile.class );
		// Without deep, only the top-level projects of the relevant projects are returned.
		return projectile.getTopProjects( relevantProjects ).getCollection();
	}


	/**
	 * Calculate the capacity for a given job/project or all jobs of the
	 * employee, for all available times or one of both for every period
	 * 
	 * @param projectLink
	 *            the project link or null if all jobs are concerned
	 * @param deep
	 *            includes sub projects
	 */
	public double[] getCapacity( DocumentLink projectLink, boolean deep,
			CapacityDisplayMode capacityDisplayMode )
	{

		// calculate the for the available times of the employee which has the
		// following capacity (hours and percent)

		double hoursPerDay = this.getHoursPerDay( capacityDisplayMode );

		// A null projectLink selects the employee's jobs by a query on the Project field, not
		// through a project document.
		CollectionDocument jobs = null;
		if ( projectLink == null )
		{
			Query jobQuery = new Query();
			jobQuery.setAccessControl( false );
			jobQuery.setDocumentType( "Job" );
			jobQuery.setSpecialProperty( "SQL_LoadAll", new Value( true ) );
			jobQuery.addQueryExpression( new QueryExpression(
					"Employee",
					(byte)0,
					new Value( new DocumentLink( employee ) ) ) );
			jobQuery.add( Query.exp( "Project", "=", new Value( (byte)8 ) ) );

			jobs = application.performQuery( jobQuery );
		}
		else
		{
			projectLink.setAccessControl( false );
			Document project = null;
			try
			{
				projectLink.setAccessControl( false );
				project = application.getDocument( projectLink );
			}
			catch ( Exception ex )
			{
				// If the project cannot be loaded, null is returned instead of an array.
				application.handleException( ex );
				return null;
			}
			// get all Jobs for employee and period in project(plus sub projects)
			Project projectUtil = new Project( project );
			// deep decides whether jobs of sub projects are summed as well.
			jobs = projectUtil.getJobs( deep, false );
		}
		// the requested capacity of employee in the project(plus sub projects)

		double[] capacity = new double[periodCount()];

		// add up all job capacities which belong to the project
		for ( int i = 0; i < jobs.getDocumentCount(); i++ )
		{
			// Jobs without an entry, such as jobs outside the constructor's job list, add nothing.
			double[] jobCapacity = this.capacities.get( jobs.getDocumentLink( i ) );
			if ( jobCapacity != null )
				for ( int p = 0; p < periodCount(); p++ )
				{
					capacity[p] += jobCapacity[p] / hoursPerDay;
				}
		}

		// PERCENT yields a fraction, not a number out of 100. Example: 20h of jobs against 40h
		// available gives 0.5. Periods with no available time give 0.
		if ( capacityDisplayMode == CapacityDisplayMode.PERCENT )
		{
			for ( int i = 0; i < periodCount(); i++ )
			{
				double estimated = availableTimes[i];
				if ( estimated == 0 )
					capacity[i] = 0;
				else
					capacity[i] /= estimated;
			}
		}

		return capacity;
	}


	/**
	 * Adds the times for all jobs of this employee.
	 */
	public double[] getTotalCapacity( CapacityDisplayMode capacityDisplayMode )
	{

		// calculate the for the available times of the employee which has the
		// following capacity (hours and percent)
		double[] capacity = new double[periodCount()];
		double hoursPerDay = this.getHoursPerDay( capacityDisplayMode );

		// add up all job capacities
		Enumeration<DocumentLink> jobs = capacities.keys();
		while ( jobs.hasMoreElements() )
		{
			Object object = jobs.nextElement();
			Document job = null;
			try
			{
				DocumentLink jobLink = ( (DocumentLink)object );
				jobLink.setAccessControl( false );
				job = application.getDocument( jobLink );
				DocumentLink projectLink = job.documentLinkValue( "Project" );
				if ( projectLink != null )
				{

					projectLink.setAccessControl( false );
					Document project = application.getDocument( projectLink );
					// This is the same activity and external filter as in filterRelevantProjects,
					// applied again per job, because the capacity table holds every job from the
					// constructor, not just those in relevant projects.
					if ( ( relevantProjectActivities == null
							|| relevantProjectActivities.size() == 0 || relevantProjectActivities
							.contains( project.getValue( "Active" ) ) )
							&& !( externalProjects != null && externalProjects ^ project
									.booleanValue( "External" ) ) )
					{
						// carry on
					}
					else
					{
						// just go to the next job...
						continue;
					}
				}
			}
			catch ( Exception ex )
			{
				application.log( ex );
			}

			// If loading the job or its project throws, the exception is only logged and the job
			// is still counted. A job without a project is always counted.
			double[] jobCapacity = capacities.get( object );
			for ( int p = 0; p < periodCount(); p++ )
			{
				capacity[p] += jobCapacity[p];
			}
		}

		for ( int i = 0; i < periodCount(); i++ )
		{
			double estimated = availableTimes[i];
			// A period with no available time yields 0 in every mode, even HOURS. Absent time is
			// added on top of job time, so absence counts as used capacity. Example: 30h of jobs,
			// 8h absent, 40h available gives 0.95 in PERCENT, 38 in HOURS and 4.75 person days at
			// 8h per day.
			if ( estimated == 0 )
				capacity[i] = 0;
			else if ( capacityDisplayMode == CapacityDisplayMode.PERCENT )
				capacity[i] = ( capacity[i] + absentTimes[i] ) / estimated;
			else if ( capacityDisplayMode == CapacityDisplayMode.HOURS )
				capacity[i] += absentTimes[i];
			else if ( capacityDisplayMode == CapacityDisplayMode.PERSON_DAYS )
				capacity[i] = ( capacity[i] + absentTimes[i] ) / hoursPerDay;
		}

		return capacity;
	}


	/**
	 * Calculate the capacity for vacation for a given employee for all
	 * available times.
	 * 
	 * @return Array with values for each period
	 */
	public double[] getAbsenceCapacity( CapacityDisplayMode capacityDisplayMode )
	{

		double hoursPerDay = this.getHoursPerDay( capacityDisplayMode );
		double[] capacity = new double[periodCount()];

		for ( int i = 0; i < periodCount(); i++ )
		{
			// A period with no available time gives 0 in every mode, even when absences were
			// recorded for it.
			double estimated = availableTimes[i];
			if ( estimated == 0 )
				capacity[i] = 0;
			else if ( capacityDisplayMode == CapacityDisplayMode.PERCENT )
				capacity[i] = absentTimes[i] / estimated;
			else if ( capacityDisplayMode == CapacityDisplayMode.HOURS )
				capacity[i] = absentTimes[i];
			else if ( capacityDisplayMode == CapacityDisplayMode.PERSON_DAYS )
				capacity[i] = absentTimes[i] / hoursPerDay;
		}

		return capacity;
	}


	/**
	 * Calculate the capacity for vacation for a given employee for all
	 * available times.
	 * 
	 * @return Array with values for each period
	 */
	public double[] getHolidayCapacity( CapacityDisplayMode capacityDisplayMode )
	{
		double hoursPerDay = this.getHoursPerDay( capacityDisplayMode );
		double[] capacity = new double[periodCount()];
		for ( int i = 0; i < periodCount(); i++ )
		{
			double estimated = availableTimes[i];
			if ( estimated == 0 )
				capacity[i] = 0;
			else if ( capacityDisplayMode == CapacityDisplayMode.PERCENT )
				capacity[i] = absentTimesHoliday[i] / estimated;
			else if ( capacityDisplayMode == CapacityDisplayMode.HOURS )
				capacity[i] = absentTimesHoliday[i];
			else if ( capacityDisplayMode == CapacityDisplayMode.PERSON_DAYS )
				capacity[i] = absentTimesHoliday[i] / hoursPerDay;
		}
		return capacity;
	}


	/**
	 * Calculate the capacity for planned vacation for a given employee for all
	 * available times.<br>
	 * Be aware planned vacation includes planned vacation that is already
	 * executed.
	 * 
	 * @return Array with values for each period
	 */
	public double[] getPlannedHolidayCapacity( CapacityDisplayMode capacityDisplayMode )
	{
		double hoursPerDay = this.getHoursPerDay( capacityDisplayMode );
		double[] capacity = new double[periodCount()];
		for ( int i = 0; i < periodCount(); i++ )
		{
			double estimated = availableTimes[i];
			if ( estimated == 0 )
				capacity[i] = 0;
			else if ( capacityDisplayMode == CapacityDisplayMode.PERCENT )
				capacity[i] = absentTimesPlannedHoliday[i] / estimated;
			else if ( capacityDisplayMode == CapacityDisplayMode.HOURS )
				capacity[i] = absentTimesPlannedHoliday[i];
			else if ( capacityDisplayMode == CapacityDisplayMode.PERSON_DAYS )
				capacity[i] = absentTimesPlannedHoliday[i] / hoursPerDay;
		}
		return capacity;
	}


	/**
	 * Calculate the available capacity for a given employee for all available
	 * times.
	 * 
	 * @return Array with values for each period
	 */
	public double[] getAvailableCapacity( CapacityDisplayMode capacityDisplayMode )
	{
		double hoursPerDay = this.getHoursPerDay( capacityDisplayMode );
		double[] capacity = new double[periodCount()];
		for ( int i = 0; i < periodCount(); i++ )
		{
			double estimated = availableTimes[i];
			if ( capacityDisplayMode == CapacityDisplayMode.PERCENT )
				capacity[i] = 100;
			else if ( capacityDisplayMode == CapacityDisplayMode.HOURS )
				capacity[i] = estimated;
			else if ( capacityDisplayMode == CapacityDisplayMode.PERSON_DAYS )
				capacity[i] = estimated / hoursPerDay;
		}
		return capacity;
	}


	/**
	 * Retrieves a capacity of the specified job for the employee.<br>
	 * Capacity can be returned in different display modes: in percents of a
	 * full (regular) workload (100% if an employee works full-time), or in
	 * hours, or in working days.<br>
	 * Capacity of zero will be returned if there is an absense of the employee
	 * in the relevant working time and absent hours will not be added to the
	 * job capacity.
	 * 
	 * @param jobLink
	 *            The job specified.
	 * @param capacityDisplayMode
	 *            The requested display mode (percent, hours or working days).
	 * @return The capacity of the job as an array, which length is
	 *         equivalent to periods count and which values are corresponding
	 *         to the appropriate periods.
	 */
	public double[] getCapacity( DocumentLink jobLink, CapacityDisplayMode capacityDisplayMode )
	{
		double hoursPerDay = this.getHoursPerDay( capacityDisplayMode );
		double[] result = new double[periodCount()];
		double[] times = capacities.get( jobLink );
		// A job missing from the constructor's job list yields null, not an array of zeros.
		if ( times == null )
			return null;
		for ( int i = 0; i < periodCount(); i++ )
		{
			double time = times[i];
			if ( capacityDisplayMode == CapacityDisplayMode.PERCENT )
			{
				// TODO calculate percent
				result[i] = 100;
			}
			else if ( capacityDisplayMode == CapacityDisplayMode.HOURS )
			{
				result[i] = time;
			}
			else if ( capacityDisplayMode == CapacityDisplayMode.PERSON_DAYS )
				result[i] = time / hoursPerDay;
		}
		return result;
	}


	/**
	 * Converts a job's tracked times like getCapacity converts estimates. HOURS returns raw
	 * values, PERSON_DAYS divides by hours per day, and an unknown job yields null.
	 */
	public double[] getTrackedTimes( DocumentLink jobLink, CapacityDisplayMode capacityDisplayMode )
	{
		double hoursPerDay = this.getHoursPerDay( capacityDisplayMode );
		double[] result = new double[periodCount()];
		double[] times = trackedTimes.get( jobLink );
		if ( times == null )
			return null;
		for ( int i = 0; i < periodCount(); i++ )
		{
			double time = times[i];
			if ( capacityDisplayMode == CapacityDisplayMode.PERCENT )
			{
				// TODO calculate percent
				result[i] = 100;
			}
			else if ( capacityDisplayMode == CapacityDisplayMode.HOURS )
			{
				result[i] = time;
			}
			else if ( capacityDisplayMode == CapacityDisplayMode.PERSON_DAYS )
				result[i] = time / hoursPerDay;
		}
		return result;
	}


	/**
	 * Just retrieves the actual employee document from the instance.
	 * 
	 * @return Employee document
	 */
	public Document getEmployee()
	{
		return employee;
	}


	private double getHoursPerDay( CapacityDisplayMode capacityDisplayMode )
	{
		// Every mode except PERSON_DAYS uses 1, so callers can always divide by this value and
		// HOURS or PERCENT figures stay unchanged.
		double hoursPerDay = 1;
		if ( capacityDisplayMode == CapacityDisplayMode.PERSON_DAYS )
		{
			// The default of 8 also applies when the employee is null or the calendar lookup
			// throws; the exception is only logged.
			hoursPerDay = 8;
			try
			{
				if ( employee != null )
				{
					// Hours per day come from the employee's calendar, so person days differ
					// between employees with different calendars.
					Employee empUtil = new Employee( employee );

					de.norvovex.calendar.Calendar calendar = empUtil.getCalendar();
					hoursPerDay = calendar.getWorkingHoursDay();
				}
			}
			catch ( Exception ex )
			{
				application.log( ex );
			}
			// A calendar that reports zero working hours falls back to 8, so callers can always
			// divide by the result.
			if ( hoursPerDay == 0 )
				hoursPerDay = 8;
		}
		return hoursPerDay;
	}

}
