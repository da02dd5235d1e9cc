/*
 * Registers a display caption for each document a consolidation run passes in, keyed by the
 * document's client, this result's language and a link to the document; it keeps no other state,
 * so finish has nothing to complete.
 */
package de.norvovex.pmkernel.consolidation.captions;

import com.infodesire.v20.cache.DocumentPool;
import com.infodesire.v20.consolidator.base.AbstractResult;
import com.infodesire.v20.document.Document;

public class ConsolidatedCaptionsResult extends AbstractResult {


    /**
     * Shared with subclasses, which store captions for their own kinds of links through this pool
     * and language.
     */
    protected DocumentPool documentPool;
    protected String language;


    public ConsolidatedCaptionsResult( DocumentPool documentPool, String language ) {
        this.documentPool = documentPool;
        this.language = language;
    }


    @Override
    public boolean iterate( Document document, boolean accessControl ) {
        documentPool.putCaption(
                document.getClientId(),
                language,
                document.createDocumentLink(),
                document.getDisplayName(false) );
        return true;
    }


    @Override
    public void finish() {
    }


}
