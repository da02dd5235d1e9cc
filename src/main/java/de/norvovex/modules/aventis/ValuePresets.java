/*
 * Builds a form with one Factor and one Weight number per given header, each starting at 1. Its
 * Next Step button closes the form and then runs the callback supplied at construction. The caller
 * can then read the entered numbers back by header through getFactor and getWeigth.
 */
package de.norvovex.modules.aventis;

import com.infodesire.v20.action.Callback;
import com.infodesire.v20.action.Callbacks;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.gui.Geometry;
import com.infodesire.v20.gui.view.BorderView;

import java.util.List;

public class ValuePresets
	extends BorderView {
	private Callback continueAction;

	public ValuePresets (Application application, List<String> headers, Callback continueAction) {
		super(application);
		this.continueAction = continueAction;
		setActionListener(actionListener);
		getDocument(true);
		Geometry g = new Geometry();
		String caption;
		setComponentSpacing(2);
		caption = application.getCaption("ProjectCreator", "Value presets");
		setCaption(caption);
		addLabel(g.scale(3, 1), caption);
		// The header row starts one column in, so the Factor and Weight captions line up over the
		// field columns of the rows below.
		g = g.newLine();
		g = g.next();
		addLabel(g, application.getCaption("Document", "Factor"));
		g = g.next();
		addLabel(g, application.getCaption("Document", "Weight"));
		g = g.newLine();
		for (String header : headers) {
			addLabel(g, header);
			g = g.next();
			document.addValue("Factor_" + header, new Value(1, (byte) 2));
			document.addValue("Weight_" + header, new Value(1, (byte) 2));
			addField(g, "Factor_" + header);
			g = g.next();
			addField(g, "Weight_" + header);
			g = g.newLine();
		}
		
		g = g.next();
		addButton(g, application.getCaption("ProjectCreator", "Next Step"), null, null,
				Callbacks.format(this, new Callback() {
					@Override
					public void callback() {
						close();
						getContinueAction().callback();
					}
				})
			);
	}
	
	private Callback getContinueAction() {
		return continueAction;
	}
	
	/**
	 * Returns 1 for a header not given to the constructor, the same as an untouched field.
	 */
	public double getFactor(String parameterName) {
		String field = "Factor_" + parameterName;
		if (document.has(field)) {
			return document.doubleValue(field);
		}
		return 1;
	}
	
	public double getWeigth(String parameterName) {
		String field = "Weight_" + parameterName;
		if (document.has(field)) {
			return document.doubleValue(field);
		}
		return 1;
	}
}
