// Stand-in for the host framework (com.infodesire.v20): the configuration documents (datastore "Config").
package com.infodesire.v20.application.components;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;

/**
 * The configuration documents, kept in the datastore "Config": a configuration of kind type
 * and name is the document of that type with the id name (link //.:Config/type/name).
 */
public class ConfigDatastore {

    protected final Application application;

    public ConfigDatastore( Application application ) {
        this.application = application;
    }

    protected String getDatastoreName() {
        return "Config";
    }

    /** The configuration document, or null if there is none. */
    public Document getConfigDocument( String type, String name ) {
        try {
            return application.load( new DocumentLink( getDatastoreName(), type, name ) );
        }
        catch ( DataNotFoundException ex ) {
            return null;
        }
    }
}
