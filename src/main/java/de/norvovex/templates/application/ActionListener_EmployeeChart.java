/*
 * After the inherited chart setup of a new document, fills Description with the caption looked up
 * under "Value.Chart" and "EmployeeChart", but only when the document has that field.
 */
package de.norvovex.templates.application;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;

import java.awt.event.ActionEvent;

public class ActionListener_EmployeeChart extends DefaultChartActionListener {


	@Override
        public void afterCreate(ActionEvent e, Document document) {

            super.afterCreate(e, document);

            Application app = document.getApplication();

            if ( document.hasValue( "Description" ) ) {
                document.setValue( "Description", app.getCaption( "Value.Chart", "EmployeeChart" ) );
            }
        }


}
