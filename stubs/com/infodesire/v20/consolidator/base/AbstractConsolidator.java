// Stand-in for the host framework (com.infodesire.v20): base of a consolidator, running a result over the documents of its run.
package com.infodesire.v20.consolidator.base;

import com.infodesire.v20.consolidator.Run;
import com.infodesire.v20.document.Document;

/**
 * A subclass names its key and run and creates the empty result; consolidate feeds every
 * document of the run to a new result in the run's order and finishes it.
 */
public abstract class AbstractConsolidator {


    private AbstractResult result;
    private boolean accessControl = false;


    /**
     * The key that identifies the consolidator and its result.
     */
    public abstract String getKey();


    public abstract Run getRun();


    protected abstract AbstractResult createResult();


    public void setAccessControl( boolean accessControl ) {
        this.accessControl = accessControl;
    }


    /**
     * Runs a new result over the documents of the run and keeps it.
     */
    public synchronized AbstractResult consolidate() {
        AbstractResult newResult = createResult();
        for ( Document document : getRun().getDocuments() ) {
            if ( !newResult.iterate( document, accessControl ) ) {
                break;
            }
        }
        newResult.finish();
        result = newResult;
        return newResult;
    }


    /**
     * The kept result, consolidated first if there is none yet.
     */
    public synchronized AbstractResult getResult() {
        if ( result == null ) {
            consolidate();
        }
        return result;
    }


    /**
     * Drops the kept result, so the next getResult consolidates again.
     */
    public synchronized void invalidate() {
        result = null;
    }


}
