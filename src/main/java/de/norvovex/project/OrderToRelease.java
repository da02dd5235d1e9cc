/*
 * Project-dependent wrapper whose project is reached through the ProjectMaterials field instead of
 * the inherited lookup. getProject follows that link without access checks, returns null when
 * access is denied and fails with a RuntimeException on a broken link.
 */
package de.norvovex.project;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.document.Document;

public class OrderToRelease extends DirectProjectDependant
{
    /**
     * The same document that was given to the superclass, kept in a protected field of its own.
     */
    protected Document document;

    private String projectFieldName = "ProjectMaterials";

    public OrderToRelease ( Document document )
    {
        super ( document );
        this.document = document;
    }

    @Override
    public Project getProject ()
    {
        // An empty field gives null only for subclasses that also implement
        // MaybeProjectIndependent; all others still try to follow the link.
        if ( bobData.getValue ( projectFieldName ).isNull () )
        {
            if ( this instanceof MaybeProjectIndependent )
            {
                return null;
            }
        }

        try
        {
            return new Project ( bobData.followLink ( projectFieldName, false ) );
        }
        catch ( AccessException ex )
        {
            return null;
        }
        catch ( DataNotFoundException ex )
        {
            // A link that points to missing data is reported with the document and the raw field
            // value.
            throw new RuntimeException ( "Broken link from '" + bobData + "' via" + " " + projectFieldName + " " + bobData.getValue ( projectFieldName ) );
        }
    }


}
