// Stand-in for the host framework (com.infodesire.v20): an input field of a view, bound to the document value of the same name.
package com.infodesire.v20.gui.view;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.gui.Geometry;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewComponent;
import com.infodesire.v20.gui.cgi.list.ColumnConfig;
import com.infodesire.v20.gui.layouts.ListConfig;

public class FieldComponent extends ViewComponent {

	protected int textColumns = -1;
	protected String collection;
	protected String query;
	protected boolean showFind = true;
	protected boolean alwaysExpanded;
	protected boolean forceGui3;
	protected ListConfig listConfig;
	protected ColumnConfig columnConfig;

	public FieldComponent( View view, byte kind, String name, Geometry geometry, String tab ) {
		super( view, kind, name, geometry, tab );
	}

	public void setTextColumns( int textColumns ) {
		this.textColumns = textColumns;
	}

	public int getTextColumns() {
		return textColumns;
	}

	/**
	 * Names the collection whose entries the field offers as choices.
	 */
	public void setCollection( String collection ) {
		this.collection = collection;
	}

	public String getCollection() {
		return collection;
	}

	/**
	 * The query the field's choices come from; null for none.
	 */
	public void setQuery( String query ) {
		this.query = query;
	}

	public String getQuery() {
		return query;
	}

	public void setShowFind( boolean showFind ) {
		this.showFind = showFind;
	}

	public boolean getShowFind() {
		return showFind;
	}

	/**
	 * A date field shows its calendar open.
	 */
	public void setAlwaysExpanded( boolean alwaysExpanded ) {
		this.alwaysExpanded = alwaysExpanded;
	}

	public boolean getAlwaysExpanded() {
		return alwaysExpanded;
	}

	/**
	 * The field is drawn by the older (gui3) front end's editor.
	 */
	public void setForceGui3( boolean forceGui3 ) {
		this.forceGui3 = forceGui3;
	}

	public boolean getForceGui3() {
		return forceGui3;
	}

	public void setListConfig( ListConfig listConfig ) {
		this.listConfig = listConfig;
	}

	public ListConfig getListConfig() {
		return listConfig;
	}

	public void setColumnConfig( ColumnConfig columnConfig ) {
		this.columnConfig = columnConfig;
	}

	public ColumnConfig getColumnConfig() {
		return columnConfig;
	}

	/**
	 * The value of the view document under the field's name.
	 */
	public Value getValue() {
		Document document = view.getDocument();
		if ( document == null || !document.hasValue( name ) ) {
			return null;
		}
		return document.getValue( name );
	}

	/** As any component, with the collection the field offers, if set. */
	@Override
	public String toText() {
		String collection = getCollection();
		return collection == null ? super.toText() : super.toText() + " collection=" + collection;
	}

	@Override
	public String getValueText() {
		Value value = getValue();
		if ( value == null ) {
			return "(none)";
		}
		if ( value.isNull() ) {
			return "";
		}
		return value.stringValue();
	}
}
