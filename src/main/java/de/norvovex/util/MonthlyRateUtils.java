/*
 * Computes a job's share of a monthly rate for a period. getMonthlyRate finds a MonthlyRate record
 * valid by the end of the job's starting month, filtered by the employee's JobLevel when one is
 * set. calculateOverlapCoefficient measures how many of the period's working days the job covers
 * in the employee's calendar, and calculateTurnover multiplies the two. Every method reaches the
 * employee through the job's Employee link; when that fails the coefficient is 0 and no rate is
 * found.
 */
package de.norvovex.util;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.DateList;
import com.infodesire.v20.util.DateTime;

import de.norvovex.calendar.Calendar;
import de.norvovex.pmkernel.Employee;
import de.norvovex.pmkernel.WorkingTime;
import de.norvovex.pmkernel.document.CalendarDocument;
import de.norvovex.pmkernel.document.EmployeeDocument;
import de.norvovex.projectile.Projectile;

public class MonthlyRateUtils {

    /**
     * Returns 0 when no rate is found; for a rate of 3000 and a coefficient of 0.5 the turnover is
     * 1500.
     */
    public static double calculateTurnover( Document job, DateTime periodBegin, DateTime periodEnd ) {
        double turnover = 0;
        Document monthlyRateDoc = getMonthlyRate( job );
        if ( monthlyRateDoc != null ) {
            double monthlyRate = monthlyRateDoc.doubleValue( "MonthlyRate" );
            double overlapCoefficient = calculateOverlapCoefficient( job, 
                    periodBegin, periodEnd );
            turnover = monthlyRate * overlapCoefficient;
        }
        return turnover;
    }
  
    public static double calculateOverlapCoefficient( Document job, 
            DateTime periodBegin, DateTime periodEnd ) {
        // Default form: absences are ignored and the ratio is rounded.
        return calculateOverlapCoefficient( job, periodBegin, periodEnd, false, true );        
    }
    
    /**
     * Ratio of the employee's working days where job and period overlap to the working days of the
     * whole period. Returns 0 when the job has no reachable employee or the period has no working
     * days.
     */
    public static double calculateOverlapCoefficient( Document job, 
            DateTime periodBegin, DateTime periodEnd,
            boolean considerAbsences, boolean round ) {
        double overlapCoefficient = 0;
        Application application = job.getApplication();
        
        Document employee = null;
        try {
            // A missing document is logged, an access failure is ignored silently; both leave
            // employee null and the coefficient 0.
            employee = job.followLink( "Employee", false );
        } catch ( DataNotFoundException e ) {
            application.log( e );
        } catch (AccessException e) {
		}
        if ( employee != null ) {
            DateTime jobBegin = job.dateTimeValue( "BeginDatePlanning" );
            
            DateTime jobEnd = job.dateTimeValue( "EndDatePlanning" );
            
            jobEnd.setMidnight( true );
            Employee employeeDocument = new EmployeeDocument( employee );
            CalendarDocument calendarDocument = (CalendarDocument)employeeDocument.getCalendar();
            Document calendarDoc = calendarDocument.getDocument();
            Calendar calUtil = new Calendar(calendarDoc);
            Projectile projectile = (Projectile)application.getComponentOfType(Projectile.class);
            // Denominator: working days of the whole period in the employee's calendar.
            double periodDays = calUtil.getWorkingDays(projectile, employee, periodBegin, periodEnd);
            //Only the working days where job and period overlap count.

            DateTime rangeBegin = jobBegin.compareTo( periodBegin ) > -1 ? jobBegin:periodBegin;               
            // rangeBegin is the later of the two begins and rangeEnd the earlier of the two ends;
            // a job from the 10th to the 25th in a period covering the whole month gives the 10th
            // to the 25th.
            DateTime rangeEnd = jobEnd.compareTo( periodEnd ) < 1 ? jobEnd: periodEnd;

            double overlapJobDays = calUtil.getWorkingDays( projectile, employee, rangeBegin, rangeEnd );
            
            if ( considerAbsences ) {
                //Absences may span a longer time. Get the absences within the overlapping range.
                DateList<WorkingTime> absences = employeeDocument.findAbsences( rangeBegin.getTime(), rangeEnd.getTime() );
                // Each absence entry found in the range takes one day off the overlap.
                overlapJobDays -= absences.size();
            }
            
            // A period with no working days yields 0 instead of a division by zero.
            overlapCoefficient = periodDays > 0 ? overlapJobDays / periodDays : 0;
            
            //Round to the divisions 0, 0.5 and 1.
            if ( round ) {
	            // For example 12 of 20 days gives 0.6, which rounds to 0.5; 0.25 becomes 0 and
	            // 0.75 becomes 1.
	            if ( overlapCoefficient <= 0.25 ) {
	                overlapCoefficient = 0;
	            } else if ( overlapCoefficient < 0.75 ) {
	            	 overlapCoefficient = 0.5;
	            	} else {
	            	 overlapCoefficient = 1;
	            	}
            }
        }
        return overlapCoefficient;
    }
    
    /**
     * Returns null when the employee cannot be reached or no rate qualifies.
     */
    public static Document getMonthlyRate( Document job ) {
        Application application = job.getApplication();
        
        Document monthlyRate = null;
        CollectionDocument queryResult = new CollectionDocument( application );
        
        Document employee = null;
        try {
            employee = job.followLink( "Employee", false );
        } catch ( DataNotFoundException e ) {
            application.log( e );
        } catch (AccessException e) {
		}
        if ( employee != null ) {
            DateTime jobBegin = job.dateTimeValue( "BeginDatePlanning" );
                    
            // Only month and year are copied from jobBegin; adding a month and subtracting a day
            // gives the last day of that month, e.g. March goes to April 1 and back to March 31.
            DateTime monthEnd = new DateTime(0L);
            monthEnd.set( java.util.Calendar.MONTH, jobBegin.get( java.util.Calendar.MONTH ) );
            monthEnd.set( java.util.Calendar.YEAR, jobBegin.get( java.util.Calendar.YEAR ) );
            monthEnd.add( java.util.Calendar.MONTH, 1 );
            monthEnd.add( java.util.Calendar.DATE, -1 );
            monthEnd.set( java.util.Calendar.HOUR_OF_DAY, 0 );
            Query query = Query.create( false, "MonthlyRate" );
            query.add( Query.exp( "ValidFrom", "<=", new Value( monthEnd ) ) );
            // Without a JobLevel, rates of every job level are candidates.
            if ( employee.hasValue( "JobLevel" ) && !employee.getValue( "JobLevel" ).isNull() ) {
                query.add( Query.exp( "JobLevel", "=", employee.getValue( "JobLevel" ) ) );
            }
            query.sort( "ValidFrom", false );
            queryResult = application.perform( query );
            
        }
        // The first row of the ValidFrom-sorted result is used as the rate.
        if ( queryResult.getDocumentCount() > 0 ) {
            monthlyRate = queryResult.getDocument( 0 );
        }
        return monthlyRate;
    }
    
}
