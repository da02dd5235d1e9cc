// Stand-in for the host framework (com.infodesire.v20): a component whose caption may be translated.
package com.infodesire.v20.gui.view;

public interface LocalizeableComponent {

	/**
	 * False shows the caption as given, without translating it.
	 */
	public void setAutoTranslate( boolean autoTranslate );
}
