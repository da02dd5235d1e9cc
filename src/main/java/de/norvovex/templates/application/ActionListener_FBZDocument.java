/*
 * Gives FBZDocument documents only the generic checks. validityChecking merges the
 * DocumentValidator result with the validity the document already holds, stores any result and
 * returns false, and otherwise returns true; actionPerformed passes events on to the inherited
 * handler.
 */
package de.norvovex.templates.application;

import com.infodesire.v20.action.listener.DefaultTemplateActionListener;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentValidator;
import com.infodesire.v20.document.DocumentValidity;

import java.awt.event.ActionEvent;

/**
 * Listener for actions on documents of the type FBZDocument
 */

public class ActionListener_FBZDocument extends DefaultTemplateActionListener {

        public void actionPerformed(ActionEvent e) throws Exception {
		 super.actionPerformed( e );
	}


        private boolean acceptChange(Document document) {
            DocumentValidity validity = null;
            if ( validity != null ) {
                document.setValidity( validity );
                return false;
            }
            return true;
                }

        // FBZ.validityChecking
        public boolean validityChecking(ActionEvent e,Document document) {

            // Either a validator finding or a validity left on the document from earlier makes the
            // method return false.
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
