/*
 * Import view for the employee import, fixed to the Employee document type, with no custom fields
 * or custom preparation.
 */
package de.norvovex.importer.dis;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.components.ApplicationComponent;

import de.norvovex.importer.ImportSource;
import de.norvovex.importer.ImportView;
import de.norvovex.importer.Importer;

import java.util.Map;

public class EmployeeDisImportView extends ImportView implements ApplicationComponent
{
    
    //--------------------------------------------------------------------------

    public EmployeeDisImportView(Application application, Importer importer, ImportSource source, boolean provideDataChanges ) 
    {
        super(application, importer, source, provideDataChanges );
        // The document type is assigned before setup() is called, so it is already in place when
        // setup runs.
        this.documentType = "Employee"; 
        setup();
    }
    
    //--------------------------------------------------------------------------

    @Override    
    protected Map<String, Byte> getCustomFields()
    {
        // No custom fields are supplied; null is returned rather than an empty map.
        return null;
    }
    
    //--------------------------------------------------------------------------

    @Override
    protected void prepareCustom() 
    {
        
    }
    
    //--------------------------------------------------------------------------
    
}
