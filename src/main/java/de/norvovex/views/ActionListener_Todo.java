package de.norvovex.views;

import com.infodesire.v20.action.listener.DefaultViewActionListener;
import com.infodesire.v20.gui.View;

import de.norvovex.project.Customer;

import java.awt.event.ActionEvent;

public class ActionListener_Todo extends DefaultViewActionListener {	

	public void onConfirm_Customer( ActionEvent actionEvent, View view ) {

		// Picking a customer reloads its contacts, and the redisplay shows them at once.
		Customer.loadContacts( view );
		view.redisplay();

	}


}
