// Stand-in for the host framework (com.infodesire.v20): opens the standard multi-select view for a field.
package com.infodesire.v20.gui.multiselect;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.template.DocumentField;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.cgi.ServletApplication;
import com.infodesire.v20.gui.view.ButtonComponent;
import com.infodesire.v20.gui.view.LabelComponent;

import java.awt.event.ActionEvent;

public class MultiSelectUtils {

	/**
	 * Shows a selector view: one label per offered value, numbered from 1, a field "Selection"
	 * for the chosen numbers (separated by commas or blanks) and the buttons "Include" and
	 * "Cancel". Include hands the chosen values to the target (only the first one if it takes a
	 * single value) and closes the selector.
	 */
	public static View createStandardSelector( ServletApplication servletApplication, DocumentField field,
			final IncludeTarget target, View parent, final StaticCollectionMultiSelect selection ) {
		final Application application = parent.getApplication();
		final View selector = new View( application );
		selector.setCaption( View.text( application, selection.getCaption() ) );
		Document data = selector.getDocument();
		try {
			data.addValue( "Selection", new Value( (byte) 0 ), false );
		} catch ( Exception ex ) {
			// The selector's own new document holds no value of that name yet.
			application.log( ex );
		}
		ValueList values = selection.getValues();
		int row = 0;
		for ( int i = 0; i < values.size(); i++ ) {
			LabelComponent label = (LabelComponent) selector.createViewComponent( (byte) 1, "Choice_" + ( i + 1 ), 0, row++, 1, 1 );
			label.setCaption( ( i + 1 ) + ": " + values.get( i ) );
		}
		selector.createViewComponent( (byte) 3, "Selection", 0, row++, 1, 1 );
		ButtonComponent include = (ButtonComponent) selector.createViewComponent( (byte) 2, "Include", 0, row, 1, 1 );
		include.setCaption( application.getCaption( "Application", "Include" ) );
		include.setOnAction( "actionEvent:Include" );
		ButtonComponent cancel = (ButtonComponent) selector.createViewComponent( (byte) 2, "Cancel", 1, row, 1, 1 );
		cancel.setCaption( application.getCaption( "Application", "Cancel" ) );
		cancel.setOnAction( "actionEvent:Cancel" );
		selector.setActionListener( new ExtendedActionListener() {
			public void actionPerformed( ActionEvent e ) throws Exception {
				if ( e.getActionCommand().equals( "Include" ) ) {
					ValueList chosen = new ValueList();
					String text = selector.getDocument().stringValue( "Selection" );
					if ( text != null ) {
						for ( String number : text.split( "[,\\s]+" ) ) {
							if ( number.length() == 0 ) {
								continue;
							}
							int index = Integer.parseInt( number ) - 1;
							if ( index >= 0 && index < selection.getValues().size() ) {
								chosen.add( selection.getValues().get( index ) );
							}
						}
					}
					if ( chosen.size() > 0 ) {
						if ( target.allowMultipleIncludes() ) {
							target.include( chosen );
						} else {
							target.include( chosen.get( 0 ) );
						}
					}
					selector.close();
				} else if ( e.getActionCommand().equals( "Cancel" ) ) {
					selector.close();
				}
			}
		} );
		application.showView( selector );
		return selector;
	}
}
