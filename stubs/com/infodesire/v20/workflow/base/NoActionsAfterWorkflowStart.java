// Stand-in for the host framework (com.infodesire.v20): the after-start action that does nothing.
package com.infodesire.v20.workflow.base;

import com.infodesire.v20.workflow.AfterWorkflowStart;

public class NoActionsAfterWorkflowStart implements AfterWorkflowStart {


    public NoActionsAfterWorkflowStart() {
    }


    /**
     * Nothing is to be done after the start.
     */
    public void wasStarted() {
    }


}
