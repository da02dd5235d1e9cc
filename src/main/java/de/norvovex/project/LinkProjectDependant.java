/*
 * Resolves a project in two hops: from the link field named at construction to a document, then
 * from that document's Project link. It returns null when either link is empty, when the linked
 * document is null, or when access is denied. A broken link raises a RuntimeException that names
 * the document and the link value.
 */
package de.norvovex.project;

import com.infodesire.v20.J;
import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.document.Document;

public class LinkProjectDependant extends ProjectDependantImpl {
    
    /**
     * Name of the link field followed in the first hop.
     */
    String directDependantfield;
    
    public LinkProjectDependant( Document bobData, String linkField ) {
        
        super( bobData );
        directDependantfield = linkField;
    }
    
    
    public Project getProject() {
        if( J.notNull(bobData.getValue(directDependantfield) ) ) {
            Document directDependantDoc = null;
            try {
                directDependantDoc = bobData.followLink( directDependantfield , false );
            } catch(AccessException ex) {
              return null;
            } catch(DataNotFoundException ex) {
              throw new RuntimeException("Broken link from '" + bobData + "' via" +
              " Project " + bobData.getValue( directDependantfield) );
            } 
            
            try {
                // A document reached through the first hop that lacks a Project value yields no
                // project rather than an error.
                if (directDependantDoc == null || !J.notNull( directDependantDoc.getValue( "Project" ) ) ) {
                    return null;
                }
                return new Project( directDependantDoc.followLink( "Project" , false ) );
            } catch(AccessException ex) {
                return null;
            } catch(DataNotFoundException ex) {
                throw new RuntimeException("Broken link from '" + directDependantDoc + "' via" +
                " Project " + directDependantDoc.getValue("Project"));
            }
        }

        return null;
    }
}
