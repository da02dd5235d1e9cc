// Stand-in for the host framework (com.infodesire.v20): display styles chosen by a field's value.
package com.infodesire.v20.document.format;

import java.util.LinkedHashMap;
import java.util.Map;

import com.infodesire.v20.document.Value;

/**
 * Display styles (e.g. a colour) chosen by the value of a field: one style per value text.
 */
public class ValueBasedFormats {

    private final String name;
    private final Map<String, String> styles = new LinkedHashMap<String, String>();

    public ValueBasedFormats( String name ) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setStyle( String value, String style ) {
        styles.put( value, style );
    }

    /** The style for the value, or null. */
    public String getStyle( Value value ) {
        return value == null ? null : styles.get( value.stringValue() );
    }
}
