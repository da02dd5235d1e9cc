/*
 * Receives every action from a milestone view and reads the view's application and document
 * without acting on the command.
 */
package de.norvovex.views;

import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.gui.View;

import java.awt.event.ActionEvent;

public class ActionListener_Milestone implements ExtendedActionListener {

	public void actionPerformed( ActionEvent e ) throws Exception {

		// The source is cast to View, so an event from any other source throws a
		// ClassCastException.
		View v       = (View) e.getSource();
		v.getApplication();
		v.getDocument();

	}
	
}
