// Stand-in for the host framework (com.infodesire.v20): the caption table (category, key) -> caption per language.
package com.infodesire.v20.locale;

import java.util.HashMap;
import java.util.Map;

public class Captions {

    private static final Captions instance = new Captions();

    /** language -> category -> key -> caption; filled by the host (empty: captions are their keys). */
    private final Map<String, Map<String, Map<String, String>>> captions = new HashMap<String, Map<String, Map<String, String>>>();

    public static Captions getInstance() {
        return instance;
    }

    public void put( String language, String category, String key, String caption ) {
        captions.computeIfAbsent( language, l -> new HashMap<String, Map<String, String>>() )
            .computeIfAbsent( category, c -> new HashMap<String, String>() ).put( key, caption );
    }

    public String getCaption( String language, String category, String key ) {
        Map<String, Map<String, String>> categories = captions.get( language );
        Map<String, String> keys = categories == null ? null : categories.get( category );
        String caption = keys == null ? null : keys.get( key );
        return caption == null ? key : caption;
    }

    /** Finds the keys whose caption in language is text: category -> key. */
    public Map<String, String> retranslate( String language, String text ) {
        Map<String, String> result = new HashMap<String, String>();
        Map<String, Map<String, String>> categories = captions.get( language );
        if( categories != null ) {
            for( Map.Entry<String, Map<String, String>> category : categories.entrySet() ) {
                for( Map.Entry<String, String> entry : category.getValue().entrySet() ) {
                    if( entry.getValue().equals( text ) ) {
                        result.put( category.getKey(), entry.getKey() );
                    }
                }
            }
        }
        return result;
    }

}
