// Stand-in for the host framework (com.infodesire.v20): a component of a view (label, button, field, ...) with its name, kind and place.
package com.infodesire.v20.gui;

import java.awt.Color;

/**
 * One component of a view. The kind is the host's component code: 1 label, 2 button, 3 field,
 * 4 sub view, 6 tabs, 11 container, 12 table, 13 space, 14 html. A field shows the value of the
 * view document's value with the same name.
 */
public class ViewComponent {

	protected View view;
	protected byte kind;
	protected String name;
	protected Geometry geometry;
	protected String tab;
	protected Object backgroundColor;
	protected String width;
	protected boolean enabled = true;
	protected boolean visible = true;
	protected boolean listMode;

	public ViewComponent( View view, byte kind, String name, Geometry geometry, String tab ) {
		this.view = view;
		this.kind = kind;
		this.name = name;
		this.geometry = geometry;
		this.tab = tab;
	}

	public View getView() {
		return view;
	}

	public byte getKind() {
		return kind;
	}

	/**
	 * The kind as a word, as the text form of a view shows it.
	 */
	public String getKindName() {
		switch ( kind ) {
			case 1 : return "label";
			case 2 : return "button";
			case 3 : return "field";
			case 4 : return "subview";
			case 6 : return "tabs";
			case 11 : return "container";
			case 12 : return "table";
			case 13 : return "space";
			case 14 : return "html";
			default : return "component" + kind;
		}
	}

	public String getName() {
		return name;
	}

	public Geometry getGeometry() {
		return geometry;
	}

	public String getTab() {
		return tab;
	}

	public void setBackgroundColor( Color color ) {
		this.backgroundColor = color;
	}

	public void setBackgroundColor( int rgb ) {
		this.backgroundColor = new Color( rgb );
	}

	public Object getBackgroundColor() {
		return backgroundColor;
	}

	public void setWidth( String width ) {
		this.width = width;
	}

	public String getWidth() {
		return width;
	}

	public void setEnabled( boolean enabled ) {
		this.enabled = enabled;
	}

	public boolean getEnabled() {
		return enabled;
	}

	public void setVisible( boolean visible ) {
		this.visible = visible;
	}

	public boolean getVisible() {
		return visible;
	}

	/**
	 * In list mode a field shows its value as an entry of its list of choices.
	 */
	public void setListMode( boolean listMode ) {
		this.listMode = listMode;
	}

	public boolean getListMode() {
		return listMode;
	}

	/**
	 * The caption shown on the component; null for components without one.
	 */
	public String getCaption() {
		return null;
	}

	/**
	 * The value shown by the component as text; null for components without one.
	 */
	public String getValueText() {
		return null;
	}

	/**
	 * The action command sent when the component is pressed; null if it has none.
	 */
	public String getActionCommand() {
		return null;
	}

	/**
	 * One line: name, kind, value, caption (and command, tab and place where set).
	 */
	public String toText() {
		StringBuilder sb = new StringBuilder();
		sb.append( name ).append( " [" ).append( getKindName() ).append( "]" );
		String value = getValueText();
		if ( value != null ) {
			sb.append( " value=" ).append( value );
		}
		String caption = getCaption();
		if ( caption != null ) {
			sb.append( " caption=" ).append( caption );
		}
		String command = getActionCommand();
		if ( command != null ) {
			sb.append( " command=" ).append( command );
		}
		if ( !enabled ) {
			sb.append( " disabled" );
		}
		if ( tab != null ) {
			sb.append( " tab=" ).append( tab );
		}
		if ( geometry != null ) {
			sb.append( " at " ).append( geometry );
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		return toText();
	}
}
