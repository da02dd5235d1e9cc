/*
 * Before a job planning is inserted or updated with a linked job, rights are created through
 * JobPlanning with false. A missing record is ignored, and other datastore errors go to the
 * application's exception handling. All other events, and plannings without a Job link, do
 * nothing.
 */
package de.norvovex.templates.application;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;

import de.norvovex.project.JobPlanning;

import java.awt.event.ActionEvent;

public class ActionListener_JobPlanning implements ExtendedActionListener {


    public ActionListener_JobPlanning() {
        super();
    }


    @Override
    public void actionPerformed( ActionEvent e ) throws Exception {
        Document jobPlanning = (Document) e.getSource();
        Application application = jobPlanning.getApplication();
        // Both save events share one path, so rights are recreated on every insert and update that
        // has a Job link.
        if ( ( e.getActionCommand().equals( "BeforeInsert" )
                || e.getActionCommand().equals( "BeforeUpdate" ) )
                && jobPlanning.getValue( "Job" ).documentLinkValue() != null ) {
            try {
                JobPlanning ist = new JobPlanning( jobPlanning );
                ist.createRights( false );
            }
            catch ( DataNotFoundException e1 ) {
            }
            catch ( DatastoreException e2 ) {
                application.handleException( e2 );
            }
        }
    }

}
