// Stand-in for the host framework (com.infodesire.v20): the row documents of a grid field of a gui5 view.
package com.infodesire.v20.gui;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.gui5.Gui5Ref;
import com.infodesire.v20.gui.gui5.views.NewDocumentLink;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the row documents of the grid field, in order; getList gives them as links for the
 * field's value.
 */
public class Rows implements Iterable<Document> {

	private final Gui5Ref ref;
	private final String field;
	private final boolean gui5;
	private final List<Document> rows = new ArrayList<Document>();

	public Rows( Gui5Ref ref, String field, boolean gui5 ) {
		this.ref = ref;
		this.field = field;
		this.gui5 = gui5;
	}

	public void addRow( Document row ) {
		rows.add( row );
	}

	public void clear() {
		rows.clear();
	}

	public int size() {
		return rows.size();
	}

	public Document get( int i ) {
		return rows.get( i );
	}

	public Iterator<Document> iterator() {
		return rows.iterator();
	}

	/**
	 * One link per row, by row index.
	 */
	public ValueList getList() {
		ValueList list = new ValueList();
		for ( int i = 0; i < rows.size(); i++ ) {
			list.add( new NewDocumentLink( field, i, ref, rows.get( i ) ) );
		}
		return list;
	}

	public boolean isGui5() {
		return gui5;
	}
}
