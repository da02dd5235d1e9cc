// Stand-in for the host framework (com.infodesire.v20): the display settings of a list (grid) field.
package com.infodesire.v20.gui.layouts;

public class ListConfig {

	private boolean allowAddRow = true;
	private boolean rowsClickable;
	private boolean showCheckBox;
	private boolean startCollapsed;
	private boolean showIcon = true;
	private boolean showIndex;
	private boolean groupSummary;
	private boolean showSum;
	private boolean showPagingControls = true;
	private boolean showQuicksearch = true;
	private String groupField;
	private int height = -1;

	public void setAllowAddRow( boolean allowAddRow ) {
		this.allowAddRow = allowAddRow;
	}

	public boolean getAllowAddRow() {
		return allowAddRow;
	}

	public void setRowsClickable( boolean rowsClickable ) {
		this.rowsClickable = rowsClickable;
	}

	public boolean getRowsClickable() {
		return rowsClickable;
	}

	public void setShowCheckBox( boolean showCheckBox ) {
		this.showCheckBox = showCheckBox;
	}

	public boolean getShowCheckBox() {
		return showCheckBox;
	}

	public void setStartCollapsed( boolean startCollapsed ) {
		this.startCollapsed = startCollapsed;
	}

	public boolean getStartCollapsed() {
		return startCollapsed;
	}

	public void setShowIcon( boolean showIcon ) {
		this.showIcon = showIcon;
	}

	public boolean getShowIcon() {
		return showIcon;
	}

	public void setShowIndex( boolean showIndex ) {
		this.showIndex = showIndex;
	}

	public boolean getShowIndex() {
		return showIndex;
	}

	public void setGroupSummary( boolean groupSummary ) {
		this.groupSummary = groupSummary;
	}

	public boolean getGroupSummary() {
		return groupSummary;
	}

	public void setShowSum( boolean showSum ) {
		this.showSum = showSum;
	}

	public boolean getShowSum() {
		return showSum;
	}

	public void setShowPagingControls( boolean showPagingControls ) {
		this.showPagingControls = showPagingControls;
	}

	public boolean getShowPagingControls() {
		return showPagingControls;
	}

	public void setShowQuicksearch( boolean showQuicksearch ) {
		this.showQuicksearch = showQuicksearch;
	}

	public boolean getShowQuicksearch() {
		return showQuicksearch;
	}

	public void setGroupField( String groupField ) {
		this.groupField = groupField;
	}

	public String getGroupField() {
		return groupField;
	}

	public void setHeight( int height ) {
		this.height = height;
	}

	public int getHeight() {
		return height;
	}
}
