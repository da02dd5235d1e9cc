package de.norvovex.project;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.document.Document;

/**
 * Business object for a request and offer document.
 */
public class RequestAndOffer
	extends DirectProjectDependant {
	
	/**
	 * Holds the same document that is passed to the superclass.
	 */
	protected Document document;
  /**
   * The project link is read from the ProjectMaterials field.
   */
  private String projectFieldName = "ProjectMaterials";
	
	/**
	 * Constructor
	 * 
	 * @param document document
	 */
  public RequestAndOffer( Document document ) {
    super( document );
		this.document = document;
  }
	
	/**
	 * Gets the project to which this object belongs.
	 * 
	 * @return the project, or null if none is set for a project independent object
	 */
  @Override
  public Project getProject() {
    
    // Only MaybeProjectIndependent instances may return null for an empty link. All others go on
    // to follow it.
    if( bobData.getValue( projectFieldName ).isNull() && 
				this instanceof MaybeProjectIndependent ) {
      return null;
		}
    
    try {
        return new Project( bobData.followLink( projectFieldName, false ) );
      } catch( AccessException ex ) {
        return null;
      } catch( DataNotFoundException ex ) {
        // The message includes the raw field value to show which link is broken.
        throw new RuntimeException( "Broken link from '"
          + bobData + "' via"
          + " " +	projectFieldName + " "
          + bobData.getValue( projectFieldName )
        );
      }
    
    }
  
  }
