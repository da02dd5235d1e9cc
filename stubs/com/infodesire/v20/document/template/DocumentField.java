// Stand-in for the host framework (com.infodesire.v20): one field of a document or template (name, kind, value, properties).
package com.infodesire.v20.document.template;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import com.infodesire.v20.document.Value;

/**
 * A named field: its kind (a Value kind), its value and its properties (Caption, Collection,
 * Query, Visible, Enabled, AllowedDocumentType, CopyToDuplicate, AutoNumber, ...).
 */
public class DocumentField implements Serializable {

    private final String name;
    private Value value;
    private boolean key;
    private final Map<String, Value> properties = new LinkedHashMap<String, Value>();

    public DocumentField( String name, Value value, boolean key ) {
        this.name = name;
        this.value = value == null ? new Value() : value;
        this.key = key;
    }

    /** A copy with a copied value and the same properties. */
    public DocumentField copy() {
        DocumentField f = new DocumentField( name, new Value( value ), key );
        f.properties.putAll( properties );
        return f;
    }

    public String getName() {
        return name;
    }

    /** The kind of the field (the kind of its value, see the Value kinds). */
    public byte getType() {
        return value.getType();
    }

    public Value getValue() {
        return value;
    }

    /** Replaces the value; the field takes the value's kind. */
    public void setValue( Value value ) {
        this.value = value;
    }

    public boolean isKey() {
        return key;
    }

    public void setKey( boolean key ) {
        this.key = key;
    }

    /** The value a new document gets in this field (for a template field: its default). */
    public Value getDefaultValue() {
        return value;
    }

    /** The field's properties by name (the live map). */
    public Map<String, Value> getPropertiesMap() {
        return properties;
    }

    /** The field's properties by name (the live map). */
    public Map<String, Value> getProperties() {
        return properties;
    }

    /** The property, or null if it is not set. */
    public Value getProperty( String property ) {
        return properties.get( property );
    }

    public void setProperty( String property, Value value ) {
        properties.put( property, value );
    }

    private boolean flag( String property, boolean fallback ) {
        Value v = properties.get( property );
        return v == null || v.isNull() ? fallback : v.booleanValue();
    }

    /** Property Visible; visible unless it says otherwise. */
    public boolean isVisible() {
        return flag( "Visible", true );
    }

    /** Property Enabled; enabled unless it says otherwise. */
    public boolean isEnabled() {
        return flag( "Enabled", true );
    }

    /** Property AllowedDocumentType: the type a link or collection field holds; "" if not set. */
    public String getAllowedDocumentType() {
        Value v = properties.get( "AllowedDocumentType" );
        return v == null ? "" : v.toString();
    }

    /** Property Caption, or the field name. */
    public String getCaption() {
        Value v = properties.get( "Caption" );
        return v == null || v.isNull() ? name : v.stringValue();
    }

    public String toString() {
        return name + "=" + value;
    }
}
