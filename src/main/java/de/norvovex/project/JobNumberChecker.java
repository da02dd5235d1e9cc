/*
 * Detects job numbers and process numbers already used by another Job, and gives the job a fresh
 * auto number in that case. getInstance keeps one checker per transaction under KEY. If caching is
 * requested when the checker is first created in a transaction, fillCache loads each Job's
 * Number-to-Job and ProcessNumber-to-ProcessId pairs into maps, and the checks look up those maps;
 * otherwise each check runs a datastore query. The caching flag counts only on that first
 * creation; later calls return the existing instance unchanged.
 */
package de.norvovex.project;

import com.infodesire.v20.J;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Find;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.QueryExpression;
import com.infodesire.v20.datastore.QueryIterator;
import com.infodesire.v20.datastore.SQLDatastore;
import com.infodesire.v20.datastore.SingleQuery;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.util.autonumber.AutoNumberException;
import com.infodesire.v20.util.autonumber.NumberExceededException;

import java.util.HashMap;
import java.util.Map;

public class JobNumberChecker {
    
    private static final String KEY = "de.norvovex.JobNumberChecker";
    /**
     * Both maps stay null unless fillCache ran; checkJobNumber and checkProcessNumber use null as
     * the signal to query the datastore instead.
     */
    private Map<String,String> jobIdForNumber;
    private Map<String,String> processIdForNumber;

    public static JobNumberChecker getInstance( Application application , boolean performCaching ) {
        JobNumberChecker instance = (JobNumberChecker)application.currentTransaction().get(KEY);
        if( instance == null ) {
            instance = new JobNumberChecker();
            application.currentTransaction().put( KEY , instance );
            if( performCaching )
                instance.fillCache( application );
        }
        return instance;
    }
    
    
    private void fillCache( Application application ) {
        
        // When several jobs share a number, the job iterated last overwrites the others, so each
        // map holds one id per number.
        jobIdForNumber = new HashMap<String,String>();
        processIdForNumber = new HashMap<String,String>();

        Query query = Query.create( false , "Job" );
        // Only the four fields read in the iterator below are named for early loading.
        SQLDatastore.earlyLoad( query, "Job" );
        SQLDatastore.earlyLoad( query, "Number" );
        SQLDatastore.earlyLoad( query, "ProcessId" );
        SQLDatastore.earlyLoad( query, "ProcessNumber" );
        
        
        application.getDefaultDatastore().query( query , new QueryIterator() {

            @Override
            public boolean iterate(Document doc, boolean constraintsAllowed) {
                jobIdForNumber.put( doc.stringValue("Number") , doc.stringValue( "Job" ) );
                processIdForNumber.put( doc.stringValue("ProcessNumber") , doc.stringValue( "ProcessId" ) );
                return true;
            }
        });
        
        
    }
    
    
    /**
     * Check whether the job number is already used and
     * assign a free job number to the job if that is the case
     * 
     * @param job
     */
    public void checkJobNumber( Document job ) {
        boolean exists = false;
        Application application = job.getApplication();
        
        // Cached path: a number counts as taken only when the map holds a different Job id for it.
        // Example: number 10 is mapped to job id 7, and job 8 also has number 10, so exists
        // becomes true. A number that is absent, or mapped to this same job, is free.
        if( jobIdForNumber != null ) {
            
            String jobId = jobIdForNumber.get( job.stringValue( "Number" ) );
            if( jobId != null && !J.equal( jobId , job.stringValue( "Job" ) ) )
                exists = true;
            
        } else {
            
            // Uncached path: looks for any other Job with the same Number, with access control
            // off.
            SingleQuery query = new SingleQuery( "Job" );
            query.setAccessControl( false );
            // operator 0: equals, 1: not equals
            query.addQueryExpression( new QueryExpression( "Number" , (byte)0 , job.getValue( "Number" ) ));
            query.addQueryExpression( new QueryExpression( "Job" , (byte)1 , job.getValue( "Job" ) ));

            if( Find.findFirst( application , query ) != null )
                exists = true;
            
        }
        
        // Autonumbering failures are only logged, so the job keeps its duplicate number.
        if( exists ) {
            try {
                job.autoNumber( "Number" );
            } catch( DatastoreException ex ) {
                application.log( ex );
            } catch( NumberExceededException ex ) {
                application.log( ex );
            } catch( AutoNumberException ex ) {
                application.log( ex );
            }
        }
    }
    
    
    /**
     * Check whether the process number is already used and
     * assign a free process number to the job if that is the case
     * 
     * @param job = job (document type: Job ) with a process number assigned
     */
    public void checkProcessNumber( Document job ) {
        boolean exists = false;
        Application application = job.getApplication();
        
        // Same rule as the job number: the process number is taken only when it maps to a
        // different ProcessId.
        if( processIdForNumber != null ) {
            
            String processId = processIdForNumber.get( job.stringValue( "ProcessNumber" ) );
            if( processId != null && !J.equal( processId , job.stringValue( "ProcessId" ) ) )
                exists = true;
            
        } else {
            
            // Queries for another Job with the same ProcessNumber but a different ProcessId.
            SingleQuery query = new SingleQuery( "Job" );
            query.setAccessControl( false );
            query.add( Query.exp( "ProcessNumber" , "=" , job.getValue( "ProcessNumber" ) ) );
            query.add( Query.exp( "ProcessId" , "!=" , job.getValue( "ProcessId" ) ) );
            if( Find.findFirst( application , query ) != null )
                exists = true;
            
        }
        
        if( exists ) {
            try {
                job.autoNumber( "ProcessNumber" );
            } catch(DatastoreException ex) {
                application.log(ex);
            } catch(NumberExceededException ex) {
                application.log(ex);
            } catch(AutoNumberException ex) {
                application.log(ex);
            } 
        }
    }
    
    
}
