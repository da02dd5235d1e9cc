package de.norvovex.views;

import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.gui.View;

import java.awt.event.ActionEvent;

/**
 * Ermöglicht, dass bei Eingabe einer Milestone-Bezeichnung in einer der Spalten
 * "StandardMSF" diese Bezeichnung automatisch in die nächste Zelle davor in der
 * gleichen Zeile übernommen wird.
 */
public class ActionListener_MilestoneMatrix implements ExtendedActionListener {

	public void actionPerformed( ActionEvent e ) throws Exception {

		View v = (View) e.getSource();

		String COMMAND = "OnConfirmMS";

		Document d = v.getDocument();

		// Acts only on commands starting with "OnConfirmMS" while the document state is 1.
		if ( e.getActionCommand().startsWith( COMMAND ) && d.getState() == 1 ) {

			// The suffix is the column index: "OnConfirmMS3" copies StandardMSF3 into
			// StandardMSP4, if that field exists. Negative indices are skipped.
			int i = new Value( e.getActionCommand().substring( COMMAND.length() ) ).intValue();

			if ( i > -1 && ! d.getValue( "StandardMSF" + ( i ) ).isNull() ) {

				if ( d.hasValue( "StandardMSP" + ( i+1) ) ) {

					d.setValue( "StandardMSP" + ( i+1), d.getValue( "StandardMSF" + ( i ) ) );

				}

			}

		}

	}

}
