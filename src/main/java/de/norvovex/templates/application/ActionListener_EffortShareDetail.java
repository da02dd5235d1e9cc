/*
 * Handles events on EffortShareDetail lines. afterCreate seeds Employee and DefinitionDate. The
 * change handlers copy Project from the parent EffortShare and CostCenter from the linked Unit,
 * and recalculate amounts once a cost center is set. Insert and update run the parent's lock
 * check, and insert also builds relative rights when a parent exists. validityChecking adds a
 * budget-overrun check based on EffortShare.sumBudgetsExcess to the generic validator result.
 */
package de.norvovex.templates.application;

import com.infodesire.v20.action.listener.DefaultTemplateActionListener;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DocumentValidator;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.util.StringUtils;

import de.norvovex.project.EffortShare;
import de.norvovex.project.EffortShareDetail;
import de.norvovex.projectile.Projectile;

import java.awt.event.ActionEvent;

/**
 * Listener for actions on documents of the type EffortShareDetail.
 */

public class ActionListener_EffortShareDetail extends DefaultTemplateActionListener {

        public void actionPerformed(ActionEvent e) throws Exception {
		 super.actionPerformed( e );
	}


        //newDoc->.afterCreate()
        public void afterCreate(ActionEvent e,Document document) throws Exception {
                // A new line gets the same defaults as a new EffortShare: the current user, when
                // present, as Employee and the local current time as DefinitionDate.
                Application app = document.getApplication();

                Projectile projectile = (Projectile) app.getComponentOfType(Projectile.class);
                Document user = projectile.getUser();
                if ( user != null ) {
                    document.setValue("Employee", new DocumentLink(user));
                }

                document.setValue("DefinitionDate",app.getLocalTime().now());
        }


        // EffortShareDetail.onChange_EffortShare()
        public void onChange_EffortShare(ActionEvent e,Document document) throws Exception {

            Application app = document.getApplication();

            try {
                // The parent's Project is copied into the line so both carry the same project; a
                // null parent or a datastore error, which is logged, leaves Project unchanged.
                Document effortShare = document.followLink( "EffortShare", false );
                if ( effortShare != null ) {
                    document.setValue( "Project", effortShare.getValue( "Project" ) );
                }
            } catch ( DatastoreException ex ) {
                app.log( ex );
            }
        }


        // EffortShareDetail.onChange_CostCenter()
        public void onChange_CostCenter(ActionEvent e,Document document) throws Exception {

            // Amounts are recalculated only once a cost center is chosen; clearing the field
            // leaves the existing amounts as they were.
            if ( ! document.getValue( "CostCenter" ).isNull() ) {
                EffortShare.calculateAmounts( document );
            }
        }


        // EffortShareDetail.onChange_Unit()
        public void onChange_Unit(ActionEvent e,Document document) throws Exception {

            Application app = document.getApplication();

            try {
                // The Unit's cost center is copied only when the unit resolves and has a
                // CostCenter field; a lookup failure is logged and the field is left as is.
                Document unit = document.followLink( "Unit", false );
                if ( unit != null && unit.hasValue( "CostCenter" ) ) {
                    document.setValue( "CostCenter", unit.getValue( "CostCenter" ) );
                }
            } catch ( DatastoreException ex ) {
                app.log( ex );
            }
        }


        // EffortShareDetail.beforeInsert()
        public void beforeInsert(ActionEvent e,Document document) throws Exception {

            // The lock check comes first. Rights are then built only when the line has a parent
            // EffortShare, and a failed parent lookup is logged while the insert goes on without
            // new rights.
            EffortShare.checkLocked( document );

            Application app = document.getApplication();

            try {
                Document effortShare = document.followLink( "EffortShare", false );
                if ( effortShare != null ) {
                    EffortShareDetail effortShareDetail = new EffortShareDetail( document );
                    effortShareDetail.createRights(   // state not saved
                        true                    // clear relative rights first
                    );
                }
            } catch ( DatastoreException ex ) {
                app.log( ex );
            }
        }


        // EffortShareDetail.beforeUpdate()
        public void beforeUpdate(ActionEvent e,Document document) throws Exception {

            // Updates to a line are only lock-checked; its rights are not rebuilt here.
            EffortShare.checkLocked( document );
        }


        private boolean acceptChange(Document document) {
            DocumentValidity validity = null;
            if ( validity != null ) {
                document.setValidity( validity );
                return false;
            }
            return true;
        }


        // EffortShareDetail.validityChecking
        public boolean validityChecking(ActionEvent e,Document document) {

            // Starts from the generic validator result merged with the document's existing
            // validity, then adds the budget check.
            DocumentValidator v = new DocumentValidator();
            DocumentValidity validity = v.validate(document);

            Application app = document.getApplication();

            acceptChange( document );
            if ( validity == null ) {
                validity = document.getValidity();
            } else {
                validity.add( document.getValidity() );
            }

            // A negative result from sumBudgetsExcess triggers the error, and its negation,
            // printed to two decimals, is reported as the excess; for example, -150.5 is shown as
            // an overrun of 150.5.
            double exceededSum = EffortShare.sumBudgetsExcess( document );
            if ( exceededSum < 0 ) {
                if ( validity == null ) {
                   validity = new DocumentValidity(
                            document, (byte) 1, null );
                    } else {
                        validity.add( document.getValidity() );
            }
                LocalizedString message = new LocalizedString ( "Validity",
                                                                "Sum of efforts exceeds budget by $0", StringUtils.printPrecision (0.0 - exceededSum, 2));

                // The overrun is attached to Amount at level 1, with the message rendered through
                // the application.
                validity.invalidateField( "Amount", (byte) 1, message.toString( app ) );
            }

            // Any finding, whether from the validator, an earlier validity or the budget check,
            // makes the method return false.
            if ( validity != null ) {
                document.setValidity( validity );
                return false;
            }
            return true;
                }
            }
