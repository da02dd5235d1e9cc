// Stand-in for the host framework (com.infodesire.v20): the pool of document captions per client and language.
package com.infodesire.v20.cache;

import java.util.HashMap;
import java.util.Map;

import com.infodesire.v20.document.DocumentLink;

public class DocumentPool {

    private final Map<String, String> captions = new HashMap<String, String>();

    public synchronized void putCaption( String clientId, String language, DocumentLink link, String caption ) {
        captions.put( key( clientId, language, link ), caption );
    }

    /** The caption kept for the link, or null. */
    public synchronized String getCaption( String clientId, String language, DocumentLink link ) {
        return captions.get( key( clientId, language, link ) );
    }

    private static String key( String clientId, String language, DocumentLink link ) {
        return clientId + "/" + language + "/" + link;
    }

}
