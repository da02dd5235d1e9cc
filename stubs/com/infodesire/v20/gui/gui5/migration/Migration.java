// Stand-in for the host framework (com.infodesire.v20): the gui5 start page's helpers for creating documents.
package com.infodesire.v20.gui.gui5.migration;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.gui.View;

public class Migration {

	/**
	 * Creates a new document of the type chosen in the view's "Category" field and shows it. With
	 * no type chosen the user is asked to select one. A type without template is an
	 * ApplicationException.
	 */
	public static void createDocument( View view ) throws ApplicationException {
		Application application = view.getApplication();
		Document data = view.getDocument();
		String type = null;
		if ( data.hasValue( "Category" ) && !data.getValue( "Category" ).isNull() ) {
			type = data.stringValue( "Category" );
		}
		if ( type == null || type.length() == 0 ) {
			view.showMessage( application.getCaption( "Application", "Please select" ) );
			return;
		}
		Document document = application.create( type );
		application.showDocument( document );
	}
}
