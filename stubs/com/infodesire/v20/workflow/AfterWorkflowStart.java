// Stand-in for the host framework (com.infodesire.v20): what is done once a workflow has been started.
package com.infodesire.v20.workflow;

import com.infodesire.v20.workflow.base.NoActionsAfterWorkflowStart;

/**
 * Called by WorkflowStarting after the workflow was started.
 */
public interface AfterWorkflowStart {

    /**
     * Does nothing after the start.
     */
    AfterWorkflowStart NO_ACTION = new NoActionsAfterWorkflowStart();


    void wasStarted();

}
