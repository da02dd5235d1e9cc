/*
 * Reacts to events on EffortShare documents by filling defaults, rebuilding relative rights and
 * checking validity. afterCreate seeds Employee, DefinitionDate and a StartTime/EndTime period
 * taken from ChartPeriod. onChange_Project and beforeInsert rebuild rights through
 * EffortShare.createRights, and insert and update first run EffortShare.checkLocked. afterUpdate
 * stamps who changed EffortState and when, recalculates and saves each detail line, then marks
 * rights as changed on the rows of an open list view and on the document itself. validityChecking
 * joins the generic validator result with checks for date order, overlap, whole months and other
 * efforts, and stores the outcome on the document.
 */
package de.norvovex.templates.application;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.action.listener.DefaultTemplateActionListener;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DocumentValidator;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewComponent;
import com.infodesire.v20.gui.editlist.EditListView;
import com.infodesire.v20.gui.view.ParentComponent;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.DateUtils;
import com.infodesire.v20.util.TimePeriod;

import de.norvovex.project.EffortShare;
import de.norvovex.projectile.Projectile;

import java.awt.event.ActionEvent;

/**
 * Listener for actions on documents of the type Template "EffortShare"
 */

public class ActionListener_EffortShare extends DefaultTemplateActionListener {

        /**
         * Passes the event unchanged to the inherited handler; no EffortShare-specific work
         * happens here.
         */
        public void actionPerformed(ActionEvent e) throws Exception {
		 super.actionPerformed( e );
	}


        //newDoc->.afterCreate()
        public void afterCreate(ActionEvent e,Document document) throws Exception {
                // Defaults for a new document are the current user as Employee, the local current
                // time as DefinitionDate, and a StartTime/EndTime pair derived from the period
                // named in ChartPeriod.
                Application app = document.getApplication();

                Projectile projectile = (Projectile) app.getComponentOfType(Projectile.class);
                Document user = projectile.getUser();
                // With no current user, Employee keeps whatever value the document already had; it
                // is not set to an empty link.
                if ( user != null ) {
                    document.setValue("Employee", new DocumentLink(user));
                }

                document.setValue("DefinitionDate",app.getLocalTime().now());

                String periodName = document.stringValue("ChartPeriod");

                // A missing ChartPeriod leaves both bounds unset; otherwise DateUtils.createPeriod
                // turns the name into a TimePeriod whose start and end are copied into StartTime
                // and EndTime.
                if(periodName != null){

                    TimePeriod period = DateUtils.createPeriod( periodName );
                    document.setValue( "StartTime", period.getStart() );
                    document.setValue( "EndTime", period.getEnd() );
                }
        }


        // Project.onChange_Project()
        public void onChange_Project(ActionEvent e,Document document) throws Exception {
                // Rebuilds rights after the Project field changes, but only when the linked
                // project can actually be loaded.
                Application app = document.getApplication();

                Document project = null;
                try {
                    // Both tests are needed because the field may be absent or present with a null
                    // value; either case leaves project null, and the rights step below is then
                    // skipped.
                    if ( document.hasValue( "Project" ) && ! document.getValue( "Project" ).isNull() ) {
                        DocumentLink link = document.getValue( "Project" ).documentLinkValue();
                        // Access control is switched off on the link before loading, so the
                        // project lookup does not depend on the user's own read rights.
                        link.setAccessControl( false );
                        project = app.getDocument( link );
                    }
                } catch ( DataNotFoundException ex ) {
                    // A link to a document that no longer exists is logged and handled the same
                    // way as having no project.
                    app.log( ex );
                } catch ( AccessException ex ) {
                    // document not granted to user: silently accept this state
            }
                // Rights are rebuilt only when a project was found and the document state is not
                // 0; in every other case the method makes no changes.
                if ( ( project != null ) && document.getState() != 0) {
                    EffortShare effortShare = new EffortShare( document );
                    effortShare.createRights(   // state not saved
                        true                    // clear relative rights first
                    );
                }
        }


        // EffortShare.beforeInsert()
        public void beforeInsert(ActionEvent e,Document document) throws Exception {

            // The lock check runs before any rights are built. On insert, rights are always
            // rebuilt, unlike onChange_Project, which requires a project and a non-zero state.
            EffortShare.checkLocked( document );

            EffortShare effortShare = new EffortShare( document );
            effortShare.createRights(   // state not saved
                true                    // clear relative rights first
            );
         }


        // EffortShare.beforeUpdate()
        public void beforeUpdate(ActionEvent e,Document document) throws Exception {

            // Updates only get the lock check here; rights are not rebuilt, and afterUpdate marks
            // them as changed instead.
            EffortShare.checkLocked( document );
        }


        // EffortShare.afterUpdate()
        public void afterUpdate(ActionEvent e,Document document) throws Exception {
            // Runs after the update is stored. It stamps the state change, pushes recalculated
            // amounts into every detail line, and then tells both the open view and the document
            // that rights have changed.
            Application app = document.getApplication();

            //Lock Information
            Document documentBeforeUpdate = document.getDocumentBeforeUpdate();
            // The stamp is applied only when a copy from before the update exists, the negated
            // compareTo between the old and new EffortState holds, and the document has both stamp
            // fields.
            if(     documentBeforeUpdate != null
                 && ! documentBeforeUpdate.getValue( "EffortState" ).compareTo( (byte) 0, document.getValue( "EffortState" ) )
                 && document.hasValue( "StateChangedBy" ) && document.hasValue( "StateChangedWhen" ) ){
                Projectile projectile = (Projectile) app.getComponentOfType(Projectile.class);
                DateTime nowTime = app.getLocalTime().now();

                Document user = projectile.getUser();
                // Without a current user, StateChangedBy keeps its old value while
                // StateChangedWhen is still refreshed to the local current time.
                if ( user != null ) document.setValue( "StateChangedBy", user.createDocumentLink());
                document.setValue( "StateChangedWhen", nowTime );
            }

            // Each line returned by getLines has its amounts recomputed by
            // EffortShare.calculateAmounts and is saved on its own; an empty collection skips the
            // loop.
            EffortShare effortShare = new EffortShare( document );
            CollectionDocument details = effortShare.getLines();
            for ( int i = 0; i < details.getDocumentCount(); i++ ) {
                Document detail = details.getDocument( i );
                EffortShare.calculateAmounts( detail );
                detail.save(
                    true,       // rightsChanged
                    false       // saveUpdated
                );
            }

            // Re-access positions in client list views to reset view.
            View view = app.getViewManager().getViewForDocument(
                document.createDocumentLink() );
            // The flag stops the row refresh when the view has no EffortShareDetails component,
            // its subview is not an EditListView, or the list holds no rows.
            boolean skipPositions = false;
            // Only a view already open for this document is touched; with no such view, only the
            // document itself is marked at the end.
            if ( view != null ) {
                ViewComponent c = view.get("EffortShareDetails");
                if ( c == null ) {
                    skipPositions = true;
                } else if ( c instanceof ParentComponent ) {
                    View subView = ( (ParentComponent) c ).getSubView();
                    if ( ! ( subView instanceof EditListView ) )  {
                        skipPositions = true;
                    } else {
                        EditListView listView = (EditListView) subView;
                        if ( listView.size() < 1 ) skipPositions = true;
                        if ( ! skipPositions ) {
                            for ( int i = 0; i < listView.size(); i++ ) {
                                // A row that fails to load or is not readable is logged, and the
                                // loop goes on, so one bad line does not stop the others from
                                // refreshing.
                                try {
                                    Document line =
                                        ( (EditListView) subView ).getDocument(
                                            i );
                                    line.rightsChanged();
                                } catch ( DatastoreException ex ) {
                                    app.log( ex );
                                } catch ( AccessException ex ) {
                                    app.log( ex );
                                }
                            }
                        }
                    }
                }
            }
            // The document itself is marked as having changed rights in every case, whatever
            // happened with the view.
            document.rightsChanged();
        }


        private boolean acceptChange(Document document) {
            DocumentValidity validity = null;
            if ( validity != null ) {
                document.setValidity( validity );
                return false;
            }
            return true;
        }


        // EffortShare.validityChecking
        public boolean validityChecking(ActionEvent e,Document document) {

            // Collects all findings in one DocumentValidity. It returns false after storing it on
            // the document if anything was found, and true otherwise.
            DocumentValidator v = new DocumentValidator();
            DocumentValidity validity = v.validate(document);

            Application app = document.getApplication();

            acceptChange( document );
            // If the validator found nothing, the document's existing validity, which may be null,
            // becomes the starting point; otherwise the existing validity is added to the
            // validator's result.
            if ( validity == null ) {
                validity = document.getValidity();
            } else {
                validity.add( document.getValidity() );
            }

            // Each bound is copied into a new DateTime only when it is set; if either one is
            // missing, the order and overlap checks are skipped entirely.
            DateTime startTime = null;
            if ( ! document.getValue( "StartTime" ).isNull()) {
                startTime = new DateTime( document.getValue( "StartTime" ).dateTimeValue() );
            }
            DateTime endTime = null;
            if ( ! document.getValue( "EndTime" ).isNull()) {
                endTime = new DateTime( document.getValue( "EndTime" ).dateTimeValue() );
            }

            if(startTime != null && endTime != null){
                // Are the end date and the begin date in the correct order?

                if(startTime.compare(endTime) > 0){
                    // The running validity is reused if one exists; otherwise a new one is started
                    // at level 2, and EndTime is marked when the start lies after the end.
                    if ( validity == null ) {
                        validity = new DocumentValidity(
                            document, (byte) 2, null );
                    } else {
                        validity.add( document.getValidity() );
                    }
                    validity.invalidateField(
                        "EndTime", (byte) 2,
                        "Dates of begin and end of effort share in wrong order" );
                }

                // Is there already an overlapping effortShare?
                Document[] overlapEffortShares = EffortShare.checkForOverlap(document);

                // Only the first entry returned by checkForOverlap is examined, and a null entry
                // raises no error.
                Document overlapEffortShare = overlapEffortShares[0];
                if(overlapEffortShare != null){
                    if ( validity == null ) {
                        validity = new DocumentValidity(
                            document, (byte) 1, null );
                    } else {
                        validity.add( document.getValidity() );
                    }
                    // The $0 placeholder in the message is filled with the display name of the
                    // overlapping document.
                    LocalizedString message = new LocalizedString( "Error",
                            "The time span of this effort share overlaps partially with another document previously created: '$0'",
                            overlapEffortShare.getDisplayName() );
                    validity.invalidateField(
                        "StartTime", (byte) 2, message);
                }
            }

            // Does the periode span one complete month

            boolean check = EffortShare.checkDates(document);
                
            // The whole-month check runs even when dates are missing; a false result from
            // checkDates marks EndTime at level 2.
            if(!check){
                if ( validity == null ) {
                   validity = new DocumentValidity(
                            document, (byte) 2, null );
                   } else {
                    validity.add( document.getValidity() );
                    }
                validity.invalidateField(
                            "EndTime", (byte) 2,
                            "Only a complete month can be selected as effort "+ 
                            "interval" );
                    }

            // Are there other efforts in the project already?

            ValueList values = EffortShare.otherEfforts(document);

            // Each link from otherEfforts adds an italic HTML line, so two entries with captions A
            // and B give "<br><i>A</i><br><i>B</i>", which fills $0. The message is rendered
            // through toString(app) before it is attached to Project at level 1.
            if(values.size()>0){
                if ( validity == null ) {
                   validity = new DocumentValidity(
                            document, (byte) 1, null );
                } else {
                    validity.add( document.getValidity() );
                }

                String list = "";
                for ( int l = 0; l < values.size(); l++ ) {
                    list +=  "<br><i>"
                        + app.getCaption( values.get( l ).documentLinkValue(), false)
                        + "</i>";
                }

                LocalizedString message = new LocalizedString ( "Validity",
                        "There are already other effort documents in the project hierarchy: $0", list );

                validity.invalidateField( "Project", (byte) 1, message.toString( app ) );
            }

            // Any finding, including the level-1 ones raised for overlap or other efforts, makes
            // the method store the validity and return false.
            if ( validity != null ) {
               document.setValidity( validity );
               return false;
            }
            return true;
        }

}
