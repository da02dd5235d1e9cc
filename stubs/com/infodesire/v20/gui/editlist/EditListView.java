// Stand-in for the host framework (com.infodesire.v20): the editable list of the documents of a collection field, shown inside a document's view.
package com.infodesire.v20.gui.editlist;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.View;

/**
 * Lists the documents linked in the collection field of the parent view's document.
 */
public class EditListView extends View {

	private final View parent;
	private final String field;

	public EditListView( Application application, View parent, String field ) {
		super( application );
		this.parent = parent;
		this.field = field;
		setCaption( field );
	}

	public String getField() {
		return field;
	}

	private ValueList list() {
		Document document = parent.getDocument();
		if ( document == null || !document.hasValue( field ) || document.getValue( field ).isNull() ) {
			return null;
		}
		return document.collectionValue( field );
	}

	/**
	 * The number of documents in the list.
	 */
	public int size() {
		ValueList list = list();
		return list == null ? 0 : list.size();
	}

	/**
	 * The i-th document of the list.
	 */
	public Document getDocument( int i ) throws DatastoreException, AccessException {
		return application.getDocument( list().get( i ).documentLinkValue() );
	}

	@Override
	public String toText() {
		StringBuilder sb = new StringBuilder( "EditList " + field + " (" + size() + ")" );
		for ( int i = 0; i < size(); i++ ) {
			sb.append( "\n  " ).append( list().get( i ) );
		}
		return sb.toString();
	}
}
