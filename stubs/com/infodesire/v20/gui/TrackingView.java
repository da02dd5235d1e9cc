// Stand-in for the host framework (com.infodesire.v20): a view that runs a tracking screen built from a configuration object.
package com.infodesire.v20.gui;

import com.infodesire.v20.application.Application;

/**
 * A view for time tracking whose content comes from a configuration (for example the compact
 * time tracker's configuration). The configuration is kept and named in the text form.
 */
public class TrackingView extends View {

	private Object config;

	public TrackingView( Application application, Object config ) {
		super( application );
		this.config = config;
		setCaption( config == null ? "Tracking" : config.getClass().getSimpleName() );
	}

	public Object getConfig() {
		return config;
	}
}
