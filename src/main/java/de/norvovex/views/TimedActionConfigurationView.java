/*
 * Builds and at once shows a view over a configuration document: one component per field of the
 * configuration, one row each, and a Save button on the next free row. The view is its own action
 * listener, so pressing Save comes back to actionPerformed. That method saves the configuration
 * and only then links it to the timed action and closes the view.
 */
package de.norvovex.views;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.view.ButtonComponent;

import java.awt.event.ActionEvent;

/**
 * Shows the configuration document of a timed action's plugin (made on creation). "Save" stores
 * it, links it as the timed action's Configuration and closes the view.
 */
public class TimedActionConfigurationView extends View implements ExtendedActionListener {

	/**
	 * Kept so the link can be written into this document once the configuration is saved.
	 */
	private final Document timedAction;

	public TimedActionConfigurationView(Document timedAction, Document configuration) {
		super(timedAction.getApplication());
		this.timedAction = timedAction;
		Application application = getApplication();
		setDocument(configuration);
		setCaption(application.getCaption("TimedAction", "Configuration") + ": " + timedAction.getDisplayName(false));
		int row = 0;
		// The row advances once per field, so three fields take rows 0 to 2 and the button lands
		// on row 3.
		for (int i = 0; i < configuration.size(); i++) {
			createViewComponent((byte) 3, configuration.getName(i), 0, row++, 1, 1);
		}
		ButtonComponent save = (ButtonComponent) createViewComponent((byte) 2, "Save", 0, row, 1, 1);
		save.setCaption(application.getCaption("Application", "Save"));
		save.setOnAction("actionEvent:Save");
		setActionListener(this);
		application.show(this);
	}

	public void actionPerformed(ActionEvent e) throws Exception {
		if (!e.getActionCommand().equals("Save")) {
			return;
		}
		// A failed save returns early, so the timed action stays unlinked and the view stays open.
		if (!getDocument().save(false, true)) {
			return;
		}
		timedAction.setValue("Configuration", getDocument().createDocumentLink());
		getApplication().close(this);
	}
}
