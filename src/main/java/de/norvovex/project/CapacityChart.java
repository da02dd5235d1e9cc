package de.norvovex.project;

import java.util.Calendar;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.util.DateTime;

/**
 * The capacity chart utils.
 */
public class CapacityChart {

    /**
     * The constant values are period keys matched after trimming; note that QUARTERLY is
     * "Quartal".
     */
    public static final String DAILY = "Daily";
    public static final String WEEKLY = "Weekly";
    public static final String MONTHLY = "Monthly";
    public static final String QUARTERLY = "Quartal";
    public static final String HALFYEARLY = "Halfyearly";
    public static final String YEARLY = "Yearly";

    public static final String DISPLAY_CAPACITY = "DisplayCapacity";

    /**
     * Convert period string to the calendar field constant
     * @param period
     * @return the constant value
     */
    public static int periodString2Constant(String period) {

        // default value
        if (period == null) {
            return Calendar.WEEK_OF_YEAR;
        }

        // parse
        if (period.trim().equals(DAILY)) {
            return Calendar.DAY_OF_YEAR;
        } else if (period.trim().equals(WEEKLY)) {
            return Calendar.WEEK_OF_YEAR;
        } else if (period.trim().equals(MONTHLY)) {
            return Calendar.MONTH;
        } else if (period.trim().equals(QUARTERLY)) {
            return Calendar.MONTH;
        } else if (period.trim().equals(HALFYEARLY)) {
            return Calendar.MONTH;
        } else if (period.trim().equals(YEARLY)) {
            return Calendar.YEAR;
        }

        // default value
        return Calendar.WEEK_OF_YEAR;

    }

    /**
     * Convert period string to the number of time units in one period
     * @param period
     * @return the factor
     */
    public static int periodString2Factor(String period) {

        // default value
        if (period == null) {
            return 1;
        }

        // parse
        if (period.trim().equals(DAILY)) {
            return 1;
        } else if (period.trim().equals(WEEKLY)) {
            return 1;
        } else if (period.trim().equals(MONTHLY)) {
            return 1;
        } else if (period.trim().equals(QUARTERLY)) {
            return 3;
        } else if (period.trim().equals(HALFYEARLY)) {
            return 6;
        } else if (period.trim().equals(YEARLY)) {
            return 1;
        }

        // default value
        return 1;

    }

    /**
     * Generates the "codification" for the given period.
     * @param period - the period
     * @return the string value for display of the period.
     */
    public static String getPeriodStatement(String period, DateTime begin, DateTime end) {
        return getPeriodStatement(period, begin, end, false);
    }

    /**
     * Generates the "codification" for the given period.
     * @param period - the period
     * @return the string value for display of the period.
     */
    public static String getPeriodStatement(String period, DateTime begin, DateTime end, boolean ignoreIncompletePeriod) {

        String periodStatement = "";
        
        // set default on week period
        if (period == null) {
            period = WEEKLY;
        }

        // check if period is complete
        boolean periodComplete = periodIsComplete(period, begin, end);
        if (!periodComplete && !ignoreIncompletePeriod) {
            int yearBegin = begin.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, so 1 is added for display.
            int monthBegin = begin.get(Calendar.MONTH) + 1;
            int dayBegin = begin.get(Calendar.DAY_OF_MONTH);
            int yearEnd = end.get(Calendar.YEAR);
            int monthEnd = end.get(Calendar.MONTH) + 1;
            int dayEnd = end.get(Calendar.DAY_OF_MONTH);
            periodStatement = "" + dayBegin + "." + monthBegin + "." + yearBegin;
            periodStatement += (" - " + dayEnd + "." + monthEnd + "." + yearEnd) ;
        }
         // day period
        else if (period.equals(DAILY)) {
            int day = begin.get(Calendar.DAY_OF_MONTH);
            int month = begin.get(Calendar.MONTH) + 1;
            periodStatement = day + "." + month;
        } // week period
        else if (period.equals(WEEKLY)) {
            int weekNumber = begin.get(Calendar.WEEK_OF_YEAR);
            
            // A begin date that falls on a Sunday is labeled with the following week's number.
            if ( begin.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY )
                weekNumber++;
            
            periodStatement = "KW " + weekNumber;
        } // year period
        else if (period.equals(YEARLY)) {
            int yearNumber = begin.get(Calendar.YEAR);
            periodStatement = "" + yearNumber;
        } // quartal period
        else if (period.equals(QUARTERLY)) {

            int yearNumber = begin.get(Calendar.YEAR);
            int monthNumber = begin.get(Calendar.MONTH) + 1;
            int quartalNumber = 1;

            // Months 1-3 give Q1, 4-6 Q2, 7-9 Q3 and 10-12 Q4, so a begin in August gives "Q3/"
            // plus the year.
            if (monthNumber > 3 && monthNumber < 7) {
                quartalNumber = 2;
            } else if (monthNumber > 6 && monthNumber < 10) {
                quartalNumber = 3;
            } else if (monthNumber > 9) {
                quartalNumber = 4;
            }

            periodStatement = "Q" + quartalNumber + "/" + yearNumber;
        } // month period
        else if (period.equals(MONTHLY)) {
 
            int yearNumber = begin.get(Calendar.YEAR);
            int monthNumber = begin.get(Calendar.MONTH) + 1;
            periodStatement = "" + monthNumber + "/" + yearNumber;
        } // halfyearly period
        else if (period.equals(HALFYEARLY)) {
            // Half years are always shown as an explicit date range, even when complete.
            int yearBegin = begin.get(Calendar.YEAR);
            int monthBegin = begin.get(Calendar.MONTH) + 1;
            int dayBegin = begin.get(Calendar.DAY_OF_MONTH);
            int yearEnd = end.get(Calendar.YEAR);
            int monthEnd = end.get(Calendar.MONTH) + 1;
            int dayEnd = end.get(Calendar.DAY_OF_MONTH);
            periodStatement = "" + dayBegin + "." + monthBegin + "." + yearBegin;
            periodStatement += (" - " + dayEnd + "." + monthEnd + "." + yearEnd) ;
        }

        return periodStatement;

    }
    
    /**
     * Generates the "codification" for the given period.
     * @param period - the period
     * @return the string value for display of the period.
     */
    public static String getPeriodStatementString(String period, DateTime begin, DateTime end, Application application, boolean verbose) {

        String periodStatement = "";
        
        // set default on month period
        if (period == null) {
            period = MONTHLY;
        }

         // day period
        if (period.equals(DAILY)) {
            periodStatement = begin.getDateString();
        }// week period
        else if (period.equals(WEEKLY)) {
            int weekNumber = begin.get(Calendar.WEEK_OF_YEAR);
            periodStatement = "KW " + weekNumber;
        } // year period
        else if (period.equals(YEARLY)) {
            int yearNumber = begin.get(Calendar.YEAR);
            periodStatement = "" + yearNumber;
        } // quartal period
        else if (period.equals(QUARTERLY)) {

            int yearNumber = begin.get(Calendar.YEAR);
            int monthNumber = begin.get(Calendar.MONTH) + 1;
            int quartalNumber = 1;

            if (monthNumber > 3 && monthNumber < 7) {
                quartalNumber = 2;
            } else if (monthNumber > 6 && monthNumber < 10) {
                quartalNumber = 3;
            } else if (monthNumber > 9) {
                quartalNumber = 4;
            }

            periodStatement = "Q" + quartalNumber + "/" + yearNumber;
        } // month period
        else if (period.equals(MONTHLY)) {
           
            periodStatement = getMonthName(begin, application, verbose) + " " + begin.get(Calendar.YEAR);
            
        } // halfyearly period
        else if (period.equals(HALFYEARLY)) {
            int yearBegin = begin.get(Calendar.YEAR);
            int monthBegin = begin.get(Calendar.MONTH);
            // January to June give H1.
            if ( monthBegin < Calendar.JULY ) {
                periodStatement = "H1 " + yearBegin ;
            } else {
                periodStatement = "H2 " + yearBegin ;
            }
        }

        return periodStatement;

    }
    
    /**
     * Returns the month name of a date. 
     * @param date
     * @param application
     * @param verbose if true returns verbose month name like January.
     * @return the localized month name
     */
    public static String getMonthName( DateTime date, Application application, boolean verbose ){
        
        String monthName = "";
        switch ( date.get(Calendar.MONTH) ){
            case Calendar.JANUARY: monthName = "January"; break;
            case Calendar.FEBRUARY: monthName = "February"; break;
            case Calendar.MARCH: monthName = "March"; break;
            case Calendar.APRIL: monthName = "April"; break;
            case Calendar.MAY: monthName = "May"; break;
            case Calendar.JUNE: monthName = "June"; break;
            case Calendar.JULY: monthName = "July"; break;
            case Calendar.AUGUST: monthName = "August"; break;
            case Calendar.SEPTEMBER: monthName = "September"; break;
            case Calendar.OCTOBER: monthName = "October"; break;
            case Calendar.NOVEMBER: monthName = "November"; break;
            case Calendar.DECEMBER: monthName = "December"; break;
        }
        if ( verbose ){
            return application.getCaption("Value.MonthName", monthName);
        } else {
            return application.getCaption("Value.MonthNameShort", monthName);
        }
    }

    /**
     * A period counts as complete when the end is on or after the last day of a full period
     * starting at begin.
     */
    public static boolean periodIsComplete(String period, DateTime begin, DateTime end) {

        boolean isComplete = false;

        // set default on week period
        if (period == null) {
            period = WEEKLY;
        }

        // get period parameters
        int timeUnit = CapacityChart.periodString2Constant(period);
        int periodNumber = CapacityChart.periodString2Factor(period);

        // calc last day of a full period starting at begin
        DateTime fullPeriodEnd = new DateTime(begin);
        fullPeriodEnd.add(timeUnit, periodNumber);
        // For example, Quarterly from 1 January is 1 January + 3 months = 1 April, minus one day =
        // 31 March; any end on or after 31 March is complete.
        fullPeriodEnd.add(Calendar.DAY_OF_YEAR, -1);

        if ( fullPeriodEnd.compare( end ) <= 0 ){
            isComplete = true;
        }

        return isComplete;
    }

}
