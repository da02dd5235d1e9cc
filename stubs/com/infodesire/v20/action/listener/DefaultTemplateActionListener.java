// Stand-in for the host framework (com.infodesire.v20): the default listener of a document template; routes each lifecycle command to the method named after it.
package com.infodesire.v20.action.listener;

import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentValidator;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.util.ActionListenerHelper;

import java.awt.event.ActionEvent;

/**
 * The host sends a document's lifecycle commands with the document as source: AfterCreate calls
 * afterCreate(e, document), BeforeInsert beforeInsert(..), OnChange_Project onChange_Project(..),
 * ValidityChecking validityChecking(..), and so on. Commands from a view (source View) reach
 * methods taking a View, for example onConfirm_Unit(e, view).
 */
public class DefaultTemplateActionListener implements ExtendedActionListener {

	private Object lastResult;

	public void actionPerformed( ActionEvent e ) throws Exception {
		lastResult = ActionListenerHelper.invoke( this, e );
	}

	/**
	 * What the last handled command returned (the result of validityChecking for
	 * ValidityChecking), or null.
	 */
	public Object getLastResult() {
		return lastResult;
	}

	/**
	 * The template's validator result merged with the document's own validity; stored in the
	 * document, and false if there is any.
	 */
	public boolean validityChecking( ActionEvent e, Document document ) {
		DocumentValidity v = new DocumentValidator().validate( document );
		if ( v == null ) {
			v = document.getValidity();
		} else {
			v.add( document.getValidity() );
		}
		if ( v != null ) {
			document.setValidity( v );
			return false;
		}
		return true;
	}
}
