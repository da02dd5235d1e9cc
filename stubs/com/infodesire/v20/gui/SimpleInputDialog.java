// Stand-in for the host framework (com.infodesire.v20): a dialog that asks for the values of a document, with OK and Cancel.
package com.infodesire.v20.gui;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.gui.view.ButtonComponent;
import com.infodesire.v20.gui.view.LabelComponent;

/**
 * Shows the header, one label and field per visible value of the document, and the buttons OK
 * and Cancel, which send "OK" and "Cancel" to the listener.
 */
public class SimpleInputDialog extends View {

	public SimpleInputDialog( Application application ) {
		super( application );
	}

	public SimpleInputDialog( String header, Document data, ExtendedActionListener listener ) {
		this( data.getApplication() );
		setup( header, data, null, listener, null, null );
	}

	/**
	 * Builds the dialog. fields names the values to ask for (null: every visible value of the
	 * document); okCaption and cancelCaption default to "OK" and "Cancel".
	 */
	public void setup( String header, Document data, String[] fields, ExtendedActionListener listener,
			String okCaption, String cancelCaption ) {
		clear();
		setDocument( data );
		setCaption( header );
		setActionListener( listener );
		int row = 0;
		LabelComponent headerLabel = (LabelComponent) createViewComponent( (byte) 1, "Header", 0, row, 2, 1 );
		headerLabel.setCaption( header );
		row++;
		if ( fields == null ) {
			fields = new String[ data.size() ];
			for ( int i = 0; i < data.size(); i++ ) {
				fields[ i ] = data.getName( i );
			}
		}
		for ( String field : fields ) {
			if ( !isVisible( data, field ) ) {
				continue;
			}
			LabelComponent label = (LabelComponent) createViewComponent( (byte) 1, "Label_" + field, 0, row, 1, 1 );
			label.setCaption( data.getCaption( field ) );
			createViewComponent( (byte) 3, field, 1, row, 1, 1 );
			row++;
		}
		ButtonComponent ok = (ButtonComponent) createViewComponent( (byte) 2, "OK", 0, row, 1, 1 );
		ok.setCaption( okCaption != null ? okCaption : application.getCaption( "Application", "OK" ) );
		ok.setOnAction( "actionEvent:OK" );
		ButtonComponent cancel = (ButtonComponent) createViewComponent( (byte) 2, "Cancel", 1, row, 1, 1 );
		cancel.setCaption( cancelCaption != null ? cancelCaption : application.getCaption( "Application", "Cancel" ) );
		cancel.setOnAction( "actionEvent:Cancel" );
	}

	/**
	 * Sets a field as the user types it. A dialog's field sends a command only when the field has
	 * an "OnConfirm" property; the listener hears OK, Cancel and those commands.
	 */
	@Override
	public void hostSetField( String name, String text ) throws Exception {
		Document doc = getDocument();
		doc.setValue( name, text );
		Value onConfirm = doc.hasValue( name ) ? doc.getProperty( name, "OnConfirm" ) : null;
		if ( onConfirm != null && !onConfirm.isNull() ) {
			send( onConfirm.stringValue() );
		}
	}

	private static boolean isVisible( Document data, String field ) {
		Value visible = data.getProperty( field, "Visible" );
		if ( visible == null || visible.isNull() ) {
			return true;
		}
		return visible.booleanValue();
	}
}
