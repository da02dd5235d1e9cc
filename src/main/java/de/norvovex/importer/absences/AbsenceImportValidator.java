/*
 * Checks each imported absence row before it is saved and marks the offending field or the whole
 * row invalid, with a message under the AbsenceImport category. Date, Mode and Employee are
 * checked first, and only the first one missing is reported; the remaining checks run only when
 * all three are present. The employee document is then loaded and kept for later rows. The row is
 * then tested for an active employee, a contract on that day, no existing time bits or working
 * times that day, and the rules that TimeRestrictions applies.
 */
package de.norvovex.importer.absences;

import com.infodesire.v20.J;
import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.time.PureDate;

import de.norvovex.importer.Validator;
import de.norvovex.project.Employee;
import de.norvovex.project.EmployeeContractCache;
import de.norvovex.tracking_2.DependentTimePeriod;
import de.norvovex.tracking_2.JobAccessProvider;
import de.norvovex.tracking_2.PresenceAccessProvider;
import de.norvovex.tracking_2.TTType;
import de.norvovex.tracking_2.TimeRestrictions;
import de.norvovex.tracking_2.TimeTrackerScriptConfigurator;

import java.util.HashMap;
import java.util.Map;

public class AbsenceImportValidator extends Validator {

    private static final String CATEGORY = "AbsenceImport";

    /**
     * Loaded employees by link, shared by all rows this validator handles; a null value records a
     * link that was not found, so it is not queried again.
     */
    Map<DocumentLink, Document> employeeCache = new HashMap<DocumentLink, Document>();
    TimeTrackerScriptConfigurator config;

    /**
     * Creates the configurator on first use and returns the same instance afterwards; it is only
     * requested when a row reaches the restriction check.
     */
    TimeTrackerScriptConfigurator getConfig( Application application ) throws Exception {

        if ( config == null ) {

            config = new TimeTrackerScriptConfigurator( application );

        }

        return config;

    }

    @Override
    protected void validateDocument( Document document ) {

        Application application = document.getApplication();

        if ( J.isNull( document.getValue( "Date" ) ) ) {

            document.getValidity( true ).invalidateField( "Date", (byte) 2, new LocalizedString( CATEGORY, "must be filled" ) );

        } else if ( J.isNull( document.getValue( "Mode" ) ) ) {

            document.getValidity( true ).invalidateField( "Mode", (byte) 2, new LocalizedString( CATEGORY, "must be filled" ) );

        } else if ( J.isNull( document.getValue( "Employee" ) ) ) {

            // the login of the row matched no employee
            document.getValidity( true ).invalidateField( "Employee", (byte) 2, new LocalizedString( CATEGORY, "not found" ) );

        } else {

            DocumentLink employeeLink = document.documentLinkValue( "Employee" );

            // disable access control so we always can load the employee
            employeeLink.setAccessControl( false );

            // cache the result
            if ( !employeeCache.containsKey( employeeLink ) ) {

                try {

                    Document employeeDoc = application.getDocument( employeeLink );
                    employeeCache.put( employeeLink, employeeDoc );

                } catch ( DataNotFoundException e ) {

                    employeeCache.put( employeeLink, null );
                    application.log( e );

                } catch ( AccessException e ) {

                    // An AccessException is only logged and stores nothing, so this row reads null
                    // below and is reported as not found, while a later row with the same link
                    // tries to load it again.
                    application.log( e );

                }

            }

            Document employee = employeeCache.get( employeeLink );
            if ( employee == null ) {

                document.getValidity( true ).invalidateField( "Employee", (byte) 2, new LocalizedString( CATEGORY, "not found" ) );

            } else {

                // Inactive employees are flagged, but checking goes on, so the row can collect
                // further messages.
                if ( !employee.booleanValue( "Active" ) ) {

                    document.getValidity( true ).invalidateField( "Employee", (byte) 2, new LocalizedString( CATEGORY, "is not active" ) );

                }

                // The contract cache comes from the current transaction; a null result for the
                // employee on the calendar day taken from Date means no contract covers that day.
                EmployeeContractCache contractsCache = EmployeeContractCache.getEmployeeContractsCache( application.currentTransaction() );
                if ( contractsCache.get( new Employee( employee ), new PureDate( document.dateTimeValue( "Date" ) ) ) == null ) {

                    document.getValidity( true ).invalidateField( "Employee", (byte) 2, new LocalizedString( CATEGORY, "does not have a contract on the day" ) );

                }

                // Finds time bits on the same Date for any job of this employee: the arrow
                // expression joins each TimeBit to its Job so the Job.Employee condition can
                // apply, and bits with a Time of zero are ignored.
                Query tbQuery = Query.create( false, "TimeBit" );
                tbQuery.setSpecialProperty( "SQL_LoadAll", new Value( true ) );
                tbQuery.add( Query.exp( "Job.Employee", "=", new Value( employeeLink ) ) );
                tbQuery.add( Query.exp( "TimeBit.Job", "->", "Job" ) );
                tbQuery.add( Query.exp( "TimeBit.Time", ">", new Value( 0d ) ) );
                tbQuery.add( Query.exp( "Date", "=", document.getValue( "Date" ) ) );
                if ( application.perform( tbQuery ).getDocumentCount() > 0 ) {

                    document.getValidity( true ).invalidateField( "Employee", (byte) 2, new LocalizedString( CATEGORY, "an other time bit or working time exists on this day" ) );

                }

                // A second query covers working times booked directly for the employee on that
                // Date; a hit in either query gives the same message.
                Query wtQuery = Query.create( false, "WorkingTime" );
                wtQuery.add( "Employee", "=", new Value( employeeLink ) );
                wtQuery.add( "Date", "=", document.getValue( "Date" ) );
                if ( application.perform( wtQuery ).getDocumentCount() > 0 ) {

                    document.getValidity( true ).invalidateField( "Employee", (byte) 2, new LocalizedString( CATEGORY, "an other time bit or working time exists on this day" ) );

                }

                try {
                    // The access providers are fixed stubs: job and presence access both return 9,
                    // no job is reported as existing or closed, and every presence may be tracked.
                    TimeRestrictions rest = new TimeRestrictions( application, employee, new JobAccessProvider() {

                        @Override
                        public int getJobAccess( String email ) {
                            return 9;
                        }

                        @Override
                        public boolean jobExists( String name, String message ) {
                            return false;
                        }

                        @Override
                        public int getJobIndexInternal( String email ) {
                            return 0;
                        }

                        @Override
                        public Document getJobInternal( int jobIndex ) {
                            return null;
                        }

                        @Override
                        public boolean isJobClosed( String jobName, DateTime periodDay ) {
                            return false;
                        }

                    }, new PresenceAccessProvider() {

                        @Override
                        public boolean checkAllowTrackingOfPresence( String presence ) {
                            return true;
                        }

                        @Override
                        public int getPresenceAccess() {
                            return 9;
                        }

                    }, getConfig( application ) );

                    String presence = document.stringValue( "Presence" );

                    // The candidate is a presence period starting at the row's Date, with a value
                    // of 1 and the row's Presence; the remaining arguments are null or false.
                    DependentTimePeriod period = new DependentTimePeriod( document.getValue( "Date" ).dateTimeValue(), null, null, 1d, TTType.PRESENCE, presence, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, (byte) 2, null, null, false, null );
                    byte isAddableResult = rest.isAddAble( period );
                    // Any result other than 0 invalidates the whole row rather than a single
                    // field.
                    if ( isAddableResult != 0 ) {

                        document.getValidity( true ).invalidateDocument( (byte) 2, new LocalizedString( CATEGORY, "entries before restriction as set in employee or system wide are not allowed" ) );

                    }
                } catch ( Exception e ) {
                    // A failure while building or checking the restrictions is only logged, so
                    // this step does not mark the row invalid.
                    application.log( e );
                }
            }

        }

    }

}
