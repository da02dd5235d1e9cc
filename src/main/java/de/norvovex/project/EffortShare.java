/*
 * Keeps the shares of a project's monthly effort consistent: calculateAmounts turns a detail's
 * Percentage into its Amount, and checkLocked refuses edits once the share is Locked.
 * sumBudgetsExcess, checkDates, checkForOverlap and otherEfforts give the figures and checks on an
 * effort share and its details. checkLocked uses the same rounded amount as calculateAmounts, so a
 * detail recalculated while its share is locked still passes. Other effort shares are found by a
 * query on the Project link without access control and compared by period, where an empty
 * StartTime or EndTime leaves that side open.
 */
package de.norvovex.project;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.util.DateTime;

/**
 * Business object for an EffortShare document: how the effort (Amount) of a project in one month
 * (StartTime to EndTime) is shared out to units or cost centers. The shares are the
 * EffortShareDetail documents listed in EffortShareDetails, each with a Percentage and the
 * resulting Amount. A locked effort share (EffortState Locked) and its details cannot be
 * changed.
 */
public class EffortShare extends HeaderImpl
{
    /** EffortState of an effort share that may be changed. */
    public static final String OPEN = "Open";

    /** EffortState of an effort share that is closed for changes. */
    public static final String LOCKED = "Locked";

    public EffortShare ( Document bobData )
    {
        // Passes EffortShareDetails as the field of this header that lists its details.
        super ( bobData, "EffortShareDetails" );
    }


    /**
     * Refuses a change of a locked effort share or of a detail of one by throwing an
     * ApplicationException. Changing the EffortState of the effort share itself (locking or
     * reopening it) is allowed, and so is the save of a detail whose only change is the Amount
     * that calculateAmounts gives (the effort share's afterUpdate recalculates its details also
     * in the update that locks it).
     */
    public static void checkLocked ( Document document ) throws ApplicationException
    {
        Document effortShare = document;
        // Any document of another type is taken as a detail and checked against the effort share
        // its EffortShare link leads to; a detail without that link is never refused.
        if ( !document.getType ().equals ( "EffortShare" ) )
        {
            effortShare = InvoiceHeader.follow ( document, "EffortShare" );
            if ( effortShare == null )
            {
                return;
            }
        }
        else if ( document.getValue ( "EffortState" ).hasChanged () )
        {
            // When the update changes EffortState the whole update passes, including other fields
            // changed together with it, so a locked share can be reopened.
            return;
        }
        // For the effort share itself recalculated is always false, so a locked share refuses
        // every change that leaves EffortState alone; a detail passes only when its save is a pure
        // recalculation.
        if ( LOCKED.equals ( effortShare.stringValue ( "EffortState" ) ) && !recalculated ( document, effortShare ) )
        {
            throw new ApplicationException ( new LocalizedString ( "Error",
                    "The effort share '$0' is locked", effortShare.getDisplayName () ) );
        }
    }


    /**
     * Sets the Amount of a detail to its Percentage of the Amount of its effort share. A detail
     * without effort share or percentage keeps its amount.
     */
    public static void calculateAmounts ( Document detail )
    {
        // An unlinked detail gives a null effort share, which amount turns into null, so nothing
        // is written.
        Double amount = amount ( detail, InvoiceHeader.follow ( detail, "EffortShare" ) );
        if ( amount != null )
        {
            detail.setValue ( "Amount", amount.doubleValue () );
        }
    }


    /**
     * The detail's Percentage of the Amount of the effort share; null without effort share or
     * percentage.
     */
    private static Double amount ( Document detail, Document effortShare )
    {
        if ( effortShare == null || detail.getValue ( "Percentage" ).isNull () )
        {
            return null;
        }
        // Example: Amount 1000 and Percentage 25 give 1000 * 25 / 100 = 250.0, rounded to 6
        // decimals; recalculated compares against this same rounded value.
        return Value.round ( InvoiceLine.value ( effortShare, "Amount" ) * detail.doubleValue ( "Percentage" ) / 100.0, 6 );
    }


    /**
     * True for a detail that has no change but its Amount, and that one (if changed) is the
     * amount calculateAmounts gives.
     */
    private static boolean recalculated ( Document detail, Document effortShare )
    {
        // The effort share itself never counts as recalculated.
        if ( detail == effortShare )
        {
            return false;
        }
        // Fields are walked by index; any changed field other than Amount means a real edit.
        for ( int i = 0 ; i < detail.size () ; i++ )
        {
            if ( !detail.getName ( i ).equals ( "Amount" ) && detail.getValue ( i ).hasChanged () )
            {
                return false;
            }
        }
        Double amount = amount ( detail, effortShare );
        // An unchanged Amount passes; a changed one must equal the calculated value exactly, which
        // holds because both come from the same rounding, and a detail without percentage never
        // passes here.
        return !detail.getValue ( "Amount" ).hasChanged () || amount != null && amount == InvoiceLine.value ( detail, "Amount" );
    }


    /**
     * What is left of the effort share's Amount (the budget) after the Amounts of all its
     * details, this detail taken as it is now. Negative when the details exceed it; 0 when the
     * effort share has no Amount.
     */
    public static double sumBudgetsExcess ( Document detail )
    {
        Document effortShare = InvoiceHeader.follow ( detail, "EffortShare" );
        if ( effortShare == null || effortShare.getValue ( "Amount" ).isNull () )
        {
            return 0.0;
        }
        // The detail's own Amount is taken as it is now, before saving; any line with this
        // detail's link is skipped below, so the detail counts once, with its current amount.
        double sum = InvoiceLine.value ( detail, "Amount" );
        DocumentLink self = detail.createDocumentLink ();
        CollectionDocument details = new EffortShare ( effortShare ).getLines ();
        for ( int i = 0 ; i < details.getDocumentCount () ; i++ )
        {
            Document other = details.getDocument ( i );
            if ( !self.equals ( other.createDocumentLink () ) )
            {
                sum += InvoiceLine.value ( other, "Amount" );
            }
        }
        // Example: share Amount 1000, this detail 250 and the others 300 and 500 give 1000 - 1050
        // = -50.
        return Value.round ( effortShare.doubleValue ( "Amount" ) - sum, 6 );
    }


    /**
     * The other effort shares of the same project whose period overlaps this one's. The array
     * has at least one entry; it is null when there is no overlap.
     */
    public static Document[] checkForOverlap ( Document effortShare )
    {
        java.util.List<Document> overlaps = new java.util.ArrayList<Document> ();
        // An effort share without a Project is compared with nothing.
        if ( !effortShare.getValue ( "Project" ).isNull () )
        {
            // Access control is off, so the user's rights do not narrow the effort shares
            // compared.
            CollectionDocument others = query ( effortShare.getApplication (), effortShare.getValue ( "Project" ) );
            for ( int i = 0 ; i < others.getDocumentCount () ; i++ )
            {
                Document other = others.getDocument ( i );
                // isSelf keeps a stored effort share from matching itself; one whose state is 0 is
                // compared with every result.
                if ( !isSelf ( effortShare, other ) && overlaps ( effortShare, other ) )
                {
                    overlaps.add ( other );
                }
            }
        }
        if ( overlaps.isEmpty () )
        {
            return new Document[] { null };
        }
        return overlaps.toArray ( new Document[overlaps.size ()] );
    }


    /**
     * Whether the period is one complete month: StartTime the first and EndTime the last day of
     * the same month. A period with an empty side is not checked (true).
     */
    public static boolean checkDates ( Document effortShare )
    {
        if ( effortShare.getValue ( "StartTime" ).isNull () || effortShare.getValue ( "EndTime" ).isNull () )
        {
            return true;
        }
        // Only day, month and year are checked, not the time of day. Example: start on the 1st and
        // end on the 30th of a 30-day month pass; an end on the 29th, or in the next month, fails.
        // getActualMaximum takes the length of end's own month, so February ends on the 28th or
        // 29th as its year has it.
        DateTime start = effortShare.dateTimeValue ( "StartTime" );
        DateTime end = effortShare.dateTimeValue ( "EndTime" );
        return start.get ( java.util.Calendar.DAY_OF_MONTH ) == 1
                && start.get ( java.util.Calendar.YEAR ) == end.get ( java.util.Calendar.YEAR )
                && start.get ( java.util.Calendar.MONTH ) == end.get ( java.util.Calendar.MONTH )
                && end.get ( java.util.Calendar.DAY_OF_MONTH ) == end.getActualMaximum ( java.util.Calendar.DAY_OF_MONTH );
    }


    /**
     * Links to the effort shares of the other projects of the same project hierarchy (the top
     * project and all its sub projects) whose period overlaps this one's.
     */
    public static ValueList otherEfforts ( Document effortShare )
    {
        Application application = effortShare.getApplication ();
        ValueList result = new ValueList ( application );
        // An effort share without a project gives an empty list.
        Document project = InvoiceHeader.follow ( effortShare, "Project" );
        if ( project == null )
        {
            return result;
        }
        // The search starts at the top project, so parents and siblings of the own project are
        // covered; the top project is added to the collection so its effort shares are searched
        // too.
        Document top = new Project ( project ).getTopProject ();
        CollectionDocument projects = new Project ( top ).getSubprojects ( true, false );
        projects.addDocument ( top );
        DocumentLink own = project.createDocumentLink ();
        for ( int p = 0 ; p < projects.getDocumentCount () ; p++ )
        {
            Document other = projects.getDocument ( p );
            // Effort shares of the own project are skipped, which also keeps the effort share
            // itself out of the list; checkForOverlap compares within the own project.
            if ( own.equals ( other.createDocumentLink () ) )
            {
                continue;
            }
            CollectionDocument efforts = query ( application, new Value ( other.createDocumentLink () ) );
            for ( int i = 0 ; i < efforts.getDocumentCount () ; i++ )
            {
                Document effort = efforts.getDocument ( i );
                // Overlap uses the same open-ended period rule as checkForOverlap.
                if ( overlaps ( effortShare, effort ) )
                {
                    result.add ( new Value ( effort.createDocumentLink () ), (byte) 1 );
                }
            }
        }
        return result;
    }


    private static CollectionDocument query ( Application application, Value project )
    {
        Query query = new Query ();
        query.setDocumentType ( "EffortShare" );
        // Access control is off so every effort share of the project is found, whatever the
        // current user's rights.
        query.setAccessControl ( false );
        query.add ( Query.exp ( "Project", "=", project ) );
        return application.performQuery ( query );
    }


    private static boolean isSelf ( Document a, Document b )
    {
        // A state of 0 makes the document never match, even when its link equals the other's.
        return a.getState () != 0 && a.createDocumentLink ().equals ( b.createDocumentLink () );
    }


    /**
     * Whether the periods of two effort shares overlap; an empty side is open.
     */
    private static boolean overlaps ( Document a, Document b )
    {
        DateTime aStart = date ( a, "StartTime" );
        DateTime aEnd = date ( a, "EndTime" );
        DateTime bStart = date ( b, "StartTime" );
        DateTime bEnd = date ( b, "EndTime" );
        // Two periods are apart only when one ends strictly before the other starts. Example: a
        // ending on the 31st and b starting on the 1st of the next month are apart, while a ending
        // on the day b starts overlaps. A null bound never separates, so an effort share without
        // dates overlaps all others.
        boolean aBeforeB = aEnd != null && bStart != null && aEnd.compareTo ( bStart ) < 0;
        boolean bBeforeA = bEnd != null && aStart != null && bEnd.compareTo ( aStart ) < 0;
        return !aBeforeB && !bBeforeA;
    }


    private static DateTime date ( Document document, String field )
    {
        // Turns an empty field into null so overlaps can treat that side as open.
        return document.getValue ( field ).isNull () ? null : document.dateTimeValue ( field );
    }
}
