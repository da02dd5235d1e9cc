/*
 * Wraps a Milestone document and manages its validity. valid() starts with validBegin (validator
 * output merged with any validity already on the document). It then adds the MilestoneChecker
 * number and sum checks and a check that the date lies within the project's planned period. Last,
 * validEnd stores the result on the document unless its level is 0. Other methods close the
 * milestone by filling ClosedDate or ClosedAt, flag a past date or a reused number, and shift the
 * date and save.
 */
package de.norvovex.project;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.QueryExpression;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DocumentValidator;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.util.DateTime;

import de.norvovex.resolve.PeriodOutOfRange;

import java.util.Calendar;

public class Milestone extends DirectProjectDependant {

    /**
     * The same document that is passed to the superclass.
     */
    protected Document milestone;

    public Milestone( Document milestone ) {
        super( milestone );
        this.milestone = milestone;
    }


    /**
     * Uses ClosedDate if the document has it, otherwise ClosedAt. It does nothing when neither
     * field exists or the field is already filled.
     */
    public void close() {
        String fieldName = "";
        if( milestone.hasValue( "ClosedDate" ) ) {
            fieldName = "ClosedDate";
        } else if( milestone.hasValue( "ClosedAt" ) ) {
            fieldName = "ClosedAt";
        } else
            return;

        if( !milestone.getValue( fieldName ).isNull() )
            return;

        ValueList deadlines = milestone.collectionValue( "Deadlines" );

        // Defaults to the current time, which is kept when there are no deadlines or the lookup
        // fails.
        DateTime closeDate = new DateTime();

        if( deadlines.size() > 0 ) {
            try {
                // The last entry in Deadlines is treated as the latest. Its MilestoneDate becomes
                // the close date only when it equals its ReportDate.
                Document lastDeadline = application.getDocument( deadlines.get( deadlines.size() - 1 ).documentLinkValue() );

                if( lastDeadline.dateValue( "MilestoneDate" ).equals( lastDeadline.dateValue( "ReportDate" ) ) ) {
                    closeDate = lastDeadline.dateValue( "MilestoneDate" );
                }
            } catch( DataNotFoundException ex ) {
            } catch( AccessException ex ) {
            }
        }
        milestone.setValue( fieldName, closeDate );
    }


    /**
     * Returns null for an empty Project link, and also when the lookup fails after the exception
     * has been handed to the application.
     */
    public Document getProjectDocument() {
        Value value = milestone.getValue( "Project" );
        if( value != null && !value.isNull() ) {
            DocumentLink documentLink = value.documentLinkValue();
            Document document = null;
            Application application = milestone.getApplication();

            try {
                document = application.getDocument( documentLink );
            } catch( AccessException ex ) {
                application.handleException( ex );
            } catch( DataNotFoundException ex ) {
                application.handleException( ex );
            }
            return document;
        } else
            return null;
    }


    /**
     * Collects the validity of the milestone; the counterpart is validEnd().
     */
    protected DocumentValidity validBegin() {

        // When both the validator result and the document's validity are null, a level-0 validity
        // is created, so callers never receive null.
        DocumentValidator validator = new DocumentValidator();
        DocumentValidity validity = validator.validate( milestone );

        acceptChange();

        if( validity == null )
            validity = milestone.getValidity();
        else
            validity.add( milestone.getValidity() );
        if( validity == null )
            validity = new DocumentValidity( milestone , (byte)0 , null );

        return validity;
    }

    protected boolean validEnd( DocumentValidity validity ) {

        // Level 0 means valid. Any other level is stored on the document and rejects the
        // milestone, while a null validity passes.
        if( validity != null && validity.getValidity() != 0 ) {
            milestone.setValidity( validity );
            return false;
        }
        return true;
    }


    /**
     * Validates the milestone: number, project period and sums.
     *
     * @return true if the milestone is valid
     */
    public boolean valid() {

        DocumentValidity validity = validBegin();

        // Passing false means this checker caches nothing on first creation in the transaction, so
        // its checks query the datastore.
        MilestoneChecker milestoneChecker = MilestoneChecker.getInstance( application , false );
        validity = milestoneChecker.checkMilestoneNumber( milestone , validity );

        validity = checkProjectPeriod( validity );

        milestoneChecker.checkSum( milestone , getProjectDocument() , validity );

        return validEnd( validity );
    }

    /**
     * Uses the milestone date as both the start and the end of the period checked against the
     * project's planned begin and end. Without a project, the validity is returned unchanged.
     */
    protected DocumentValidity checkProjectPeriod( DocumentValidity validity ) {
        Document project = getProjectDocument();
        if( project != null ) {

            DateTime date = new DateTime( milestone.getValue( "Date" ).dateValue() );

            DateTime projectBegin = new DateTime( project.getValue( "ProjectBeginDatePlanning" ).dateValue() );
            DateTime projectEnd = new DateTime( project.getValue( "ProjectEndDatePlanning" ).dateValue() );

            validity = PeriodOutOfRange.check( milestone, validity, date, date, projectBegin, projectEnd );
        }
        return validity;
    }


    /**
     * Make an entry in the validity if the milestone is in the past.
     *
     * @param validity
     */
    public void checkMilestonePast( DocumentValidity validity ) {

        // Compares the milestone date with midnight of today, so any time today passes and any
        // earlier day fails. Example: a date of yesterday at 18:00 compared with today at 00:00
        // gives compare > 0, and Date is marked at level 2.
        if( validity == null )
            validity = milestone.getValidity();
        else
            validity.add( milestone.getValidity() );

        DateTime end = new DateTime( milestone.getValue( "Date" ).dateValue() );
        DateTime now = new DateTime();
        now.set( Calendar.HOUR_OF_DAY , 0 );
        now.set( Calendar.MINUTE , 0 );
        now.set( Calendar.SECOND , 0 );
        now.set( Calendar.MILLISECOND , 0 );

        if( now.compare( end ) > 0 ) {
            // Only when no validity exists is a new one created and attached to the document;
            // otherwise the entry goes into the existing object.
            if( validity == null ) {
                validity = new DocumentValidity( milestone , (byte)2 , null );
                milestone.setValidity( validity );
            }
            validity.invalidateField( "Date" , (byte)2 , "Date of milestone cannot be in the past" );
        }
    }


    /**
     * Marks the number as invalid if another milestone already uses it.
     *
     * @return the validity, possibly created here
     */
    public DocumentValidity checkMilestoneNumber( DocumentValidity validity ) {

        Application application = milestone.getApplication();

        // An empty or missing Number is not checked.
        if( milestone.hasValue( "Number" ) && !milestone.getValue( "Number" ).isNull() ) {

            Query query = new Query();
            query.setAccessControl( false );
            query.setDocumentType( "Milestone" );
            // operator 0: equals, 1: not equals
            query.addQueryExpression( new QueryExpression( "Number", (byte)0, milestone.getValue( "Number" ) ) );
            query.addQueryExpression( new QueryExpression( "Milestone", (byte)1, milestone.getValue( "Milestone" ) ) );

            CollectionDocument result = application.performQuery( query );
            if( result.getDocumentCount() > 0 ) {
                if( validity == null )
                    validity = new DocumentValidity( milestone , (byte)0 , null );
                validity.invalidateField( "Number" , (byte)2 , application.getCaption( "Validity" , "The number chosen for this milestone is already being used by another milestone" ) );
            }
        }

        return validity;
    }

    /**
     * Always accepts the change.
     *
     * @return True, if the milestone data can be changed and stored.
     */
    public boolean acceptChange() {

        DocumentValidity validity = null;

        if( validity != null ) {
            milestone.setValidity( validity );
            return false;
        } else
            return true;
    }

    /**
     * Moves the milestone date by the given amount of the Calendar field type and saves it.
     */
    public void move( int type , int amount ) throws DatastoreException, ApplicationException {
        // type is a Calendar field constant. For example, Calendar.DATE with amount -3 moves the
        // milestone three days earlier, and the milestone is saved straight away.
        DateTime date = milestone.dateTimeValue( "Date" );
        date.add( type, amount );
        milestone.setValue( "Date", date );
        milestone.save( true );
    }
}
