// Stand-in for the host framework (com.infodesire.v20): the tabs of a view; components placed with a tab's name sit on that tab.
package com.infodesire.v20.gui.tabs;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.VisualConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the tabs (name and caption) in order and which one is selected.
 */
public class Tabs {

	private final Document document;
	private final AllTab allTab;
	private final View view;
	private final VisualConfig visualConfig;
	private final List<String> names = new ArrayList<String>();
	private final List<String> captions = new ArrayList<String>();
	private int selected = 0;

	public Tabs( Document document, AllTab allTab, View view, VisualConfig visualConfig ) {
		this.document = document;
		this.allTab = allTab;
		this.view = view;
		this.visualConfig = visualConfig;
	}

	public void addTab( String name, String caption ) {
		names.add( name );
		captions.add( caption );
	}

	public int getTabCount() {
		return names.size();
	}

	public String getTabName( int i ) {
		return names.get( i );
	}

	public String getTabCaption( int i ) {
		return captions.get( i );
	}

	/**
	 * Selects tab i; an index outside the tabs is ignored.
	 */
	public void select( int i ) {
		if ( i >= 0 && i < names.size() ) {
			selected = i;
		}
	}

	public int getSelectedTabIndex() {
		return selected;
	}

	public String getSelectedTabName() {
		return names.isEmpty() ? null : names.get( selected );
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for ( int i = 0; i < names.size(); i++ ) {
			sb.append( i == selected ? "[*" : "[" ).append( captions.get( i ) ).append( "]" );
		}
		return sb.toString();
	}
}
