// Stand-in for the host framework (com.infodesire.v20): formats a duration (hours) for the user.
package com.infodesire.v20.document.format;

import com.infodesire.v20.document.TemplateBasedValueFormat;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.locale.Translator;

/**
 * Formats a duration held as hours. Display style "hh:mm" (or "HH:MM") shows hours and
 * minutes ("7:30"); any other style shows decimal hours with two decimals ("7.50").
 */
public class DurationFormat extends TemplateBasedValueFormat {

    private final String displayStyle;

    public DurationFormat( String displayStyle ) {
        this.displayStyle = displayStyle == null ? "" : displayStyle;
    }

    public String getDisplayStyle() {
        return displayStyle;
    }

    public String format( Translator translator, Value value ) {
        if ( value == null || value.isNull() ) {
            return "";
        }
        double hours = value.doubleValue();
        if ( displayStyle.equalsIgnoreCase( "hh:mm" ) ) {
            long minutes = Math.round( Math.abs( hours ) * 60 );
            return ( hours < 0 ? "-" : "" ) + ( minutes / 60 ) + ":" + String.format( "%02d", Long.valueOf( minutes % 60 ) );
        }
        return String.format( java.util.Locale.ROOT, "%.2f", Double.valueOf( hours ) );
    }
}
