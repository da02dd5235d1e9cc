/*
 * Adds nothing to Job and only passes the document on, so the factory can return a distinct type.
 */
package de.norvovex.pmkernel.document;

import com.infodesire.v20.document.Document;

import de.norvovex.pmkernel.Job;

/**
 * The Job entity as found through the document layer (e.g. by the job hierarchy consolidation).
 */
public class JobDocument extends Job {


    public JobDocument( Document document )
    {
        super( document );
    }
}
