// Stand-in for the host framework (com.infodesire.v20): the configuration of one workflow, read from its config document.
package com.infodesire.v20.workflow;

import com.infodesire.v20.document.Document;

/**
 * A workflow configuration: its name (field "Name") and the document it is kept in, whose other
 * fields a verifier may read.
 */
public class WorkflowConfig {


    private Document document;


    public WorkflowConfig( Document document ) {
        this.document = document;
    }


    public String getName() {
        return document.stringValue( "Name" );
    }


    public Document getDocument() {
        return document;
    }


    @Override
    public String toString() {
        return getName();
    }


}
