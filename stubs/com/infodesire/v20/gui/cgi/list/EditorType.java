// Stand-in for the host framework (com.infodesire.v20): the editor a list column uses for its cells.
package com.infodesire.v20.gui.cgi.list;

import com.infodesire.v20.document.template.DocumentField;

/**
 * The editor of a column, chosen from the field it edits.
 */
public class EditorType {

	private final String fieldName;
	private final boolean gui5;

	private EditorType( String fieldName, boolean gui5 ) {
		this.fieldName = fieldName;
		this.gui5 = gui5;
	}

	public static EditorType forField( DocumentField field, boolean gui5 ) {
		return new EditorType( field.getName(), gui5 );
	}

	public String getFieldName() {
		return fieldName;
	}

	public boolean isGui5() {
		return gui5;
	}
}
