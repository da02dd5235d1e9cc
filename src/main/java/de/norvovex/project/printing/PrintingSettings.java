/*
 * Reads printing options from a settings document that may be absent, answering every missing or
 * empty field with a default: false for the flags, and the fixed pattern and separators for
 * amounts. flag and text hold that fallback for all getters.
 */
package de.norvovex.project.printing;

import com.infodesire.v20.document.Document;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * The printing settings of the client, read from a settings document:
 * <ul>
 * <li>EnableOpenOffice: whether print-outs may go through an office template at all;</li>
 * <li>PrintProjectReportDialogWithOO: whether project reports are printed that way;</li>
 * <li>NumberFormat, DecimalSeparator, GroupingSeparator: how amounts are printed.</li>
 * </ul>
 * A missing document or field means: no office printing, and amounts printed as "#,##0.00" with
 * the separators "," (decimal) and "." (grouping).
 */
public class PrintingSettings {

    public static final String DEFAULT_NUMBER_FORMAT = "#,##0.00";
    public static final char DEFAULT_DECIMAL_SEPARATOR = ',';
    public static final char DEFAULT_GROUPING_SEPARATOR = '.';

    private Document settings;

    /**
     * @param settings the settings document, may be null
     */
    public PrintingSettings( Document settings ) {
        this.settings = settings;
    }


    public boolean getEnableOpenOffice() {
        return flag( "EnableOpenOffice" );
    }


    public boolean getPrintProjectReportDialogWithOO() {
        return flag( "PrintProjectReportDialogWithOO" );
    }


    /**
     * A new format for printing amounts, with the configured pattern and separators.
     */
    public DecimalFormat createDecimalFormat() {
        String pattern = text( "NumberFormat" );
        if ( pattern == null ) {
            pattern = DEFAULT_NUMBER_FORMAT;
        }
        // Symbols not set below come from the default locale.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        String decimal = text( "DecimalSeparator" );
        String grouping = text( "GroupingSeparator" );
        // Only the first character of a configured separator is used. Example with the defaults:
        // 1234.5 prints as 1.234,50.
        symbols.setDecimalSeparator( decimal != null ? decimal.charAt( 0 ) : DEFAULT_DECIMAL_SEPARATOR );
        symbols.setGroupingSeparator( grouping != null ? grouping.charAt( 0 ) : DEFAULT_GROUPING_SEPARATOR );
        // A new instance is made per call, so a caller may change or keep it without affecting
        // others.
        return new DecimalFormat( pattern, symbols );
    }


    private boolean flag( String field ) {
        return settings != null && settings.hasValue( field ) && !settings.getValue( field ).isNull()
                && settings.booleanValue( field );
    }


    private String text( String field ) {
        if ( settings == null || !settings.hasValue( field ) || settings.getValue( field ).isNull() ) {
            return null;
        }
        String value = settings.stringValue( field );
        // An empty text counts as unset, so it falls back to the default rather than reaching
        // charAt(0).
        return value == null || value.length() == 0 ? null : value;
    }
}
