/*
 * Validates milestone documents: a flagged Number must not be used by another milestone, and the
 * percentages of one project's milestones must not sum to more than 100. getInstance keeps one
 * checker per transaction, stored in the transaction under KEY. Only the call that creates it
 * decides whether fillCache loads every Milestone into two maps; later calls in the same
 * transaction return that instance unchanged. Each check reads the maps when they were filled and
 * queries the datastore otherwise, so an uncached checker stays uncached for the whole
 * transaction.
 */
package de.norvovex.project;

import com.infodesire.v20.J;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.QueryExpression;
import com.infodesire.v20.datastore.QueryIterator;
import com.infodesire.v20.datastore.SQLDatastore;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.MathUtils;

import java.util.HashMap;
import java.util.Map;

public class MilestoneChecker
{

    private static final String KEY = "de.norvovex.MilestoneChecker";

    /**
     * Number string of each loaded milestone mapped to its Milestone id; null when caching was not
     * requested. When two milestones share a number, the one iterated last wins the entry.
     */
    private Map<String, String> milestoneIdForNumber;

    /**
     * Project link mapped to that project's milestones (Milestone id to Percentage); null when
     * caching was not requested. Milestones without a Project are absent here.
     */
    private Map<DocumentLink, Map<String, Double>> milestonePercentageForProjects;


    /**
     * Passing performCaching only has an effect on the first call of a transaction, because an
     * existing instance is returned before the flag is read.
     */
    public static MilestoneChecker getInstance ( Application application, boolean performCaching )
    {
        MilestoneChecker instance =
            (MilestoneChecker) application.currentTransaction ().get ( KEY );

        if ( instance == null )
        {
            instance = new MilestoneChecker ();
            // The instance is stored before the cache is filled, so a nested getInstance call
            // during fillCache would already find it.
            application.currentTransaction ().put ( KEY, instance );

            if ( performCaching )
            {
                instance.fillCache ( application );
            }
        }

        return instance;
    }


    /**
     * Runs one query over all Milestone documents, with the four fields read below marked for
     * early loading, and rebuilds both maps from the results.
     */
    private void fillCache ( Application application )
    {
        milestoneIdForNumber = new HashMap<> ();
        milestonePercentageForProjects = new HashMap<> ();

        Query query = Query.create ( false, "Milestone" );

        SQLDatastore.earlyLoad ( query, "Number" );
        SQLDatastore.earlyLoad ( query, "Milestone" );
        SQLDatastore.earlyLoad ( query, "Project" );
        SQLDatastore.earlyLoad ( query, "Percentage" );

        application.getDefaultDatastore ().query ( query, new QueryIterator ()
        {

            @Override
            public boolean iterate ( Document document, boolean isLast )
            {
                milestoneIdForNumber.put ( document.stringValue ( "Number" ), document.stringValue ( "Milestone" ) );

                DocumentLink projectLink = document.documentLinkValue ( "Project" );
                if ( projectLink != null )
                {
                    // A project's inner map is created on its first milestone and reused for the
                    // following ones.
                    Map<String, Double> milestones = milestonePercentageForProjects.get ( projectLink );
                    if ( milestones == null )
                    {
                        milestones = new HashMap<> ();
                        milestonePercentageForProjects.put ( document.documentLinkValue ( "Project" ), milestones );
                    }
                    milestones.put ( document.stringValue ( "Milestone" ), document.doubleValue ( "Percentage" ) );
                }


                return true;
            }

        } );
    }


    public DocumentValidity checkMilestoneNumber ( Document milestone, DocumentValidity validity )
    {
        // Without a Number there is nothing to compare, so the caller's validity comes back
        // untouched, possibly null.
        if ( !milestone.hasValue ( "Number" ) || milestone.getValue ( "Number" ).isNull () )
        {
            return validity;
        }

        Application application = milestone.getApplication ();

        boolean exists = false;

        // Cache path: the number is taken only when it maps to a different Milestone id. Example:
        // cache holds "7" to "M1"; checking M2 with Number "7" flags it, checking M1 itself does
        // not.
        if ( milestoneIdForNumber != null )
        {
            String milestoneId = milestoneIdForNumber.get ( milestone.stringValue ( "Number" ) );
            if ( milestoneId != null && !J.equal ( milestoneId, milestone.stringValue ( "Milestone" ) ) )
            {
                exists = true;
            }
        } else
        {
            // Query path: Milestone documents matching on Number and Milestone with the given
            // expression codes; any hit counts as a conflict.
            Query query = new Query ();

            query.setAccessControl ( false );
            query.setDocumentType ( "Milestone" );
            query.addQueryExpression ( new QueryExpression ( "Number", (byte) 0, milestone.getValue ( "Number" ) ) );
            query.addQueryExpression (
                new QueryExpression ( "Milestone", (byte) 1, milestone.getValue ( "Milestone" ) ) );

            CollectionDocument result = application.performQuery ( query );

            if ( result.getDocumentCount () > 0 )
            {
                exists = true;
            }
        }

        if ( exists )
        {
            // A new validity is created when the caller passed none, so callers must use the
            // returned object rather than their own argument.
            if ( validity == null )
            {
                validity = new DocumentValidity ( milestone, (byte) 0, null );
            }

            validity.invalidateField ( "Number", (byte) 2, application.getCaption ( "Validity",
                                                                                   "The number chosen for this milestone is already being used by another milestone" ) );
        }

        return validity;
    }


    public void checkSum ( Document milestone, Document project, DocumentValidity validity )
    {
        // Starts from this milestone's own, possibly unsaved, percentage; the other milestones of
        // the project are added below.
        double sum = milestone.doubleValue ( "Percentage" );

        Application application = milestone.getApplication ();

        if ( milestonePercentageForProjects != null )
        {
            // The lookup needs a link built from the project to match the Project links stored by
            // fillCache as a map key.
            Map<String, Double> milestones = milestonePercentageForProjects.get ( new DocumentLink ( project ) );

            // a project without any stored milestone has no cache entry
            if ( milestones != null )
            {
                for ( String milestoneId : milestones.keySet () )
                {
                    // The entry of this milestone itself is skipped so its stored percentage is
                    // not counted next to the current one. Example: stored M1 40 and M2 50, M2
                    // edited to 70, sum = 70 + 40 = 110.
                    if ( !J.equal ( milestoneId, milestone.stringValue ( "Milestone" ) ) )
                    {
                        sum += milestones.get ( milestoneId );
                    }
                }
            }
        } else
        {
            // Without a cache and without a project, only the milestone's own percentage is
            // checked against the limit.
            if ( project != null )
            {
                Query query = new Query ();
                query.setDocumentType ( "Milestone" );
                query.add ( Query.exp ( "Project", "=",
                                        new Value ( project.createDocumentLink () ) ) );

                // Excludes this milestone by its id so, as in the cached path, its stored
                // percentage is not added twice.
                query.add ( Query.exp ( "Milestone", "!=", new Value ( milestone.stringValue ( "Milestone" ) ) ) );

                SQLDatastore.earlyLoad ( query, "Percentage" );

                CollectionDocument otherMilestones = application.performQuery ( query );

                for ( int m = 0 ; m < otherMilestones.getDocumentCount () ; m++ )
                {
                    sum += otherMilestones.getDocument ( m ).doubleValue ( "Percentage" );
                }
            }
        }

        // The comparison with 100 goes through MathUtils.greater with a tolerance of 0.005.
        if ( MathUtils.greater ( sum, 100, 0.005 ) )
        {
            String message = application.getCaption ( "Error", "Sum of milestone percentages exceeds 100%" );

            if ( validity == null )
            {
                validity = new DocumentValidity ( milestone, (byte) 2, null );
            } else
            {
                // An existing validity first takes over the milestone's current validity before
                // the Percentage field is invalidated.
                validity.add ( milestone.getValidity () );
            }

            validity.invalidateField ( "Percentage", (byte) 2, message );
        }
    }

}
