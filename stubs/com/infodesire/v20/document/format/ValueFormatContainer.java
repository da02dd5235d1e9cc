// Stand-in for the host framework (com.infodesire.v20): the component holding the named value-based formats.
package com.infodesire.v20.document.format;

import java.util.LinkedHashMap;
import java.util.Map;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.template.DocumentField;
import com.infodesire.v20.document.template.DocumentTemplate;

/**
 * The component holding the named value-based formats; a template field names its formats in
 * the property ValueBasedFormats.
 */
public class ValueFormatContainer {

    private final Map<String, ValueBasedFormats> formats = new LinkedHashMap<String, ValueBasedFormats>();

    public void add( ValueBasedFormats valueBasedFormats ) {
        formats.put( valueBasedFormats.getName(), valueBasedFormats );
    }

    /** The formats the template's field names in its property ValueBasedFormats; null if none. */
    public ValueBasedFormats getVisualFormat( Application application, DocumentTemplate template, String field ) {
        if ( template == null ) {
            return null;
        }
        DocumentField f = template.getField( field );
        Value name = f == null ? null : f.getProperty( "ValueBasedFormats" );
        return name == null ? null : formats.get( name.stringValue() );
    }
}
