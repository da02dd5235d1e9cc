/*
 * Dispatches EmployeeCustomerMapping events by their action command. ValidityChecking runs valid,
 * which merges the generic validator result with the document's existing validity and stores any
 * finding; AcceptChange calls acceptChange; AfterCreate and all other commands do nothing.
 */
package de.norvovex.templates.application;

import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentValidator;
import com.infodesire.v20.document.DocumentValidity;

import java.awt.event.ActionEvent;

/**
 * Listener for actions on documents of the type "EmployeeCustomerMapping".
 */

public class ActionListener_EmployeeCustomerMapping implements ExtendedActionListener {

	
	public void actionPerformed(ActionEvent e) throws Exception {
		
		// The event source is cast to Document, so a source of any other type ends in a
		// ClassCastException.
		Document document = (Document) e.getSource();
		
		
		if ( !e.getActionCommand().equals( "AfterCreate" ) ) {
			
			// Validity checking
			if ( e.getActionCommand().equals( "ValidityChecking" ) ) {
				
				valid( document );
			}
			// Yes, accept changes
			else
			if ( e.getActionCommand().equals( "AcceptChange" ) ) {
				
				acceptChange( document );
				
			}
			
		}
		
	}
	 			
	/**
	 * Stores the merged validity and returns false whenever the validator or the document reports
	 * anything; actionPerformed does not use the returned value.
	 */
	protected boolean valid( Document document ) {
		
		DocumentValidator v = new DocumentValidator();
		DocumentValidity validity = v.validate( document );
		
		acceptChange( document );
		if ( validity == null ) {
			validity = document.getValidity();
		} else {
				validity.add( document.getValidity() );
		}
		
		if( validity != null ) {
			
			document.setValidity( validity );
			return false;
		}
		
		return true;
	}
	
	protected boolean acceptChange( Document document ) {
		
		DocumentValidity validity = null;
		
		if ( validity != null ) {
			document.setValidity( validity );
			return false;
		}
		
		return true;
	}
}
