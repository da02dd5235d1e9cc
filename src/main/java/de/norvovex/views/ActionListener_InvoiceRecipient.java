/*
 * Reloads the customer contacts into the invoice-recipient view and redisplays it after view
 * creation, a customer confirmation or a toolbar action.
 */
package de.norvovex.views;

import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.gui.View;

import de.norvovex.project.Customer;

import java.awt.event.ActionEvent;

public class ActionListener_InvoiceRecipient
		implements ExtendedActionListener
	{

	@Override
	public void actionPerformed(ActionEvent e)
			throws Exception
		{
		View view = (View) e.getSource();
		view.getApplication();
		view.getDocument();
		
		// Only these three commands trigger the reload; all others are ignored.
		if (e.getActionCommand().equals("AfterViewCreation") || e.getActionCommand().equals("OnConfirm_Customer") || e.getActionCommand().equals("AfterToolbarAction")) {
			Customer.loadContacts(view);
			view.redisplay();
		}
	}
}
