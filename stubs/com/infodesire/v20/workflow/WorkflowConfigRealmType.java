// Stand-in for the host framework (com.infodesire.v20): the kinds of configuration a workflow config realm holds.
package com.infodesire.v20.workflow;

public enum WorkflowConfigRealmType {

    /**
     * The configuration of a workflow, kept as a document of type "WorkflowConfig".
     */
    WORKFLOW_CONFIG( "WorkflowConfig" );


    private String documentType;


    private WorkflowConfigRealmType( String documentType ) {
        this.documentType = documentType;
    }


    public String getDocumentType() {
        return documentType;
    }

}
