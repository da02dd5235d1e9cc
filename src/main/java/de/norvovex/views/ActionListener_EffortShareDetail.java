/*
 * When a unit is confirmed, the document's cost center is taken from the linked Unit document if
 * that document exists and has a CostCenter value; a datastore error while following the link is
 * logged, not thrown.
 */
package de.norvovex.views;

import com.infodesire.v20.action.listener.DefaultTemplateActionListener;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.gui.View;

import java.awt.event.ActionEvent;

public class ActionListener_EffortShareDetail extends DefaultTemplateActionListener {
	
	public void onConfirm_Unit (ActionEvent e, View view) throws Exception {
		
		Document d = view.getDocument();
		final Application application = d.getApplication();	
		
		try{
			Document u = d.followLink("Unit", false);

			if (u != null){
				if (u.hasValue("CostCenter"))d.setValue("CostCenter", u.getValue("CostCenter"));
			}
		} catch (DatastoreException dse) {
			application.log(dse);
		}
	}
}
