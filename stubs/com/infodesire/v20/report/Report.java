// Stand-in for the host framework (com.infodesire.v20): a report; generate writes it as a plain text file into the output directory.
package com.infodesire.v20.report;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.format.Block;
import com.infodesire.v20.format.FormatterException;
import com.infodesire.v20.format.token.TokenStream;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.parser.report.ParseException;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Header, body and footer of a report. generate writes them, UTF-8, into one file
 * &lt;name&gt;_&lt;yyyyMMdd-HHmmss&gt;_&lt;n&gt;.&lt;extension&gt; in the output directory, records the
 * path in the application's transcript (kind "file") and hands back the file.
 */
public abstract class Report {

	private static final AtomicInteger COUNTER = new AtomicInteger();

	protected Block reportHeader;
	protected Block reportFooter;

	/**
	 * Creates the report of the rows after the definition, in the given format.
	 */
	public static Report createReport( ReportDefinition definition, CollectionDocument data, OutputFormat format,
			String urlBase, Document parameters ) throws ParseException, ApplicationException {
		return new FormatingReport( definition, data, format, urlBase, parameters );
	}

	public static Report createReport( ReportDefinition definition, CollectionDocument data, byte format,
			String urlBase, Document parameters ) throws ParseException, ApplicationException {
		return createReport( definition, data, OutputFormat.forCode( format ), urlBase, parameters );
	}

	/**
	 * The code of the format named (the chart's "Display" parameter); 0 (DEFAULT) for none or an
	 * unknown name.
	 */
	public static byte outputFormat( String display ) {
		if ( display == null ) {
			return OutputFormat.DEFAULT.getCode();
		}
		try {
			return OutputFormat.forName( display ).getCode();
		} catch ( ClassNotFoundException ex ) {
			return OutputFormat.DEFAULT.getCode();
		}
	}

	public Block getReportHeader() {
		return reportHeader;
	}

	public void setReportHeader( TokenStream header ) {
		this.reportHeader = header == null ? null : new Block( header );
	}

	public Block getReportFooter() {
		return reportFooter;
	}

	public void setReportFooter( TokenStream footer ) {
		this.reportFooter = footer == null ? null : new Block( footer );
	}

	protected abstract Application getApplication();

	protected abstract OutputFormat getFormat();

	/**
	 * The first part of the file name.
	 */
	protected abstract String getFileName();

	/**
	 * Writes the report's body.
	 */
	protected abstract void render( StringBuilder out ) throws ApplicationException;

	/**
	 * The whole report as text: header, body, footer.
	 */
	public String toText() throws ApplicationException {
		StringBuilder out = new StringBuilder();
		appendBlock( out, reportHeader );
		render( out );
		appendBlock( out, reportFooter );
		return out.toString();
	}

	protected void appendBlock( StringBuilder out, Block block ) throws ApplicationException {
		if ( block == null ) {
			return;
		}
		try {
			out.append( block.evaluate( null ).toText() );
		} catch ( FormatterException ex ) {
			throw new ApplicationException( new LocalizedString( "System", "Report part cannot be formatted: $0", ex.getMessage() ) );
		}
	}

	/**
	 * Writes the report into the directory (made if missing) and returns the file.
	 */
	public File[] generate( String outputDirectory ) throws IOException, ApplicationException {
		String text = toText();
		File directory = new File( outputDirectory );
		if ( !directory.isDirectory() && !directory.mkdirs() ) {
			throw new IOException( "Cannot create the output directory " + directory );
		}
		String stamp = new SimpleDateFormat( "yyyyMMdd-HHmmss" ).format( new Date() );
		String name = getFileName().replaceAll( "[^A-Za-z0-9_-]", "_" );
		File file = new File( directory, name + "_" + stamp + "_" + COUNTER.incrementAndGet() + "." + getFormat().getExtension() );
		try ( Writer writer = new OutputStreamWriter( Files.newOutputStream( file.toPath() ), StandardCharsets.UTF_8 ) ) {
			writer.write( text );
		}
		Application application = getApplication();
		if ( application != null ) {
			application.transcript( "file", file.getPath() );
		}
		return new File[] { file };
	}
}
