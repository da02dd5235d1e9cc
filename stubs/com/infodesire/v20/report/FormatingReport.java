// Stand-in for the host framework (com.infodesire.v20): a report that formats its rows after a definition as a text table.
package com.infodesire.v20.report;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.parser.report.ParseException;
import com.infodesire.v20.report.base.ShowSums;

import java.util.ArrayList;
import java.util.List;

/**
 * The body: the title, a line of column captions, one line per row with the columns' values,
 * and, unless the definition shows no sums, a sum line for the columns whose values are all
 * numbers.
 */
public class FormatingReport extends Report {

	private final ReportDefinition definition;
	private final CollectionDocument data;
	private final OutputFormat format;
	private final String urlBase;
	private final Document parameters;
	private final List<String> fields = new ArrayList<String>();
	private final List<String> captions = new ArrayList<String>();

	/**
	 * Checks the definition against the rows: every column must name a value of the rows. A
	 * definition without columns takes the values of the first row.
	 */
	public FormatingReport( ReportDefinition definition, CollectionDocument data, OutputFormat format,
			String urlBase, Document parameters ) throws ParseException, ApplicationException {
		this.definition = definition;
		this.data = data;
		this.format = format == null ? OutputFormat.DEFAULT : format;
		this.urlBase = urlBase;
		this.parameters = parameters;
		if ( definition.getVisibleColumns() > 0 ) {
			for ( int i = 0; i < definition.getVisibleColumns(); i++ ) {
				ReportColumn column = definition.get( i );
				fields.add( column.getFieldName() );
				captions.add( column.getCaption() != null ? column.getCaption() : column.getFieldName() );
			}
			if ( data.getDocumentCount() > 0 ) {
				Document first = data.getDocument( 0 );
				for ( String field : fields ) {
					if ( !first.hasValue( field ) ) {
						throw new ParseException( "Report " + definition.getType() + ": the rows have no field '" + field + "'" );
					}
				}
			}
		} else if ( data.getDocumentCount() > 0 ) {
			Document first = data.getDocument( 0 );
			for ( int i = 0; i < first.size(); i++ ) {
				String name = first.getName( i );
				fields.add( name );
				captions.add( first.getCaption( name ) );
			}
		} else {
			throw new ApplicationException( new LocalizedString( "System", "Report $0 has neither columns nor rows", definition.getType() ) );
		}
	}

	public ReportDefinition getDefinition() {
		return definition;
	}

	public String getUrlBase() {
		return urlBase;
	}

	public Document getParameters() {
		return parameters;
	}

	@Override
	protected Application getApplication() {
		return definition.getApplication();
	}

	@Override
	protected OutputFormat getFormat() {
		return format;
	}

	@Override
	protected String getFileName() {
		return definition.getType();
	}

	@Override
	protected void render( StringBuilder out ) {
		String separator = format.getSeparator();
		if ( definition.getTitle() != null ) {
			out.append( definition.getTitle() ).append( '\n' );
		}
		out.append( String.join( separator, captions ) ).append( '\n' );
		double[] sums = new double[ fields.size() ];
		// A column is summed if it holds at least one value and every value is a number.
		int[] numbers = new int[ fields.size() ];
		boolean[] other = new boolean[ fields.size() ];
		for ( int r = 0; r < data.getDocumentCount(); r++ ) {
			Document row = data.getDocument( r );
			List<String> cells = new ArrayList<String>();
			for ( int c = 0; c < fields.size(); c++ ) {
				String text = text( row, fields.get( c ) );
				cells.add( text );
				if ( text.length() > 0 ) {
					try {
						sums[ c ] += Double.parseDouble( text );
						numbers[ c ]++;
					} catch ( NumberFormatException ex ) {
						other[ c ] = true;
					}
				}
			}
			out.append( String.join( separator, cells ) ).append( '\n' );
		}
		if ( definition.getShowTotals() != ShowSums.NONE && data.getDocumentCount() > 0 ) {
			List<String> cells = new ArrayList<String>();
			boolean any = false;
			for ( int c = 0; c < fields.size(); c++ ) {
				if ( numbers[ c ] > 0 && !other[ c ] ) {
					String sum = Double.toString( Value.round( sums[ c ], 6 ) );
					cells.add( definition.getSumsBold() ? "*" + sum + "*" : sum );
					any = true;
				} else {
					cells.add( c == 0 ? "Sum" : "" );
				}
			}
			if ( any ) {
				out.append( String.join( separator, cells ) ).append( '\n' );
			}
		}
	}

	private static String text( Document row, String field ) {
		if ( !row.hasValue( field ) ) {
			return "";
		}
		Value value = row.getValue( field );
		if ( value == null || value.isNull() ) {
			return "";
		}
		String text = value.stringValue();
		return text == null ? "" : text;
	}
}
