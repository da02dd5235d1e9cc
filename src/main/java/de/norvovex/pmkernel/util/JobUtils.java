/*
 * Computes per-period arrays of a job's estimated and tracked hours for the capacity charts. Each
 * array has one slot per entry of periodIntervals, and findPeriod assigns dates to slots by whole
 * days. Estimated time is spread by daily weights, either the employee's planned working times or
 * one per day, while tracked time is summed from the job's time bits.
 */
package de.norvovex.pmkernel.util;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.util.DateList;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.TimePeriod;

import de.norvovex.pmkernel.Employee;
import de.norvovex.pmkernel.Job;
import de.norvovex.pmkernel.Project;
import de.norvovex.pmkernel.cache.ComputationCache;
import de.norvovex.pmkernel.cache.TimeTrackingCache;
import de.norvovex.pmkernel.document.ProjectDocument;
import de.norvovex.projectile.Projectile;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Job figures per period, for the capacity charts.
 */
public class JobUtils {

	/**
	 * The job's estimated time (EstimatedTime, hours) spread over the periods. The time is shared
	 * out over the job's planning period (to the project end when useProjectEnd is set) in
	 * proportion to the planned working time of the job's employee on each day; without planned
	 * working time, evenly by day. With useProjectProbability, the time is weighted by the
	 * project's Probability (percent). Closed jobs give zeros.
	 */
	public static double[] getPeriodicEstimatedTime( Projectile projectile, Job job, Vector<TimePeriod> periodIntervals,
		boolean considerAbsences, boolean useProjectEnd, boolean usePassive, ComputationCache computationCache,
		TimeTrackingCache timeTrackingCache, boolean useProjectProbability ) {

		// All slots start at 0, so every early return yields zeros of the right length.
		double[] result = new double[periodIntervals.size()];
		Document jobDocument = job.getDocument();
		if ( job.isClosed() || !jobDocument.hasValue( "EstimatedTime" ) || jobDocument.getValue( "EstimatedTime" ).isNull() )
			return result;
		double estimatedTime = jobDocument.doubleValue( "EstimatedTime" );

		Date begin = job.getBeginDatePlanning();
		// getProjectEndForCapacity falls back to the job's own end when the project has none.
		Date end = useProjectEnd ? getProjectEndForCapacity( job, projectile ) : job.getEndDatePlanning();
		// Missing dates or an end before the begin give zeros; equal dates give a one-day spread.
		if ( begin == null || end == null || end.before( begin ) )
			return result;

		if ( useProjectProbability ) {
			Project project = job.getProject();
			// The weighting needs a ProjectDocument with a Probability value; otherwise the time
			// stays unweighted. Example: 10 h at 60 gives 6 h.
			if ( project instanceof ProjectDocument ) {
				Document projectDocument = ( (ProjectDocument) project ).getDocument();
				if ( projectDocument.hasValue( "Probability" ) && !projectDocument.getValue( "Probability" ).isNull() )
					estimatedTime = estimatedTime * projectDocument.doubleValue( "Probability" ) / 100.0;
			}
		}

		// Share of every day of the planning period
		DateList<Double> weights = null;
		Employee employee = job.getEmployee();
		if ( employee != null ) {
			weights = employee.findPlannedWorkingTimes( projectile, begin, end, computationCache, usePassive,
				considerAbsences, Employee.FindContract.ONLY_SUITABLE );
		}
		// Without planned working times, every calendar day from the begin's midnight through the
		// end gets the weight 1.0.
		if ( weights == null || weights.isEmpty() ) {
			weights = new DateList<Double>();
			DateTime day = new DateTime( begin );
			day.setMidnight( false );
			while ( !day.getTime().after( end ) ) {
				weights.put( day.getTime(), Double.valueOf( 1.0 ) );
				day = day.addDays( 1 );
			}
		}
		double total = 0;
		for ( Double weight : weights.values() )
			total += weight.doubleValue();
		// A zero total, for example when all planned times are zero, gives zeros instead of
		// dividing by zero.
		if ( total == 0 )
			return result;

		// Example: 10 h over five equal days, two in period 0 and three in period 1, gives [4, 6].
		// Days in no period are dropped, so the sum can fall short of the estimate.
		for ( Map.Entry<Date, Double> entry : weights.entrySet() ) {
			int index = findPeriod( periodIntervals, entry.getKey() );
			if ( index >= 0 )
				result[index] += estimatedTime * entry.getValue().doubleValue() / total;
		}
		return result;
	}

	/**
	 * The time tracked on the job (TimeBit Time, hours), summed per period.
	 */
	public static double[] getPeriodicTrackedTime( Job job, Vector<TimePeriod> periodIntervals,
		TimeTrackingCache timeTrackingCache ) {

		double[] result = new double[periodIntervals.size()];
		// A null cache is replaced by NO_CACHE, so the lookup below always has an object to call.
		TimeTrackingCache cache = timeTrackingCache == null ? TimeTrackingCache.NO_CACHE : timeTrackingCache;
		List<Document> timeBits = cache.getTimeBits( job.getDocument() );
		for ( Document timeBit : timeBits ) {
			DateTime date = timeBit.dateTimeValue( "Date" );
			// Time bits without a date or without a Time value are skipped.
			if ( date == null || !timeBit.hasValue( "Time" ) || timeBit.getValue( "Time" ).isNull() )
				continue;
			int index = findPeriod( periodIntervals, date.getTime() );
			// Time outside every period is not counted.
			if ( index >= 0 )
				result[index] += timeBit.doubleValue( "Time" );
		}
		return result;
	}

	/**
	 * The planned end of the job's project, or the job's own planned end when the project has
	 * none.
	 */
	public static Date getProjectEndForCapacity( Job job, Projectile projectile ) {
		Project project = job.getProject();
		// The project's planned end takes precedence. The job's end is used when there is no
		// project or the project has no planned end.
		Date end = project == null ? null : project.getProjectEndDatePlanning();
		return end != null ? end : job.getEndDatePlanning();
	}

	/**
	 * Index of the period that holds the date (by day), or -1.
	 */
	private static int findPeriod( Vector<TimePeriod> periodIntervals, Date date ) {
		// The date is moved to its midnight so that its time of day does not affect the match.
		DateTime day = new DateTime( date );
		day.setMidnight( false );
		for ( int i = 0; i < periodIntervals.size(); i++ ) {
			TimePeriod period = periodIntervals.get( i );
			DateTime start = new DateTime( period.getStart() );
			start.setMidnight( false );
			DateTime end = new DateTime( period.getEnd() );
			end.setMidnight( true );
			// The start bound is inclusive and the adjusted end exclusive. With overlapping
			// periods the first match wins, and a day in none gives -1.
			if ( day.compare( start ) >= 0 && day.compare( end ) < 0 )
				return i;
		}
		return -1;
	}
}
