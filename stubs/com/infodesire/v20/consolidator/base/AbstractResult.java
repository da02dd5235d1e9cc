// Stand-in for the host framework (com.infodesire.v20): base of a consolidation result, fed one document at a time.
package com.infodesire.v20.consolidator.base;

import com.infodesire.v20.document.Document;

/**
 * The consolidator hands each document of its run to iterate, then calls finish once.
 */
public abstract class AbstractResult {


    private boolean finished = false;


    /**
     * Takes one document into the result.
     *
     * @return false to end the run early
     */
    public abstract boolean iterate( Document document, boolean accessControl );


    /**
     * Called after the last document. Subclasses that override it call super.finish().
     */
    public void finish() {
        finished = true;
    }


    public boolean isFinished() {
        return finished;
    }


}
