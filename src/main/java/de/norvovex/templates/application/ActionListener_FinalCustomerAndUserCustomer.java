/*
 * Before a document is inserted or updated, both hooks rebuild its rights through
 * DirectProjectDependant.createRights(true).
 */
package de.norvovex.templates.application;

import com.infodesire.v20.action.listener.DefaultTemplateActionListener;
import com.infodesire.v20.document.Document;

import de.norvovex.project.DirectProjectDependant;

import java.awt.event.ActionEvent;

public class ActionListener_FinalCustomerAndUserCustomer extends DefaultTemplateActionListener {
	
	/**
	 * Update and insert run the same call.
	 */
	public void beforeUpdate( ActionEvent actionEvent, Document document ) throws Exception {
		new DirectProjectDependant( document ).createRights( true );
	}
	
	public void beforeInsert( ActionEvent actionEvent, Document document ) throws Exception {
		new DirectProjectDependant( document ).createRights( true );
	}
	
}
