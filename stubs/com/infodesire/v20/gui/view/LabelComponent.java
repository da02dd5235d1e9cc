// Stand-in for the host framework (com.infodesire.v20): a label of a view, showing a caption.
package com.infodesire.v20.gui.view;

import com.infodesire.v20.gui.Geometry;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewComponent;

public class LabelComponent extends ViewComponent implements LocalizeableComponent {

	protected String caption;
	protected int fontSize;
	protected String image;
	protected String toolTip;
	protected boolean autoTranslate = true;

	public LabelComponent( View view, byte kind, String name, Geometry geometry, String tab ) {
		super( view, kind, name, geometry, tab );
	}

	public void setCaption( String caption ) {
		this.caption = caption;
	}

	public void setFontSize( int fontSize ) {
		this.fontSize = fontSize;
	}

	public int getFontSize() {
		return fontSize;
	}

	public void setImage( String image ) {
		this.image = image;
	}

	public String getImage() {
		return image;
	}

	public void setToolTip( String toolTip ) {
		this.toolTip = toolTip;
	}

	public String getToolTip() {
		return toolTip;
	}

	public void setAutoTranslate( boolean autoTranslate ) {
		this.autoTranslate = autoTranslate;
	}

	public boolean getAutoTranslate() {
		return autoTranslate;
	}

	@Override
	public String getCaption() {
		// A button without caption shows its tooltip or image name instead.
		if ( caption == null && kind == 2 ) {
			return toolTip != null ? toolTip : image;
		}
		return caption;
	}
}
