/*
 * Opens a new, unsaved State document for each active project managed by the current user,
 * prefilled with the state value from that project's existing states. The constructor queries the
 * projects, then for each one calls getState to read the current value and newState to build the
 * document, shows it, and at the end asks the user to save or close the opened documents.
 */
package de.norvovex.util;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.QueryExpression;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.CollectionDocumentImpl;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Sorting;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.util.DateTime;

import de.norvovex.pmkernel.ProjectActivity;
import de.norvovex.project.Project;
import de.norvovex.projectile.Projectile;

import java.util.Vector;

public class StateCreationView {
	
	/** a reference to the current application */
	protected Application application;

	/** The current user */
	protected Document employeeDoc;
	
	protected CollectionDocument newStates;
	
	/** Constructor for the new dialog.
	*/
	public StateCreationView(Application application) {
		this.application = application;
		
		Projectile projectile = (Projectile) application.getComponentOfType( Projectile.class);
		// The user document is kept because newState links each new state to it as Employee.
		employeeDoc = projectile.getUser();
		
		
		/**There will be a new state Collection */
		
		newStates = new CollectionDocumentImpl( application, "Projekt-Fertigstellungsgrade");
		// Read the active projects managed by the current user
		
		Query query = new Query();
		query.setDocumentType( "Project");
		query.addQueryExpression( new QueryExpression( "ParentProject", (byte) 0, new Value( (byte) 8)));
		query.addQueryExpression( new QueryExpression( "Active", (byte) 0, new Value( "" + ProjectActivity.ACTIVE)));
		// The manager condition compares against a link to the current user, so only projects tied
		// to this user are returned.
		query.addQueryExpression( new QueryExpression( "ProjectManagers", (byte) 8, new Value( new DocumentLink(employeeDoc))));
		CollectionDocument projects = application.performQuery( query);
		
      for( int projectIndex = 0; projectIndex < projects.getDocumentCount(); projectIndex++) {
    	Document project = projects.getDocument( projectIndex);
    	double stateDouble = getState( projectile, project);
    	Document newStateDoc = newState( project, stateDouble);
		try {
			   // When showing fails, the exception is dropped and the loop goes on with the next
			   // project.
			   application.showDocument( newStateDoc);
		}
	    catch (ApplicationException e) {
	    }
      } 
  		application.showMessage( "Bitte die Dokumente entweder speichern oder oder schlie\u00dfen" );
      }
    
  /**
   * Returns the State value of the first entry in the project's state collection after sorting by
   * ReportDate, so the direction chosen by the false flag decides which report is used. It returns
   * 0 when the project has no states or the chosen one cannot be loaded.
   */
  public double getState( Projectile projectile, Document project) {
	// get the current state
	double stateDouble = 0;
			
    Vector queryExpressions = new Vector();
	Vector queryProjectExpressions = new Vector();
    Project projectUtil = new Project( project); 
    CollectionDocument stateCollection = projectUtil.getActualOfType( true, true, "State", queryProjectExpressions, queryExpressions);
    Document state = null;
	ValueList states = stateCollection.getCollection();
	Sorting sorting = new Sorting( application);
	sorting.sort( "ReportDate", false);
	states.sort( sorting.getComparator( application));
	if( states.size() > 0) {
  	  	Value stateKey = new Value( states.get( 0).documentLinkValue());
  	  	DocumentLink stateLink = stateKey.documentLinkValue();
  	  	try {
  	  		state = application.getDocument( stateLink);
  	  	}
  	  	catch (DatastoreException e) {
  	  		application.handleException( e);
  	  	} 
   	  	catch (AccessException e) {
  	  		application.handleException( e);
  	  	}	
  	  	if( state != null)
           	stateDouble = state.doubleValue( "State");
  	}
	return stateDouble;
  }
  
  /**
   * Builds the State document but does not save it; it is stamped with the current date and time
   * and the given value, and it is stored only when the user saves the shown document.
   */
  public Document newState( Document project, double stateDouble)  {
  	Document state = application.createDocument( "State");
  	state.setValue( "Project", new Value( new DocumentLink(project)));
  	state.setValue( "ReportDate", new DateTime());
    state.setValue( "State", new Value( stateDouble));
    state.setValue( "Employee", new DocumentLink( employeeDoc));
   	return state;
  }
}
