// Stand-in for the host framework (com.infodesire.v20): decides whether a workflow configuration fits the case at hand.
package com.infodesire.v20.workflow;

/**
 * Asked by WorkflowConfigRealm.find for each configuration of the name asked; the first one it
 * accepts is taken.
 */
public interface WorkflowConfigVerifier {

    boolean verify( WorkflowConfig config );

}
