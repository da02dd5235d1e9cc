/*
 * Helpers that work directly on datastore documents. One fills a view's job filter from the chosen
 * project, one prepares an invoice header from a project, and one recalculates and saves a project
 * tree. Related documents are found by querying for a field equal to a document link.
 */
package de.norvovex.pmkernel.util;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.View;

import de.norvovex.pmkernel.InvoiceStatus;

/**
 * Project utilities for views, timed actions and billing.
 */
public class ProjectUtils {

	/**
	 * Fills the collection field FilterJobs of the view's document with the jobs of the project
	 * chosen in its Project field, so that the job choice offers only these. Without a project the
	 * field is emptied.
	 */
	public static void loadFilterJobs( View view ) {
		Document document = view.getDocument( true );
		// The list starts empty, so without a project FilterJobs is set to an empty list rather
		// than left as it was.
		ValueList jobs = new ValueList();
		if ( document.hasValue( "Project" ) && !document.getValue( "Project" ).isNull() ) {
			Application application = document.getApplication();
			Query query = Query.create( false, "Job" );
			// The stored Project link serves as the query value, matching jobs that link the same
			// project.
			query.add( Query.exp( "Project", "=", document.getValue( "Project" ) ) );
			CollectionDocument found = application.performQuery( query );
			for ( int i = 0; i < found.getDocumentCount(); i++ )
				jobs.add( new Value( found.getDocument( i ).createDocumentLink() ) );
		}
		// An existing field is overwritten; otherwise addValue creates it.
		if ( document.hasValue( "FilterJobs" ) )
			document.setValue( "FilterJobs", jobs );
		else
			document.addValue( "FilterJobs", new Value( jobs ) );
		// Redisplay comes after the value is set so the view shows the new choice.
		view.redisplay();
	}

	/**
	 * A new, unsaved invoice header for the project: Project, Customer and Currency from the
	 * project, status NO_INVOICE.
	 */
	public static Document newInvoiceFromProject( Application application, Document project ) throws ApplicationException {
		// The header is only created here; saving it is left to the caller.
		Document invoice = application.create( "InvoiceHeader" );
		invoice.setValue( "Project", project.createDocumentLink() );
		if ( project.hasValue( "Customer" ) && !project.getValue( "Customer" ).isNull() )
			invoice.setValue( "Customer", project.getValue( "Customer" ) );
		// Currency is copied only when the invoice has that field, while Customer is set whenever
		// the project has one.
		if ( project.hasValue( "Currency" ) && !project.getValue( "Currency" ).isNull() && invoice.hasValue( "Currency" ) )
			invoice.setValue( "Currency", project.getValue( "Currency" ) );
		if ( invoice.hasValue( "InvoiceStatus" ) )
			invoice.setValue( "InvoiceStatus", InvoiceStatus.NO_INVOICE.toString() );
		return invoice;
	}

	/**
	 * Recalculates the figures of the project and saves it; with subProjects, the same for every
	 * project below it (ParentProject links), depth first.
	 */
	public static void recalculate( Document project, boolean subProjects ) throws ApplicationException, DatastoreException {
		// Each project is recalculated and saved before its children are queried, so a parent is
		// always saved before any project below it.
		project.recalculateFigures( null, false, true );
		project.save( true, false );
		if ( subProjects ) {
			Query query = Query.create( false, "Project" );
			query.add( Query.exp( "ParentProject", "=", new Value( project.createDocumentLink() ) ) );
			CollectionDocument children = project.getApplication().performQuery( query );
			// Children recurse with subProjects set, so the whole subtree below the project is
			// processed.
			for ( int i = 0; i < children.getDocumentCount(); i++ )
				recalculate( children.getDocument( i ), true );
		}
	}
}
