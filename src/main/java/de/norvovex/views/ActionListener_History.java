/*
 * Listener for history views that ignores every action; its history field is never assigned here.
 */
package de.norvovex.views;

import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.document.CollectionDocument;

import java.awt.event.ActionEvent;

public class ActionListener_History
implements ExtendedActionListener {

	@SuppressWarnings("unused")
	CollectionDocument history;

	@Override
	public void actionPerformed(ActionEvent e)
			throws Exception {
	}
}
