package de.norvovex.project;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;

/**
 * Business object for a project state history document.
 */
public class ProjectStateHistory extends DirectProjectDependant {
  
  /**
   * Holds the same document that is passed to the superclass.
   */
  protected Document document;
  
  /**
   * Constructor
   * 
   * @param projectStateHistory the project state history document
   */
  public ProjectStateHistory( Document projectStateHistory ) {
    super( projectStateHistory );
    this.document = projectStateHistory;
  }
  
  /**
   * Returns the project document which is associated with this document.
   * 
   * @return the project document.
   */
  public Document getProjectDocument() {
    // A missing or empty Project value gives null without any lookup.
    Value v = document.getValue( "Project" );
    if( v == null || v.isNull() ) return null;
    DocumentLink dl = v.documentLinkValue();
    Document projectDocument = null;
    Application app = document.getApplication();
    try {
      projectDocument = app.getDocument( dl );
    } catch( AccessException e ) {
      // Access and lookup failures go to the application's handler. The method then returns null
      // instead of throwing.
      app.handleException( e );
    } catch( DataNotFoundException e ) {
      app.handleException( e );
    }
    return projectDocument;
  }
  
}
