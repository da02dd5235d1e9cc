// Stand-in for the host framework (com.infodesire.v20): one column of a list (grid) field.
package com.infodesire.v20.gui.cgi.list;

import com.infodesire.v20.document.ValueFormat;
import com.infodesire.v20.document.format.ValueBasedFormats;
import com.infodesire.v20.gui.Align;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.util.SortOrder;

public class ListColumn {

	private final String name;
	private final LocalizedString caption;
	private final SortOrder sortOrder;
	private final ValueFormat valueFormat;
	private final ValueBasedFormats formats;
	private final ColumnType type;
	private final String width;
	private final boolean showSum;
	private final EditorType editorType;
	private final String toolTip;
	private Align align = Align.Left;
	private boolean serverSide;
	private boolean enabled = true;

	public ListColumn( String name, LocalizedString caption, SortOrder sortOrder, ValueFormat valueFormat,
			ValueBasedFormats formats, ColumnType type, String width, boolean showSum, EditorType editorType,
			String toolTip ) {
		this.name = name;
		this.caption = caption;
		this.sortOrder = sortOrder;
		this.valueFormat = valueFormat;
		this.formats = formats;
		this.type = type;
		this.width = width;
		this.showSum = showSum;
		this.editorType = editorType;
		this.toolTip = toolTip;
	}

	public String getName() {
		return name;
	}

	public LocalizedString getCaption() {
		return caption;
	}

	public SortOrder getSortOrder() {
		return sortOrder;
	}

	public ValueFormat getValueFormat() {
		return valueFormat;
	}

	public ValueBasedFormats getFormats() {
		return formats;
	}

	public ColumnType getType() {
		return type;
	}

	public String getWidth() {
		return width;
	}

	public boolean getShowSum() {
		return showSum;
	}

	public EditorType getEditorType() {
		return editorType;
	}

	public String getToolTip() {
		return toolTip;
	}

	public void setAlign( Align align ) {
		this.align = align;
	}

	public Align getAlign() {
		return align;
	}

	/**
	 * True if sorting and sums are computed on the server.
	 */
	public void setServerSide( boolean serverSide ) {
		this.serverSide = serverSide;
	}

	public boolean getServerSide() {
		return serverSide;
	}

	public void setEnabled( boolean enabled ) {
		this.enabled = enabled;
	}

	public boolean getEnabled() {
		return enabled;
	}
}
