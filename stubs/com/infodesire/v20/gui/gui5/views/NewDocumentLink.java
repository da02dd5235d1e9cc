// Stand-in for the host framework (com.infodesire.v20): a link to an unsaved row document of a grid, kept by field, row index and view.
package com.infodesire.v20.gui.gui5.views;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.gui.gui5.Gui5Ref;

/**
 * A list value pointing at row index of the grid field of a view; it resolves to the row
 * document. Two such links are equal when field, index, view and document are.
 */
public class NewDocumentLink extends Value {

	private final String field;
	private final int index;
	private final Gui5Ref ref;
	private final Document row;

	public NewDocumentLink( String field, int index, Gui5Ref ref, Document row ) {
		super( new DocumentLink( row ) );
		this.field = field;
		this.index = index;
		this.ref = ref;
		this.row = row;
	}

	public String getField() {
		return field;
	}

	public int getIndex() {
		return index;
	}

	public Gui5Ref getRef() {
		return ref;
	}

	public Document getRow() {
		return row;
	}

	@Override
	public boolean equals( Object o ) {
		if ( !( o instanceof NewDocumentLink ) ) {
			return false;
		}
		NewDocumentLink other = (NewDocumentLink) o;
		return field.equals( other.field ) && index == other.index
				&& ( ref == null ? other.ref == null : ref.equals( other.ref ) ) && row == other.row;
	}

	@Override
	public int hashCode() {
		return field.hashCode() * 31 + index;
	}
}
