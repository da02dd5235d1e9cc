// Stand-in for the host framework (com.infodesire.v20): the REST resource of the web API (restlet is not on Maven Central); only the query of a request.
package org.restlet.resource;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds the query of the request it stands for, for example "maxEntryCount=50&x=1".
 */
public class ServerResource {


    private Map<String, String> query = new LinkedHashMap<String, String>();


    public ServerResource() {
    }


    public ServerResource( String queryString ) {
        if ( queryString != null ) {
            for ( String pair : queryString.split( "&" ) ) {
                if ( pair.length() > 0 ) {
                    int equals = pair.indexOf( '=' );
                    String name = equals < 0 ? pair : pair.substring( 0, equals );
                    String value = equals < 0 ? "" : pair.substring( equals + 1 );
                    // A name given twice keeps its last value in this stub, unlike Restlet, whose
                    // getQueryValue returns the first value given for the name.
                    query.put( decode( name ), decode( value ) );
                }
            }
        }
    }


    /**
     * The value of the query parameter, or null if the request has none.
     */
    public String getQueryValue( String name ) {
        return query.get( name );
    }


    private static String decode( String text ) {
        try {
            return URLDecoder.decode( text, "UTF-8" );
        }
        catch ( UnsupportedEncodingException ex ) {
            return text;
        }
    }


}
