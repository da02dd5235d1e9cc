// Stand-in for the host framework (com.infodesire.v20): the result of a document's validity check, per field.
package com.infodesire.v20.document;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.log.MemoryLog;

/**
 * The validity of a document: a level per field (0 valid, 1 warning, 2 error) with a message,
 * and an overall level, the highest of all.
 */
public class DocumentValidity implements Serializable {

    public static final byte VALID = 0;
    public static final byte WARNING = 1;
    public static final byte ERROR = 2;

    private final transient Document document;
    private byte validity;
    private final Map<String, Byte> levels = new LinkedHashMap<String, Byte>();
    private final Map<String, String> messages = new LinkedHashMap<String, String>();

    /** A valid result for the document. */
    public DocumentValidity( Document document ) {
        this.document = document;
    }

    /** A result of the given overall level, with the message (may be null). */
    public DocumentValidity( Document document, byte validity, LocalizedString message ) {
        this.document = document;
        this.validity = validity;
        if ( message != null ) {
            messages.put( "", message.toString() );
            levels.put( "", Byte.valueOf( validity ) );
        }
    }

    public Document getDocument() {
        return document;
    }

    /** The overall level: 0 valid, 1 warning, 2 error. */
    public byte getValidity() {
        return validity;
    }

    /** The level of the field; 0 if nothing was found. */
    public byte getValidity( String field ) {
        Byte b = levels.get( field );
        return b == null ? VALID : b.byteValue();
    }

    /** The message for the field, or null. */
    public String getMessage( String field ) {
        return messages.get( field );
    }

    /** Fields (and "" for the document as a whole) with their messages. */
    public Map<String, String> getMessages() {
        return messages;
    }

    /** Marks the field with the level and message; the field and the overall level keep the highest. */
    public void invalidateField( String field, byte level, String message ) {
        Byte old = levels.get( field );
        if ( old == null || old.byteValue() <= level ) {
            levels.put( field, Byte.valueOf( level ) );
            String text = message == null ? "" : message;
            String before = messages.get( field );
            boolean replace = before == null || before.length() == 0 || old.byteValue() < level;
            messages.put( field, replace ? text : before + "; " + text );
        }
        if ( level > validity ) {
            validity = level;
        }
    }

    /** Marks the document as a whole with the level and message. */
    public void invalidateDocument( byte level, LocalizedString message ) {
        invalidateField( "", level, message );
    }

    public void invalidateField( String field, byte level, LocalizedString message ) {
        invalidateField( field, level, message == null ? null : message.toString() );
    }

    /** Takes over the findings of the other result (null adds nothing). */
    public void add( DocumentValidity other ) {
        if ( other == null || other == this ) {
            return;
        }
        for ( Map.Entry<String, Byte> e : other.levels.entrySet() ) {
            invalidateField( e.getKey(), e.getValue().byteValue(), other.messages.get( e.getKey() ) );
        }
        if ( other.validity > validity ) {
            validity = other.validity;
        }
    }

    /** The findings as log entries: errors as errors, warnings as warnings, each "Field: message". */
    public MemoryLog createLog( Document document ) {
        MemoryLog log = new MemoryLog( document.getApplication() );
        for ( Map.Entry<String, Byte> e : levels.entrySet() ) {
            String field = e.getKey();
            String text = ( field.length() == 0 ? document.getDisplayName() : document.getCaption( field ) ) + ": "
                + messages.get( field );
            if ( e.getValue().byteValue() >= ERROR ) {
                log.error( text );
            }
            else if ( e.getValue().byteValue() == WARNING ) {
                log.info( text );
            }
        }
        return log;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder( "validity " + validity );
        for ( Map.Entry<String, String> e : messages.entrySet() ) {
            sb.append( "; " ).append( e.getKey().length() == 0 ? "document" : e.getKey() ).append( ": " ).append( e.getValue() );
        }
        return sb.toString();
    }
}
