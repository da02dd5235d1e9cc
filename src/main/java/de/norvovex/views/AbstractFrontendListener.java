/*
 * Routes every action command through ActionListenerHelper.dispatch to a method of the concrete
 * subclass. It also supplies the save checks that such methods call before acting on the view's
 * document. Both checks fall back to saveFirst, which shows one dialog and returns false.
 */
package de.norvovex.views;

import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.document.ChangeState;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewDialog;
import com.infodesire.v20.util.ActionListenerHelper;

import java.awt.event.ActionEvent;
import java.io.Serializable;

/**
 * Base of the view listeners: a command is handed to the public method named after it,
 * m(ActionEvent, View) ("OnConfirm_Unit" to onConfirm_Unit, "actionEvent:NewInvoice" to
 * newInvoice), or m(ActionEvent, View, String) for "OK_Status" (oK(e, view, "Status")).
 * A command without such a method is ignored.
 */
public abstract class AbstractFrontendListener implements ExtendedActionListener, Serializable {

	private static final long serialVersionUID = 1L;

	public void actionPerformed(ActionEvent e) throws Exception {
		ActionListenerHelper.dispatch(this, e);
	}

	/**
	 * True if the view's document is stored and holds no unsaved changes; else tells the user to save
	 * first.
	 */
	public boolean checkSaved(View view) {
		Document document = view.getDocument();
		// This reads as (document present and Saved) or saveFirst, so the dialog appears only when
		// the first part is false, including when there is no document.
		return document != null && document.getChangeState() == ChangeState.Saved || saveFirst(view);
	}

	/**
	 * True if the view's document has been stored at least once (it may have unsaved changes); else
	 * tells the user to save first.
	 */
	public boolean checkNotNew(View view) {
		Document document = view.getDocument();
		// It works as checkSaved does, except that any persistent change state passes.
		return document != null && document.getChangeState().isPersistent() || saveFirst(view);
	}

	/** Tells the user to save the document first, as the host's checkSaved does; false. */
	private boolean saveFirst(View view) {
		view.showDialog(new ViewDialog((byte) 1,
				view.getApplication().getCaption("System", "Please save the Document before performing Actions with it"), null));
		return false;
	}
}
