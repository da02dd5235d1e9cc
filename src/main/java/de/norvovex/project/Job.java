/*
 * Reads and sums the work booked on a job. getProject follows the Project link, with or without
 * access control. getTimeTrackings queries the TimeTrackingDone bookings linked to the job within
 * a date range. getWorkCostDouble either hands the external cost to ExternalJobPricing or prices
 * those bookings internally through getHours and getInternalPrice. updateWorkflowInformation works
 * on a bare document and totals the hours of booked and entered times into ActualTime. Both sums
 * share getHours, so an empty time counts as 0.
 */
package de.norvovex.project;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.BsmException;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.DateTime;

import de.norvovex.pmkernel.DocumentType;
import de.norvovex.pmkernel.cache.ComputationCache;
import de.norvovex.project.pricing.ExternalJobPricing;
import de.norvovex.projectile.Projectile;

/**
 * Business object for a Job (work package) document. A job belongs to a project (field
 * Project) and is usually done by one employee (field Employee). Its times are booked in
 * TimeTracking / TimeTrackingDone documents that link to it in their field Job.
 */
public	class Job
	extends ProjectDependantImpl {
	
	
	
	
	/**
	 *	Constructor.
	 */
	public	Job( Document bobData ) {
		super( bobData );
	}
	
	
	
	
	/**
	 *	The project of the job, null if none is set or it may not be read.
	 */
	@Override
	public	Project getProject() {
		
		// Access control is on here, so a project the user may not read gives null rather than an
		// exception.
		Document project = getProject( true );
		if( project == null ) {
			return null;
		}
		return new Project( project );
	}
	
	
	
	
	/**
	 *	The project document of the job, or null if the job has no project. Missing read
	 *	access gives null; a dangling link throws a RuntimeException.
	 */
	public	Document getProject( boolean accessControl ) {
		
		if( bobData.getValue( "Project" ).isNull() ) {
			return null;
		}
		
		DocumentLink projectLink = bobData.documentLinkValue( "Project" );
		// The flag is set on the link itself, so the read below is checked or not, as the caller
		// asked.
		projectLink.setAccessControl( accessControl );
		try {
			return application.getDocument( projectLink );
		}
		catch( AccessException ex ) {
			return null;
		}
		catch( DataNotFoundException ex ) {
			// A project link that no longer resolves is treated as a data error, not as a missing
			// project.
			throw new RuntimeException( "Broken link from '" + bobData + "' via"
				+ " Project " + bobData.getValue( "Project" ) );
		}
	}
	
	
	
	
	/**
	 *	The booked times (TimeTrackingDone) of this job between start and end; either bound
	 *	may be null for an open side.
	 */
	public	CollectionDocument getTimeTrackings( DateTime start, DateTime end,
		boolean accessControl ) {
		
		Query query = new Query();
		query.setDocumentType( DocumentType.TIME_TRACKING_DONE );
		query.setAccessControl( accessControl );
		// Bookings are matched by the job's own link; both date bounds include their end points.
		query.add( Query.exp( "Job", "=", new Value( bobData.createDocumentLink() ) ) );
		if( start != null ) {
			query.add( Query.exp( "Date", ">=", new Value( start ) ) );
		}
		if( end != null ) {
			query.add( Query.exp( "Date", "<=", new Value( end ) ) );
		}
		return application.performQuery( query );
	}
	
	
	
	
	/**
	 *	The cost of the work booked on this job between start and end.
	 *	<p>
	 *	Internal cost: every booking's time times the internal hourly price at its date, which
	 *	is the job's InternalPrice, else the Salary of the employee's contract valid at that
	 *	date, else the employee's Salary. The employee is the one of the booking, else the one
	 *	of the job.
	 *	<p>
	 *	External cost: see ExternalJobPricing.getExternalCost.
	 *
	 *	@param internal			internal (true) or external (false) cost
	 *	@param accessControl	whether the bookings are read with access control
	 *	@param onlyAssessable	count the assessable time instead of the tracked time
	 */
	public	double getWorkCostDouble( boolean internal, boolean accessControl,
		DateTime start, DateTime end, ComputationCache recalculateCache,
		boolean onlyAssessable )
		throws DatastoreException {
		
		if( !internal ) {
			Projectile projectile =
				(Projectile)application.getComponentOfType( Projectile.class );
			// External cost uses the Projectile settings and the same date range; onlyAssessable
			// chooses the pricing mode instead of the hours field.
			return ExternalJobPricing.getExternalCost( bobData, projectile.getSettings(),
				start, end, recalculateCache, accessControl,
				onlyAssessable
					? ExternalJobPricing.PricingMode.ASSESSABLE_TIME
					: ExternalJobPricing.PricingMode.TRACKED_TIME );
		}
		
		// Example: bookings of 3 and 5 hours at an internal price of 40 give 320.
		CollectionDocument trackings = getTimeTrackings( start, end, accessControl );
		double cost = 0.0;
		for( int i = 0; i < trackings.getDocumentCount(); i++ ) {
			Document tracking = trackings.getDocument( i );
			double hours = getHours( tracking, onlyAssessable );
			// Bookings of zero hours are skipped before the price lookup, which may load the
			// employee.
			if( hours == 0.0 ) {
				continue;
			}
			cost += hours * getInternalPrice( tracking );
		}
		return cost;
	}
	
	
	
	
	/**
	 *	The hours of one booking: its Time, or its AssessableTime when asked for and present.
	 */
	static	double getHours( Document tracking, boolean onlyAssessable ) {
		
		// The field is checked for presence because a booking type may lack AssessableTime; an
		// empty AssessableTime falls back to Time.
		if( onlyAssessable && tracking.hasValue( "AssessableTime" )
			&& !tracking.getValue( "AssessableTime" ).isNull() ) {
			return tracking.doubleValue( "AssessableTime" );
		}
		// An empty Time counts as 0, so such a booking adds nothing to any sum.
		if( tracking.getValue( "Time" ).isNull() ) {
			return 0.0;
		}
		return tracking.doubleValue( "Time" );
	}
	
	
	
	
	/**
	 *	The internal hourly price for one booking, 0 if none can be found.
	 */
	private	double getInternalPrice( Document tracking )
		throws DatastoreException {
		
		// A price set on the job overrides every employee rate, for all bookings alike.
		if( bobData.hasValue( "InternalPrice" ) && !bobData.getValue( "InternalPrice" ).isNull() ) {
			return bobData.doubleValue( "InternalPrice" );
		}
		
		// The booking's employee comes first, so time booked on the job by someone else is priced
		// at that person's rate.
		Value employeeValue = tracking.hasValue( "Employee" ) ? tracking.getValue( "Employee" ) : null;
		if( employeeValue == null || employeeValue.isNull() ) {
			employeeValue = bobData.getValue( "Employee" );
		}
		if( employeeValue == null || employeeValue.isNull() ) {
			return 0.0;
		}
		
		DocumentLink employeeLink = employeeValue.documentLinkValue();
		// The employee is read without access control, so the cost does not depend on who asks.
		employeeLink.setAccessControl( false );
		Document employee;
		try {
			employee = application.getDocument( employeeLink );
		}
		catch( AccessException ex ) {
			return 0.0;
		}
		if( employee == null ) {
			return 0.0;
		}
		
		// The contract is chosen by the booking's Date, so each booking is priced at the rate
		// valid on that day.
		Document contract = new Employee( employee ).getContract( tracking.dateTimeValue( "Date" ) );
		if( contract != null && contract.hasValue( "Salary" ) && !contract.getValue( "Salary" ).isNull() ) {
			return contract.doubleValue( "Salary" );
		}
		if( employee.hasValue( "Salary" ) && !employee.getValue( "Salary" ).isNull() ) {
			return employee.doubleValue( "Salary" );
		}
		return 0.0;
	}
	
	
	
	
	/**
	 *	Brings the time figures of a job up to date after a time was booked on it: ActualTime
	 *	becomes the sum of all times booked or entered on the job. The job is saved without
	 *	notifying its listeners; a failed save is logged.
	 */
	public	static void updateWorkflowInformation( Document job ) {
		
		Application application = job.getApplication();
		
		double actualTime = 0.0;
		// Both the done and the entered times count and are read without access control, so
		// ActualTime covers all bookings, whatever the caller may see.
		String[] types = { DocumentType.TIME_TRACKING_DONE, DocumentType.TIME_TRACKING };
		for( String type : types ) {
			Query query = new Query();
			query.setDocumentType( type );
			query.setAccessControl( false );
			query.add( Query.exp( "Job", "=", new Value( job.createDocumentLink() ) ) );
			CollectionDocument trackings = application.performQuery( query );
			for( int i = 0; i < trackings.getDocumentCount(); i++ ) {
				// Only the tracked Time is summed, never AssessableTime.
				actualTime += getHours( trackings.getDocument( i ), false );
			}
		}
		
		// Jobs without an ActualTime field are neither changed nor saved, although the queries
		// still run.
		if( job.hasValue( "ActualTime" ) ) {
			job.setValue( "ActualTime", actualTime );
			try {
				job.save( true, false );
			}
			catch( BsmException ex ) {
				application.log( ex );
			}
		}
	}
	
	
}
