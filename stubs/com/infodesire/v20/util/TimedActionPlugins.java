// Stand-in for the host framework (com.infodesire.v20): the registry of the timed-action plugins.
package com.infodesire.v20.util;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.base.ValueListImpl;
import com.infodesire.v20.timedaction.TimedActionPlugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Plugins register under their name, optionally for one document type. The collection
 * "TimedAction" lists the plugin names a TimedAction document may choose from.
 */
public class TimedActionPlugins {


    /**
     * The collection of the plugin names offered.
     */
    public static final String COLLECTION = "TimedAction";


    private Map<String, TimedActionPlugin> plugins = new LinkedHashMap<String, TimedActionPlugin>();
    private Map<String, String> documentTypes = new LinkedHashMap<String, String>();


    public TimedActionPlugins() {
    }


    /**
     * Registers a plugin for every document type.
     */
    public void register( TimedActionPlugin plugin ) {
        register( plugin, null );
    }


    /**
     * @param documentType the type the plugin works on; null for any
     */
    public synchronized void register( TimedActionPlugin plugin, String documentType ) {
        plugins.put( plugin.getName(), plugin );
        documentTypes.put( plugin.getName(), documentType );
    }


    public synchronized TimedActionPlugin getPlugin( String name ) {
        return plugins.get( name );
    }


    public synchronized List<TimedActionPlugin> getPlugins() {
        return Collections.unmodifiableList( new ArrayList<TimedActionPlugin>( plugins.values() ) );
    }


    /**
     * Creates the collection of all plugin names.
     */
    public void createCollections( Application application ) {
        setAvailableActions( application, null );
    }


    /**
     * Fills the collection with the names of the plugins for the document type (all plugins for
     * null).
     */
    public synchronized void setAvailableActions( Application application, String documentType ) {
        ValueList names = new ValueListImpl( application );
        for ( Map.Entry<String, String> entry : documentTypes.entrySet() ) {
            if ( documentType == null || entry.getValue() == null || entry.getValue().equals( documentType ) ) {
                names.add( new Value( entry.getKey() ) );
            }
        }
        application.getCollectionManager().setCollection( COLLECTION, names );
    }


    /**
     * A new configuration document for the plugin: of the template "TimedActionConfig_" and the
     * plugin name, with DocumentType and Option set. Null if the plugin is unknown or has no
     * such template.
     */
    public Document createConfigurationDocument( Application application, String documentType, String option ) {
        if ( option == null || getPlugin( option ) == null ) {
            return null;
        }
        String templateName = "TimedActionConfig_" + option;
        if ( application.getTemplate( templateName ) == null ) {
            return null;
        }
        Document config = application.createDocument( templateName );
        config.setValue( "DocumentType", new Value( documentType ) );
        config.setValue( "Option", new Value( option ) );
        return config;
    }


}
