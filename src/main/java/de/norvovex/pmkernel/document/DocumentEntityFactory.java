/*
 * Maps a document to its kernel wrapper by exact, case-sensitive type name, and resolves link
 * fields to such wrappers. Both public load methods read one value and treat an absent or null
 * value as no entity. They then share the private load, which turns a failing or empty lookup into
 * a BrokenLinkException. That exception names the field, the document caption and the link.
 */
package de.norvovex.pmkernel.document;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;

import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.exceptions.BrokenLinkException;

/**
 * Builds the kernel entity for a document, chosen by the document type, and loads the entities
 * that link fields point to.
 */
public class DocumentEntityFactory {

	/**
	 * The entity for the document the link field points to, or null when the field is empty.
	 */
	public static Entity load( Document document, String field ) throws BrokenLinkException {
		Value value = document.getValue( field );
		// A missing Value and a Value flagged isNull both mean an empty field, so the caller gets
		// null rather than an exception.
		if ( value == null || value.isNull() )
			return null;
		return load( document, field, value.documentLinkValue() );
	}

	/**
	 * The entity for the index-th link of the collection field, or null when that entry is empty.
	 */
	public static Entity load( Document document, String field, int index ) throws BrokenLinkException {
		// The index is not bounds-checked here; MilestoneDocument.loadDeadlines keeps it within 0
		// to size() - 1.
		Value value = document.collectionValue( field ).get( index );
		if ( value == null || value.isNull() )
			return null;
		return load( document, field, value.documentLinkValue() );
	}

	private static Entity load( Document document, String field, DocumentLink link ) throws BrokenLinkException {
		Document linked;
		// Any exception from the application lookup is wrapped with the original as its cause, so
		// callers only handle BrokenLinkException.
		try {
			linked = document.getApplication().getDocument( link );
		} catch( Exception ex ) {
			throw new BrokenLinkException( "Broken link in field " + field + " of " + document.getDisplayName( true ) + ": " + link, ex );
		}
		// A lookup that returns no document is reported with the same message but without a cause.
		if ( linked == null )
			throw new BrokenLinkException( "Broken link in field " + field + " of " + document.getDisplayName( true ) + ": " + link, null );
		return create( linked );
	}

	/**
	 * The entity wrapper for a document of one of the kernel's types. Other types are wrapped as
	 * a plain DocumentEntity.
	 */
	public static Entity create( Document document ) {
		// Each comparison puts the literal first, so a null type matches nothing and ends in the
		// plain DocumentEntity instead of throwing.
		String type = document.getType();
		if ( "Project".equals( type ) )
			return new ProjectDocument( document );
		else if ( "Job".equals( type ) )
			return new JobDocument( document );
		else if ( "Employee".equals( type ) )
			return new EmployeeDocument( document );
		else if ( "Milestone".equals( type ) )
			return new MilestoneDocument( document );
		else if ( "WorkingTime".equals( type ) )
			return new WorkingTimeDocument( document );
		else if ( "Budget".equals( type ) )
			return new BudgetDocument( document );
		else if ( "Calendar".equals( type ) )
			return new CalendarDocument( document );
		else if ( "Cost".equals( type ) )
			return new CostDocument( document );
		else if ( "CostCenter".equals( type ) )
			return new CostCenterDocument( document );
		else if ( "CostUnit".equals( type ) )
			return new CostUnitDocument( document );
		else if ( "Deadline".equals( type ) )
			return new DeadlineDocument( document );
		else if ( "ProjectTiming".equals( type ) )
			return new ProjectTimingDocument( document );
		else if ( "EmployeeContract".equals( type ) )
			return new EmployeeContractDocument( document );
		else if ( "Customer".equals( type ) )
			return new CustomerDocument( document );
		else if ( "Unit".equals( type ) )
			return new UnitDocument( document );
		else
			return new DocumentEntity( document );
	}
}
