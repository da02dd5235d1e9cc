/*
 * Reads the project workflow settings from the first ProjectWorkflowConfig document on every call
 * and keeps nothing between calls, so edits to that document take effect at once. getActiveStates
 * and getClosedStates both go through getStates, which turns a collection field or a separated
 * text into a list of text Values. getMailTypeOnAssignmentProjectManager reads one trimmed text.
 * Each getter runs its own query through getConfigDocument, so a caller that needs several
 * settings causes one query per getter.
 */
package de.norvovex.projectWorkflow;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The configuration of the project workflow, a component of the application. It is read, at each
 * call, from the settings document of type ProjectWorkflowConfig (the first one there is):
 * <ul>
 * <li>ActiveStates: the states (values of a project's field Active) in which a project is
 * worked on;</li>
 * <li>ClosedStates: the states in which a project is closed;</li>
 * <li>MailTypeOnAssignmentProjectManager: the kind of mail sent to a newly assigned project
 * manager (a constant name of ProjectManagerChangeUtil.MailType), empty for none.</li>
 * </ul>
 * The state lists are collections of texts, or one text with the states separated by ";" or ",".
 * Without a settings document both lists are empty and no mail type is set.
 */
public class ProjectWorkflowConfig {

	public static final String DOCUMENT_TYPE = "ProjectWorkflowConfig";

	private Application application;

	public ProjectWorkflowConfig( Application application ) {
		this.application = application;
	}


	/**
	 * The states in which a project counts as active.
	 */
	public Collection<Value> getActiveStates() {
		return getStates( "ActiveStates" );
	}


	/**
	 * The states in which a project counts as closed.
	 */
	public Collection<Value> getClosedStates() {
		return getStates( "ClosedStates" );
	}


	/**
	 * The kind of mail for a newly assigned project manager, or null for none.
	 */
	public String getMailTypeOnAssignmentProjectManager() {
		Document config = getConfigDocument();
		if( config == null || !config.hasValue( "MailTypeOnAssignmentProjectManager" )
			|| config.getValue( "MailTypeOnAssignmentProjectManager" ).isNull() ) {
			return null;
		}
		String type = config.stringValue( "MailTypeOnAssignmentProjectManager" ).trim();
		// Blank text counts as unset. For example, "  " trims to an empty string and gives null,
		// the same as a missing or null field.
		return type.length() == 0 ? null : type;
	}


	/**
	 * The settings document, null if there is none.
	 */
	public Document getConfigDocument() {
		Query query = new Query();
		query.setDocumentType( DOCUMENT_TYPE );
		// The query ignores access rights, so the settings read here do not depend on the current
		// user's rights to the document.
		query.setAccessControl( false );
		CollectionDocument configs = application.performQuery( query );
		if( configs.getDocumentCount() == 0 ) {
			return null;
		}
		// With several settings documents only the first one found is used. The query sets no sort
		// order, so this code does not fix which one that is.
		return configs.getDocument( 0 );
	}


	private Collection<Value> getStates( String field ) {
		List<Value> states = new ArrayList<Value>();
		Document config = getConfigDocument();
		// Each of a missing document, a missing field and a null field gives an empty list, never
		// null, so callers can loop over the result directly.
		if( config == null || !config.hasValue( field ) || config.getValue( field ).isNull() ) {
			return states;
		}
		Value value = config.getValue( field );
		// A collection field gives one state per entry, each taken as its text. Entries are
		// neither split at separators nor trimmed.
		if( value.getType() == Value.COLLECTION ) {
			ValueList list = value.collectionValue();
			for( int i = 0; i < list.size(); i++ ) {
				states.add( new Value( list.get( i ).stringValue() ) );
			}
		}
		else {
			// A text field is split at every ";" or ",", and the pieces are trimmed and blank ones
			// dropped. For example, "open; running,,held" gives open, running and held.
			for( String state : value.stringValue().split( "[;,]" ) ) {
				if( state.trim().length() > 0 ) {
					states.add( new Value( state.trim() ) );
				}
			}
		}
		return states;
	}
}
