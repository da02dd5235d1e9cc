// Stand-in for the host framework (com.infodesire.v20): access to the templates of the application.
package com.infodesire.v20.document.template;

import java.util.List;

import com.infodesire.v20.application.Application;

/**
 * Access to the templates of the application.
 */
public class Templates {

    /** Adds (or replaces) the template of its type in the datastore for this session. */
    public static void addSessionTemplate( Application application, String datastore, DocumentTemplate template ) {
        template.setDatastoreName( datastore );
        application.addTemplate( template );
    }

    /** The templates of the datastore. */
    public static List<DocumentTemplate> getTemplates( Application application, String datastore ) {
        return application.getTemplates( datastore );
    }
}
