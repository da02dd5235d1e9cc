/*
 * Works out what a job's work is charged to the customer. getExternalPrice walks a fixed chain of
 * sources (the job itself, a ProjectwiseExternalPrice, then the linked occupation, employee,
 * project and customer) and returns the first price that is set. Linked documents are loaded
 * through follow, which turns missing, empty or unreadable links into null, so that step is simply
 * passed over. getExternalCost queries a job's TimeTrackingDone bookings and multiplies each
 * booking's hours by the price found for its date. setProjectCurrencyAmount stands apart: it
 * converts a line's AmountExternal with the Rate of the header document the line links to.
 */
package de.norvovex.project.pricing;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.DateTime;

import de.norvovex.config.ProjectileSettings;
import de.norvovex.pmkernel.DocumentType;
import de.norvovex.pmkernel.cache.ComputationCache;

/**
 * External (customer) prices of the work on a job.
 * <p>
 * The hourly price of a job is looked up in this order, the first one set wins:
 * <ol>
 * <li>the job's ExternalDayRate (per hour, or per day when ExternalDayRateType is "Day", then
 * divided by the hours of a working day, 8);</li>
 * <li>a ProjectwiseExternalPrice document for the job's project and employee (HourlyPrice);</li>
 * <li>the job's occupation (HourlyPrice);</li>
 * <li>the job's employee (ExternalPrice);</li>
 * <li>the job's project, then its customer (HourlyPrice).</li>
 * </ol>
 */
public class ExternalJobPricing {

    /**
     * Which hours of a booking are priced.
     */
    public enum PricingMode {
        /** The tracked time (field Time). */
        TRACKED_TIME,
        /** The assessable time (field AssessableTime, else Time). */
        ASSESSABLE_TIME
    }

    /**
     * Hours of a working day, used to turn a daily rate into an hourly one.
     */
    public static final double HOURS_PER_DAY = 8.0;


    /**
     * The external hourly price of a job at a date, 0 if none is found. A linked document that
     * cannot be read is skipped.
     */
    public static double getExternalPrice( Document job, ProjectileSettings settings,
            DateTime date, ComputationCache recalculateCache, boolean accessControl ) {

        // Needed only for the ProjectwiseExternalPrice query of step 2.
        Application application = job.getApplication();

        // 1. the job's own rate
        if ( job.hasValue( "ExternalDayRate" ) && !job.getValue( "ExternalDayRate" ).isNull() ) {
            // A set rate ends the search here, so no linked document is loaded. Example:
            // ExternalDayRate 800 with ExternalDayRateType Day gives 800 / 8 = 100 per hour; any
            // other type text, or none, keeps 800 as the hourly price.
            double rate = job.doubleValue( "ExternalDayRate" );
            if ( job.hasValue( "ExternalDayRateType" )
                    && "Day".equals( job.stringValue( "ExternalDayRateType" ) ) ) {
                rate = rate / HOURS_PER_DAY;
            }
            return rate;
        }

        // Project and employee are loaded once and shared by steps 2, 4 and 5; a null here skips
        // those steps without notice.
        Document project = follow( job, "Project", accessControl );
        Document employee = follow( job, "Employee", accessControl );

        // 2. a price agreed for this employee in this project
        if ( project != null && employee != null ) {
            Query query = new Query();
            query.setDocumentType( "ProjectwiseExternalPrice" );
            // This query always runs without access control, whatever accessControl is; only the
            // project and employee links were loaded under it.
            query.setAccessControl( false );
            query.add( Query.exp( "Project", "=", new Value( project.createDocumentLink() ) ) );
            query.add( Query.exp( "Employee", "=", new Value( employee.createDocumentLink() ) ) );
            CollectionDocument prices = application.performQuery( query );
            // Several matching documents are possible; the first in query order that has an
            // HourlyPrice wins, and ones with an empty price are passed over.
            for ( int i = 0; i < prices.getDocumentCount(); i++ ) {
                Document price = prices.getDocument( i );
                if ( !price.getValue( "HourlyPrice" ).isNull() ) {
                    return price.doubleValue( "HourlyPrice" );
                }
            }
        }

        // 3. the occupation
        Document occupation = follow( job, "Occupation", accessControl );
        // hasValue guards against a type without the field and isNull against an empty one; every
        // later step uses the same pair of checks.
        if ( occupation != null && occupation.hasValue( "HourlyPrice" )
                && !occupation.getValue( "HourlyPrice" ).isNull() ) {
            return occupation.doubleValue( "HourlyPrice" );
        }

        // 4. the employee
        if ( employee != null && employee.hasValue( "ExternalPrice" )
                && !employee.getValue( "ExternalPrice" ).isNull() ) {
            // The employee's price is read from ExternalPrice, not HourlyPrice.
            return employee.doubleValue( "ExternalPrice" );
        }

        // 5. the project, then its customer
        if ( project != null ) {
            if ( project.hasValue( "HourlyPrice" ) && !project.getValue( "HourlyPrice" ).isNull() ) {
                return project.doubleValue( "HourlyPrice" );
            }
            // The customer is reached only through the project, so a job without a readable
            // project never gets a customer price.
            Document customer = follow( project, "Customer", accessControl );
            if ( customer != null && customer.hasValue( "HourlyPrice" )
                    && !customer.getValue( "HourlyPrice" ).isNull() ) {
                return customer.doubleValue( "HourlyPrice" );
            }
        }

        // 0 stands for no price found; getExternalCost then adds nothing for such bookings.
        return 0.0;
    }


    /**
     * The external cost of the work booked on a job (TimeTrackingDone) between start and end
     * (either may be null): every booking's hours, chosen by mode, times the hourly price at its
     * date.
     */
    public static double getExternalCost( Document job, ProjectileSettings settings,
            DateTime start, DateTime end, ComputationCache recalculateCache,
            boolean accessControl, PricingMode mode )
            throws DatastoreException {

        Application application = job.getApplication();

        Query query = new Query();
        query.setDocumentType( DocumentType.TIME_TRACKING_DONE );
        // Unlike the ProjectwiseExternalPrice lookup, this booking query honours accessControl, so
        // bookings the caller cannot read are left out of the cost.
        query.setAccessControl( accessControl );
        query.add( Query.exp( "Job", "=", new Value( job.createDocumentLink() ) ) );
        // Both bounds are inclusive, and each is left out when null, so two nulls price every
        // booking of the job.
        if ( start != null ) {
            query.add( Query.exp( "Date", ">=", new Value( start ) ) );
        }
        if ( end != null ) {
            query.add( Query.exp( "Date", "<=", new Value( end ) ) );
        }
        CollectionDocument trackings = application.performQuery( query );

        double cost = 0.0;
        for ( int i = 0; i < trackings.getDocumentCount(); i++ ) {
            Document tracking = trackings.getDocument( i );
            double hours = 0.0;
            // Example with AssessableTime 6, Time 8 and a price of 100: ASSESSABLE_TIME gives 600
            // and TRACKED_TIME gives 800. In ASSESSABLE_TIME mode a booking without AssessableTime
            // falls back to Time, and one with neither counts 0 hours.
            if ( mode == PricingMode.ASSESSABLE_TIME && tracking.hasValue( "AssessableTime" )
                    && !tracking.getValue( "AssessableTime" ).isNull() ) {
                hours = tracking.doubleValue( "AssessableTime" );
            } else if ( !tracking.getValue( "Time" ).isNull() ) {
                hours = tracking.doubleValue( "Time" );
            }
            // Zero-hour bookings skip the price lookup. Every other booking, negative hours
            // included, runs the full lookup chain again for its own date.
            if ( hours != 0.0 ) {
                cost += hours * getExternalPrice( job, settings, tracking.dateTimeValue( "Date" ),
                        recalculateCache, accessControl );
            }
        }
        return cost;
    }


    /**
     * Sets the amount of a line (offer, credit note ...) in the currency of its project:
     * AmountExternal2 = AmountExternal x Rate of the line's header (the header is linked in Offer,
     * Credit, Invoice, Confirmation or CreditNote). Without a rate on the header, or without
     * an AmountExternal, AmountExternal2 is emptied. On update (insert false) nothing is done
     * while neither AmountExternal nor the header changed and AmountExternal2 is set. Lines
     * without the field AmountExternal2 are left alone.
     */
    public static void setProjectCurrencyAmount( Document line, boolean insert ) {

        // Line types without AmountExternal2 are left untouched, so the method can be called for
        // any line.
        if ( !line.hasValue( "AmountExternal2" ) ) {
            return;
        }

        String headerField = null;
        // The first of these fields that the line's type has is taken as the header link; the
        // field only has to exist, not be filled.
        String[] headerFields = { "Offer", "Credit", "Invoice", "Confirmation", "CreditNote" };
        for ( String field : headerFields ) {
            if ( line.hasValue( field ) ) {
                headerField = field;
                break;
            }
        }

        // On update the stored conversion is kept while it exists and neither the amount nor the
        // header link changed. A line without any header field depends only on AmountExternal
        // here.
        if ( !insert && !line.getValue( "AmountExternal2" ).isNull()
                && !line.getValue( "AmountExternal" ).hasChanged()
                && ( headerField == null || !line.getValue( headerField ).hasChanged() ) ) {
            return;
        }

        // The header is loaded without access control.
        Document header = headerField == null ? null : follow( line, headerField, false );
        // Covers a line without a header field, an empty or unreadable header link, a header
        // without Rate, and a line without AmountExternal; in each case AmountExternal2 is
        // overwritten rather than left as it was.
        if ( header == null || !header.hasValue( "Rate" ) || header.getValue( "Rate" ).isNull()
                || line.getValue( "AmountExternal" ).isNull() ) {
            line.setValue( "AmountExternal2", new Value( (byte) 2 ) );
            return;
        }

        // Example: AmountExternal 250 with Rate 1.2 gives 300, passed through Value.round with 6
        // places before it is stored.
        double rate = header.doubleValue( "Rate" );
        line.setValue( "AmountExternal2",
                Value.round( line.doubleValue( "AmountExternal" ) * rate, 6 ) );
    }


    /**
     * Follows a link field; null when the field is missing or empty or the document cannot be
     * read (a broken link is logged).
     */
    private static Document follow( Document document, String field, boolean accessControl ) {

        // A missing or empty field returns null before any load is tried.
        if ( !document.hasValue( field ) || document.getValue( field ).isNull() ) {
            return null;
        }
        DocumentLink link = document.documentLinkValue( field );
        // The caller's access control applies to this single load.
        link.setAccessControl( accessControl );
        try {
            // An AccessException gives null silently and a DataNotFoundException is logged first;
            // both let callers treat the link as unset, while any other exception reaches the
            // caller.
            return document.getApplication().getDocument( link );
        } catch ( AccessException ex ) {
            return null;
        } catch ( DataNotFoundException ex ) {
            document.getApplication().log( ex );
            return null;
        }
    }
}
