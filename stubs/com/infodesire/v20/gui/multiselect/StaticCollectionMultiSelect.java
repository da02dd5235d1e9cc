// Stand-in for the host framework (com.infodesire.v20): the choices of a multi-select, a fixed list of values with a caption.
package com.infodesire.v20.gui.multiselect;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.locale.LocalizedString;

public class StaticCollectionMultiSelect {

	private final LocalizedString caption;
	private final ValueList values;
	private final Application application;

	public StaticCollectionMultiSelect( LocalizedString caption, ValueList values, Application application ) {
		this.caption = caption;
		this.values = values;
		this.application = application;
	}

	public LocalizedString getCaption() {
		return caption;
	}

	/**
	 * The values offered.
	 */
	public ValueList getValues() {
		return values;
	}

	public Application getApplication() {
		return application;
	}
}
