// Stand-in for the host framework (com.infodesire.v20): the parameters a chart ran with, written into a report part.
package com.infodesire.v20.chart;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.format.FormatterException;
import com.infodesire.v20.format.token.SimpleCell;
import com.infodesire.v20.format.token.Table;
import com.infodesire.v20.format.token.TokenStream;

/**
 * A two-column table: the chart's name, then one row per parameter that has a value (caption,
 * value).
 */
public class ParameterInfo {

	private final String chartName;
	private final Document parameters;

	public ParameterInfo( String chartName, Document parameters ) {
		this.chartName = chartName;
		this.parameters = parameters;
	}

	public void format( Application application, TokenStream stream ) throws FormatterException {
		Table table = new Table( 2 );
		stream.write( table );
		SimpleCell cell = new SimpleCell( application.getCaption( "Chart", "Chart" ) );
		cell.setBold( true );
		stream.write( cell );
		stream.write( new SimpleCell( chartName ) );
		if ( parameters != null ) {
			for ( int i = 0; i < parameters.size(); i++ ) {
				String name = parameters.getName( i );
				Value value = parameters.getValue( name );
				if ( value == null || value.isNull() ) {
					continue;
				}
				cell = new SimpleCell( parameters.getCaption( name ) );
				cell.setBold( true );
				stream.write( cell );
				stream.write( new SimpleCell( value.stringValue() ) );
			}
		}
		stream.close( table );
	}
}
