// Stand-in for the host framework (com.infodesire.v20): an after-start action on the document the workflow was started for.
package com.infodesire.v20.workflow.base;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.workflow.AfterWorkflowStart;

/**
 * Keeps the application and the document, for a subclass's wasStarted to work on.
 */
public abstract class AbstractAfterWorkflowStart implements AfterWorkflowStart {


    protected Application application;
    protected Document document;


    public AbstractAfterWorkflowStart( Application application, Document document ) {
        this.application = application;
        this.document = document;
    }


    public Application getApplication() {
        return application;
    }


    public Document getDocument() {
        return document;
    }


}
