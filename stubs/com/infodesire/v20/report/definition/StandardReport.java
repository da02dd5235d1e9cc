// Stand-in for the host framework (com.infodesire.v20): the standard report design: one column per field of the row template, captioned with the field's caption.
package com.infodesire.v20.report.definition;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.report.ReportColumn;
import com.infodesire.v20.report.ReportDefinition;

public class StandardReport extends ReportDefinition {

	/**
	 * The columns are the fields of a document made from the template registered for the type,
	 * in the template's order. If no such document can be made, the report takes the values of
	 * its first row.
	 */
	public StandardReport( Application application, String type, DocumentTemplate template ) {
		super( type, application );
		setTemplate( template );
		Document sample;
		try {
			sample = application.create( type );
		} catch ( Exception ex ) {
			application.log( ex );
			return;
		}
		for ( int i = 0; i < sample.size(); i++ ) {
			String name = sample.getName( i );
			add( new ReportColumn( name, sample.getCaption( name ) ) );
		}
	}
}
