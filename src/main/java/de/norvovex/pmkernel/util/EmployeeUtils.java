/*
 * Decides whether an employee contract may be deleted or its period altered. It queries the
 * employee's other contracts and, for a deletion, the working times inside the contract period.
 * The outcome is a small value object whose message and reason together name a caption.
 */
package de.norvovex.pmkernel.util;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.util.DateTime;

/**
 * Checks on employee contracts.
 */
public class EmployeeUtils {

	/**
	 * Outcome of a contract check. When not OK, message and reason name the caption
	 * ("message:reason" in category Validity) that explains it.
	 */
	public static class EmployeeContractCheck {

		/**
		 * True when the action may go ahead; message and reason are then empty strings.
		 */
		private final boolean ok;

		private final String message;

		private final String reason;

		public EmployeeContractCheck( boolean ok, String message, String reason ) {
			this.ok = ok;
			this.message = message;
			this.reason = reason;
		}

		public boolean getOK() {
			return ok;
		}

		public String getMessage() {
			return message;
		}

		public String getReason() {
			return reason;
		}
	}

	/**
	 * Whether the contract may be deleted ("delete") or its period changed ("alter"). A contract
	 * followed by a later contract of the same employee may not be deleted, and altering it
	 * touches that neighbour (reason "overlap"). A contract whose period holds working times of
	 * the employee may not be deleted (reason "workingtimes").
	 */
	public static EmployeeContractCheck checkContract( Document contract, String action ) {
		Application application = contract.getApplication();
		// A contract without an employee is always allowed, and no query runs.
		if ( !contract.hasValue( "Employee" ) || contract.getValue( "Employee" ).isNull() )
			return new EmployeeContractCheck( true, "", "" );

		// Missing dates stay null and switch off the comparisons and bounds that need them.
		DateTime begin = contract.hasValue( "ContractBegin" ) ? contract.dateTimeValue( "ContractBegin" ) : null;
		DateTime end = contract.hasValue( "ContractEnd" ) ? contract.dateTimeValue( "ContractEnd" ) : null;

		// later contracts of the employee
		Query query = Query.create( false, "EmployeeContract" );
		query.add( Query.exp( "Employee", "=", contract.getValue( "Employee" ) ) );
		CollectionDocument contracts = application.performQuery( query );
		for ( int i = 0; i < contracts.getDocumentCount(); i++ ) {
			Document other = contracts.getDocument( i );
			// The query also returns the contract itself, which is skipped by comparing keys.
			if ( other.equalKeys( contract ) )
				continue;
			DateTime otherBegin = other.dateTimeValue( "ContractBegin" );
			// Any other contract that begins strictly after this one fails the check, for both
			// actions. Example: this contract begins on 1 March and another on 1 April, giving
			// overlap; one that begins on 1 January is ignored. A contract with an equal begin, or
			// no begin, passes.
			if ( begin != null && otherBegin != null && otherBegin.compare( begin ) > 0 )
				return new EmployeeContractCheck( false, action, "overlap" );
		}

		// The working time check runs only for "delete"; any other action passes once the
		// later-contract check has passed.
		if ( "delete".equals( action ) ) {
			Query workingTimes = Query.create( false, "WorkingTime" );
			workingTimes.add( Query.exp( "Employee", "=", contract.getValue( "Employee" ) ) );
			// An unset date leaves that side open, so a contract without an end covers every
			// working time from its begin on.
			if ( begin != null )
				workingTimes.add( Query.exp( "Date", ">=", new com.infodesire.v20.document.Value( begin ) ) );
			if ( end != null )
				workingTimes.add( Query.exp( "Date", "<=", new com.infodesire.v20.document.Value( end ) ) );
			// A single matching working time is enough to refuse the deletion.
			if ( application.performQuery( workingTimes ).getDocumentCount() > 0 )
				return new EmployeeContractCheck( false, action, "workingtimes" );
		}
		return new EmployeeContractCheck( true, "", "" );
	}
}
