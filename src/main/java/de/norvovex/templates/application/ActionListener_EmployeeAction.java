/*
 * Handles EmployeeAction documents. afterCreate records the current user as Arranger, stamps
 * DefinitionDate with the local current time and starts Finished as false. validityChecking relies
 * only on the generic DocumentValidator, merged with whatever validity the document already holds.
 */
package de.norvovex.templates.application;

import com.infodesire.v20.action.listener.DefaultTemplateActionListener;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DocumentValidator;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.document.Value;

import de.norvovex.projectile.Projectile;

import java.awt.event.ActionEvent;

/**
 * Listener for actions on documents of the type Template "EmployeeAction".
 */

public class ActionListener_EmployeeAction extends DefaultTemplateActionListener {

        /**
         * Called when an action happens to a document of the type "EmployeeAction".
         *
         * @param e The action event of the document (
         *          "ValidityChecking", "AcceptChange", "BeforeInsert", ...)
         */
        public void actionPerformed(ActionEvent e) throws Exception {
         super.actionPerformed( e );
        }


        //newDoc->.afterCreate()
        public void afterCreate(ActionEvent e,Document document) throws Exception {
                Application app = document.getApplication();

                Projectile projectile = (Projectile) app.getComponentOfType(Projectile.class);
                Document user = projectile.getUser();
                // When no user is logged in, Arranger is left as it was.
                if ( user != null ) {
                    document.setValue("Arranger", new DocumentLink(user));
                }

                document.setValue("DefinitionDate",app.getLocalTime().now());
                // Finished starts as an explicit false value instead of staying empty.
                document.setValue("Finished", new Value( false ));

        }


        private boolean acceptChange(Document document) {
            DocumentValidity validity = null;
            if ( validity != null ) {
                document.setValidity( validity );
                return false;
            }
            return true;
        }


        // EmployeeAction.validityChecking
        public boolean validityChecking(
                ActionEvent e,Document document) {

            // The validator's findings and the document's existing validity are combined; if
            // either is present, it is stored and false is returned, so a validity left from an
            // earlier check also blocks acceptance.
            DocumentValidator v = new DocumentValidator();
            DocumentValidity validity = v.validate(document);

            acceptChange( document );
            if ( validity == null ) {
                validity = document.getValidity();
            } else {
                validity.add( document.getValidity() );
            }

            if ( validity != null ) {
               document.setValidity( validity );
               return false;
            }
            return true;
            }
}
