// Stand-in for the host framework (com.infodesire.v20): the document describing the row of a list (grid) field: its fields in order.
package com.infodesire.v20.gui.cgi.list;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.DocumentImpl;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.template.DocumentField;

import java.util.ArrayList;
import java.util.List;

/**
 * A document whose values are the columns of a list row; getFields lists them in the order they
 * were added.
 */
public class RowDocument extends DocumentImpl {

	public RowDocument( Application application ) {
		super( application );
	}

	/**
	 * Makes the column editable or read-only (the field's "Enabled" property).
	 */
	public void setEnabled( String name, boolean enabled ) {
		setProperty( name, "Enabled", new Value( enabled ) );
	}

	/**
	 * The fields of the row, in order.
	 */
	public List<DocumentField> getFields() {
		List<DocumentField> fields = new ArrayList<DocumentField>();
		for ( int i = 0; i < size(); i++ ) {
			fields.add( getField( getName( i ) ) );
		}
		return fields;
	}
}
