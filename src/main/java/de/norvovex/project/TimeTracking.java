/*
 * Groups booking documents into one tracking per job, employee and day, and exposes each booking
 * as an indexed period through OldOrNewTimeTracking. getTimeTrackings builds the groups. Every
 * per-period getter reads one field of the booking at that index, and the private helpers turn an
 * absent or empty field into null, or 0 for numbers. getDependentPeriod assembles those values
 * into a DependentTimePeriod, and the times fall back in a chain: NormalizedTime, else
 * AssessableTime, else Time, else 0.
 */
package de.norvovex.project;

import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.link.Links;
import com.infodesire.v20.util.DateTime;

import de.norvovex.tracking_2.DependentTimePeriod;
import de.norvovex.tracking_2.TTType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The time tracked by one employee on one job on one day. Each booking (a time bit: a
 * TimeTracking or TimeTrackingDone document with Job, Date, Time, AssessableTime, Customer,
 * InvoiceHeader, Note ...) is one period; the periods are in the order the bookings were given.
 */
public class TimeTracking implements OldOrNewTimeTracking
{
    /**
     * The bookings, one per period.
     */
    protected List<Document> timeBits = new ArrayList<Document> ();

    public TimeTracking ( Document timeBit )
    {
        // The list is never empty after construction, which getJobId relies on when it reads the
        // first booking.
        timeBits.add ( timeBit );
    }


    /**
     * Groups bookings by job, employee and day into time trackings, in the order the groups first
     * occur.
     */
    public static Collection<TimeTracking> getTimeTrackings ( CollectionDocument timeBits )
    {
        Map<String, TimeTracking> groups = new LinkedHashMap<String, TimeTracking> ();
        for ( int i = 0 ; i < timeBits.getDocumentCount () ; i++ )
        {
            Document bit = timeBits.getDocument ( i );
            // Null entries in the collection are skipped.
            if ( bit == null )
            {
                continue;
            }
            // An absent Job, Employee or Date adds an empty part to the key, so, for example, all
            // job-less bookings of one employee on one day land in one group.
            String key = link ( bit, "Job" ) + "|" + link ( bit, "Employee" ) + "|" + day ( bit );
            TimeTracking tracking = groups.get ( key );
            if ( tracking == null )
            {
                // The LinkedHashMap keeps the groups in the order of their first booking, and each
                // group keeps its bookings in input order.
                groups.put ( key, new TimeTracking ( bit ) );
            }
            else
            {
                tracking.timeBits.add ( bit );
            }
        }
        return new ArrayList<TimeTracking> ( groups.values () );
    }


    /**
     * The booking of a period.
     */
    public Document getTimeBit ( int index )
    {
        return timeBits.get ( index );
    }


    @Override
    public int getPeriodCount ()
    {
        return timeBits.size ();
    }


    /**
     * The period as a job entry of the time tracker: hours only, on the booking's day, with its
     * notes, customer, invoice and the other links; its assessable time set.
     */
    @Override
    public DependentTimePeriod getDependentPeriod ( int index )
    {
        Document bit = timeBits.get ( index );
        // An empty Date gives the period a null date, and an absent or empty Time gives 0 hours.
        DateTime date = bit.getValue ( "Date" ).isNull () ? null : bit.dateTimeValue ( "Date" );
        // The job id comes from the first booking for every index. Groups built by
        // getTimeTrackings share one Job link, so it matches each booking there.
        DependentTimePeriod period = new DependentTimePeriod (
                date,
                null,
                null,
                Double.valueOf ( number ( bit, "Time" ) ),
                TTType.JOB,
                getJobId (),
                getNote ( index ),
                getInternalNote ( index ),
                null, // task
                null, // project path
                getLink ( bit, "Project" ),
                null, // agenda id
                null, // employee id
                null, // non-productive
                null, // detail link
                null, // interruption
                null, // collection document link
                getCustomer ( index ),
                getOccupation ( index ),
                null, // location link
                getContract ( index ),
                getCostUnit ( index ),
                getPlanPercent ( index ),
                (byte) 0,
                getInvoice ( index ),
                Double.valueOf ( getNormalizedTime ( index ) ),
                false,
                getTicket ( index ) );
        // Set after construction, using the AssessableTime-else-Time rule of getAssessableTime.
        period.setAssessableTime ( new Value ( getAssessableTime ( index ) ) );
        return period;
    }


    /**
     * The key of the job, null if the job cannot be resolved.
     */
    @Override
    public String getJobId ()
    {
        Document bit = timeBits.get ( 0 );
        // An empty Job returns null without a datastore lookup. A job that cannot be found is
        // logged and also gives null.
        if ( bit.getValue ( "Job" ).isNull () )
        {
            return null;
        }
        try
        {
            return Links.getFirstKey ( bit.getApplication (), bit.documentLinkValue ( "Job" ) );
        }
        catch ( DataNotFoundException ex )
        {
            bit.getApplication ().log ( ex );
            return null;
        }
    }


    @Override
    public boolean getChecked ( int index )
    {
        Document bit = timeBits.get ( index );
        return bit.hasValue ( "Checked" ) && bit.booleanValue ( "Checked" );
    }


    /**
     * Billed when marked Billed or linked to an invoice.
     */
    @Override
    public boolean getBilled ( int index )
    {
        Document bit = timeBits.get ( index );
        // An InvoiceHeader link alone makes the booking billed, even when Billed is false or
        // absent.
        return ( bit.hasValue ( "Billed" ) && bit.booleanValue ( "Billed" ) ) || getInvoice ( index ) != null;
    }


    /**
     * The AssessableTime of the booking, else its Time.
     */
    @Override
    public double getAssessableTime ( int index )
    {
        Document bit = timeBits.get ( index );
        if ( bit.hasValue ( "AssessableTime" ) && !bit.getValue ( "AssessableTime" ).isNull () )
        {
            return bit.doubleValue ( "AssessableTime" );
        }
        return number ( bit, "Time" );
    }


    /**
     * The NormalizedTime of the booking, else its assessable time.
     */
    @Override
    public double getNormalizedTime ( int index )
    {
        // Example: Time 2 with no AssessableTime and no NormalizedTime gives 2; adding
        // AssessableTime 1.5 gives 1.5.
        Document bit = timeBits.get ( index );
        if ( bit.hasValue ( "NormalizedTime" ) && !bit.getValue ( "NormalizedTime" ).isNull () )
        {
            return bit.doubleValue ( "NormalizedTime" );
        }
        return getAssessableTime ( index );
    }


    @Override
    public DocumentLink getInvoice ( int index )
    {
        return getLink ( timeBits.get ( index ), "InvoiceHeader" );
    }


    @Override
    public String getNote ( int index )
    {
        return text ( timeBits.get ( index ), "Note" );
    }


    @Override
    public String getInternalNote ( int index )
    {
        return text ( timeBits.get ( index ), "InternalNote" );
    }


    @Override
    public DocumentLink getCustomer ( int index )
    {
        return getLink ( timeBits.get ( index ), "Customer" );
    }


    @Override
    public DocumentLink getInvoiceLine ( int index )
    {
        return getLink ( timeBits.get ( index ), "InvoiceLine" );
    }


    @Override
    public String getLocation ( int index )
    {
        return text ( timeBits.get ( index ), "Location" );
    }


    @Override
    public DocumentLink getOccupation ( int index )
    {
        return getLink ( timeBits.get ( index ), "Occupation" );
    }


    @Override
    public DocumentLink getTicket ( int index )
    {
        return getLink ( timeBits.get ( index ), "Ticket" );
    }


    @Override
    public Double getPlanPercent ( int index )
    {
        Document bit = timeBits.get ( index );
        // Gives null rather than 0 when unset, unlike the time getters.
        if ( bit.hasValue ( "PlanPercent" ) && !bit.getValue ( "PlanPercent" ).isNull () )
        {
            return Double.valueOf ( bit.doubleValue ( "PlanPercent" ) );
        }
        return null;
    }


    @Override
    public String getNetworkSection ( int index )
    {
        return text ( timeBits.get ( index ), "NetworkSection" );
    }


    @Override
    public String getTravelType ( int index )
    {
        return text ( timeBits.get ( index ), "TravelType" );
    }


    @Override
    public String getTravelResource ( int index )
    {
        return text ( timeBits.get ( index ), "TravelResource" );
    }


    @Override
    public String getClearance ( int index )
    {
        return text ( timeBits.get ( index ), "Clearance" );
    }


    @Override
    public Integer getKilometers ( int index )
    {
        Document bit = timeBits.get ( index );
        // Gives null rather than 0 when unset.
        if ( bit.hasValue ( "Kilometers" ) && !bit.getValue ( "Kilometers" ).isNull () )
        {
            return Integer.valueOf ( bit.intValue ( "Kilometers" ) );
        }
        return null;
    }


    @Override
    public DocumentLink getContract ( int index )
    {
        return getLink ( timeBits.get ( index ), "Contract" );
    }


    @Override
    public DocumentLink getCostUnit ( int index )
    {
        return getLink ( timeBits.get ( index ), "CostUnit" );
    }


    private static DocumentLink getLink ( Document bit, String field )
    {
        // hasValue is checked first, so a document type that lacks the field reads as empty too.
        if ( !bit.hasValue ( field ) || bit.getValue ( field ).isNull () )
        {
            return null;
        }
        return bit.documentLinkValue ( field );
    }


    private static String text ( Document bit, String field )
    {
        if ( !bit.hasValue ( field ) || bit.getValue ( field ).isNull () )
        {
            return null;
        }
        return bit.stringValue ( field );
    }


    private static double number ( Document bit, String field )
    {
        if ( !bit.hasValue ( field ) || bit.getValue ( field ).isNull () )
        {
            return 0.0;
        }
        return bit.doubleValue ( field );
    }


    private static String link ( Document bit, String field )
    {
        DocumentLink link = getLink ( bit, field );
        // An empty string marks a missing link in the group key.
        return link == null ? "" : link.toString ();
    }


    private static String day ( Document bit )
    {
        if ( bit.getValue ( "Date" ).isNull () )
        {
            // An empty date gives an empty day part, grouping all undated bookings of one job and
            // employee together.
            return "";
        }
        DateTime date = bit.dateTimeValue ( "Date" );
        // Built from the year and the day of year returned by date.get, so it separates days
        // across years and ignores the time of day.
        return date.get ( java.util.Calendar.YEAR ) + "-" + date.get ( java.util.Calendar.DAY_OF_YEAR );
    }
}
