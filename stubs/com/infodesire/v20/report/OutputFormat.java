// Stand-in for the host framework (com.infodesire.v20): the output format of a report (the chart's "Display" parameter).
package com.infodesire.v20.report;

/**
 * Every format is written as plain text; CSV separates the cells with ';', the others align
 * them with tabs.
 */
public final class OutputFormat {

	public static final OutputFormat DEFAULT = new OutputFormat( (byte) 0, "DEFAULT", "txt" );
	public static final OutputFormat CSV = new OutputFormat( (byte) 1, "CSV", "csv" );
	public static final OutputFormat RTF = new OutputFormat( (byte) 2, "RTF", "txt" );
	public static final OutputFormat PDF = new OutputFormat( (byte) 3, "PDF", "txt" );
	public static final OutputFormat XLS = new OutputFormat( (byte) 4, "XLS", "csv" );
	public static final OutputFormat HTML = new OutputFormat( (byte) 5, "HTML", "txt" );
	public static final OutputFormat CHART = new OutputFormat( (byte) 6, "CHART", "txt" );

	private static final OutputFormat[] ALL = { DEFAULT, CSV, RTF, PDF, XLS, HTML, CHART };

	private final byte code;
	private final String name;
	private final String extension;

	private OutputFormat( byte code, String name, String extension ) {
		this.code = code;
		this.name = name;
		this.extension = extension;
	}

	/**
	 * The format of the given name (case is ignored).
	 */
	public static OutputFormat forName( String name ) throws ClassNotFoundException {
		for ( OutputFormat format : ALL ) {
			if ( format.name.equalsIgnoreCase( name ) ) {
				return format;
			}
		}
		throw new ClassNotFoundException( "Unknown output format: " + name );
	}

	/**
	 * The format of the given code; DEFAULT for an unknown one.
	 */
	public static OutputFormat forCode( byte code ) {
		for ( OutputFormat format : ALL ) {
			if ( format.code == code ) {
				return format;
			}
		}
		return DEFAULT;
	}

	public byte getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public String getExtension() {
		return extension;
	}

	/**
	 * The cell separator of a text line.
	 */
	public String getSeparator() {
		return extension.equals( "csv" ) ? ";" : "\t";
	}

	@Override
	public String toString() {
		return name;
	}
}
