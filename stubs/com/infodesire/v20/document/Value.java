// Stand-in for the host framework (com.infodesire.v20): a typed field value with its conversions.
package com.infodesire.v20.document;

import java.awt.Color;
import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;

import com.infodesire.v20.util.DateTime;

/**
 * A field value of a document. The kind is one of the byte constants below; the object
 * held is a String, Integer, Double, Boolean, DateTime, Double (hours, for durations),
 * ValueList or DocumentLink, or null for an empty value of that kind.
 * <p>
 * The comparison operators of {@link #compareTo(byte, Value)} are the ones queries use:
 * 0 =, 1 !=, 2 &lt;, 3 &lt;=, 4 &gt;, 5 &gt;=, 8 contains (a list holds the value).
 */
public class Value implements Comparable, Serializable {

    public static final byte STRING = 0;
    public static final byte INTEGER = 1;
    public static final byte DOUBLE = 2;
    public static final byte BOOLEAN = 3;
    public static final byte DATE = 4;
    public static final byte DATETIME = 5;
    public static final byte DURATION = 6;
    public static final byte COLLECTION = 7;
    public static final byte LINK = 8;

    public static final byte EQUAL = 0;
    public static final byte NOT_EQUAL = 1;
    public static final byte LESS = 2;
    public static final byte LESS_OR_EQUAL = 3;
    public static final byte GREATER = 4;
    public static final byte GREATER_OR_EQUAL = 5;
    public static final byte CONTAINS = 8;

    private static final String DATE_FORMAT = "yyyy-MM-dd";
    private static final String DATETIME_FORMAT = "yyyy-MM-dd HH:mm";

    private byte type;
    private Object value;
    private boolean changed;

    /** An empty text value. */
    public Value() {
        this( STRING );
    }

    /** An empty value of the given kind. */
    public Value( byte type ) {
        this.type = type;
        this.value = null;
    }

    public Value( String value ) {
        this.type = STRING;
        this.value = value;
    }

    public Value( boolean value ) {
        this.type = BOOLEAN;
        this.value = Boolean.valueOf( value );
    }

    public Value( double value ) {
        this.type = DOUBLE;
        this.value = Double.valueOf( value );
    }

    /** A number stored as the given kind (INTEGER, DOUBLE or DURATION). */
    public Value( double value, byte type ) {
        this.type = type;
        this.value = convert( Double.valueOf( value ), type );
    }

    public Value( int value ) {
        this.type = INTEGER;
        this.value = Integer.valueOf( value );
    }

    /** A number stored as the given kind (INTEGER, DOUBLE or DURATION). */
    public Value( int value, byte type ) {
        this.type = type;
        this.value = convert( Integer.valueOf( value ), type );
    }

    public Value( Date date ) {
        this.type = DATETIME;
        this.value = date == null ? null : new DateTime( date.getTime() );
    }

    public Value( DateTime date ) {
        this.type = DATETIME;
        this.value = convert( date, DATETIME );
    }

    /** A date (DATE) or a point in time (DATETIME). */
    public Value( DateTime date, byte type ) {
        this.type = type;
        this.value = convert( date, type );
    }

    public Value( DocumentLink link ) {
        this.type = LINK;
        this.value = link;
    }

    /** A link to the given document. */
    public Value( Document document ) {
        this.type = LINK;
        this.value = document == null ? null : document.createDocumentLink();
    }

    public Value( ValueList list ) {
        this.type = COLLECTION;
        this.value = list;
    }

    /** A copy of the given value. */
    public Value( Value other ) {
        if ( other == null ) {
            this.type = STRING;
            return;
        }
        this.type = other.type;
        this.value = copyOf( other.value );
    }

    // ---- static helpers ------------------------------------------------------------------

    public static Value create( String value ) {
        return new Value( value );
    }

    public static Value create( boolean value ) {
        return new Value( value );
    }

    public static Value create( byte type ) {
        return new Value( type );
    }

    /** Rounds half up to the given number of decimals. */
    public static double round( double value, int decimals ) {
        if ( Double.isNaN( value ) || Double.isInfinite( value ) ) {
            return value;
        }
        return new BigDecimal( Double.toString( value ) ).setScale( decimals, RoundingMode.HALF_UP ).doubleValue();
    }

    /** "true", "yes", "on", "x" or a number other than 0 are true. */
    public static boolean toBoolean( String text ) {
        if ( text == null ) {
            return false;
        }
        String t = text.trim().toLowerCase();
        if ( t.equals( "true" ) || t.equals( "yes" ) || t.equals( "on" ) || t.equals( "x" ) || t.equals( "ja" ) ) {
            return true;
        }
        try {
            return Double.parseDouble( t ) != 0;
        }
        catch ( NumberFormatException ex ) {
            return false;
        }
    }

    /** The whole number in the text; 0 if there is none. */
    public static int toInt( String text ) {
        if ( text == null ) {
            return 0;
        }
        try {
            return Integer.parseInt( text.trim() );
        }
        catch ( NumberFormatException ex ) {
            try {
                return (int) Double.parseDouble( text.trim() );
            }
            catch ( NumberFormatException ex2 ) {
                return 0;
            }
        }
    }

    /**
     * Makes a value of the given kind from its text form, as written in a data file or
     * typed into a field: numbers with a dot, dates as yyyy-MM-dd (and HH:mm), links as
     * Type:key, lists separated by commas.
     */
    public static Value parse( String text, byte type ) {
        Value v = new Value( type );
        v.setText( text );
        return v;
    }

    // ---- kind and state --------------------------------------------------------------------

    public byte getType() {
        return type;
    }

    /** The object held (String, Integer, Double, Boolean, DateTime, ValueList, DocumentLink) or null. */
    public Object getObject() {
        return value;
    }

    /** True if nothing is held: null, an empty text or an empty list. */
    public boolean isNull() {
        if ( value == null ) {
            return true;
        }
        if ( value instanceof String ) {
            return ( (String) value ).length() == 0;
        }
        if ( value instanceof ValueList ) {
            return ( (ValueList) value ).size() == 0;
        }
        return false;
    }

    public boolean isEmpty() {
        return isNull();
    }

    public boolean hasValue() {
        return !isNull();
    }

    /** True if the value was set since the document was loaded or last saved. */
    public boolean hasChanged() {
        return changed;
    }

    /** Marks the value changed (so that it is saved and listeners see a change). */
    public void setChanged() {
        changed = true;
    }

    public void setUnchanged() {
        changed = false;
    }

    void markChanged() {
        changed = true;
    }

    // ---- setting ----------------------------------------------------------------------------

    /**
     * Takes over the content of the other value, converted to this value's kind (a list is
     * taken over itself, so later changes to it show here).
     */
    public void setValue( Value other ) {
        setObject( other == null ? null : other.value );
    }

    public void setValue( double value ) {
        setObject( Double.valueOf( value ) );
    }

    public void setValue( int value ) {
        setObject( Integer.valueOf( value ) );
    }

    public void setValue( boolean value ) {
        setObject( Boolean.valueOf( value ) );
    }

    public void setValue( String value ) {
        if ( type == STRING || value == null ) {
            setObject( value );
        }
        else {
            setText( value );
        }
    }

    public void setValue( DocumentLink link ) {
        setObject( link );
    }

    public void setValue( DateTime date ) {
        setObject( date );
    }

    public void setValue( ValueList list ) {
        setObject( list );
    }

    /** Sets the content from its text form (see {@link #parse(String, byte)}). */
    public void setText( String text ) {
        if ( text == null || ( text.trim().length() == 0 && type != STRING ) ) {
            setObject( null );
            return;
        }
        switch ( type ) {
            case INTEGER:
                setObject( Integer.valueOf( toInt( text ) ) );
                break;
            case DOUBLE:
            case DURATION:
                setObject( Double.valueOf( parseDouble( text ) ) );
                break;
            case BOOLEAN:
                setObject( Boolean.valueOf( toBoolean( text ) ) );
                break;
            case DATE:
            case DATETIME:
                setObject( parseDate( text ) );
                break;
            case LINK:
                setObject( new DocumentLink( text.trim() ) );
                break;
            case COLLECTION: {
                ValueList list = new ValueList();
                for ( String part : text.split( "," ) ) {
                    String p = part.trim();
                    if ( p.length() == 0 ) {
                        continue;
                    }
                    list.add( p.indexOf( ':' ) > 0 ? new Value( new DocumentLink( p ) ) : new Value( p ) );
                }
                setObject( list );
                break;
            }
            default:
                setObject( text );
        }
    }

    private void setObject( Object newValue ) {
        Object converted = convert( newValue, type );
        if ( !same( value, converted ) ) {
            changed = true;
        }
        value = converted;
    }

    /** Rounds a number in place to the given number of decimals. */
    public void round( int decimals ) {
        if ( value instanceof Number ) {
            setObject( Double.valueOf( round( ( (Number) value ).doubleValue(), decimals ) ) );
        }
    }

    // ---- conversions ------------------------------------------------------------------------

    /** The text form; null for an empty value (null, an empty text or an empty list), as the host gives it. */
    public String stringValue() {
        if ( isNull() ) {
            return null;
        }
        if ( value instanceof String ) {
            return (String) value;
        }
        if ( value instanceof Double ) {
            double d = ( (Double) value ).doubleValue();
            if ( d == Math.rint( d ) && Math.abs( d ) < 1e15 ) {
                return Long.toString( (long) d );
            }
            return new BigDecimal( Double.toString( d ) ).stripTrailingZeros().toPlainString();
        }
        if ( value instanceof DateTime ) {
            Date date = ( (DateTime) value ).getTime();
            return new SimpleDateFormat( type == DATE ? DATE_FORMAT : DATETIME_FORMAT ).format( date );
        }
        if ( value instanceof ValueList ) {
            StringBuilder sb = new StringBuilder();
            ValueList list = (ValueList) value;
            for ( int i = 0; i < list.size(); i++ ) {
                if ( i > 0 ) {
                    sb.append( ", " );
                }
                sb.append( list.get( i ).toString() );
            }
            return sb.toString();
        }
        return value.toString();
    }

    public double doubleValue() {
        if ( value == null ) {
            return 0;
        }
        if ( value instanceof Number ) {
            return ( (Number) value ).doubleValue();
        }
        if ( value instanceof Boolean ) {
            return ( (Boolean) value ).booleanValue() ? 1 : 0;
        }
        if ( value instanceof DateTime ) {
            return ( (DateTime) value ).getTime().getTime();
        }
        return parseDouble( stringValue() );
    }

    public int intValue() {
        if ( value instanceof Integer ) {
            return ( (Integer) value ).intValue();
        }
        return (int) Math.round( doubleValue() );
    }

    public long longValue() {
        return Math.round( doubleValue() );
    }

    public boolean booleanValue() {
        if ( value == null ) {
            return false;
        }
        if ( value instanceof Boolean ) {
            return ( (Boolean) value ).booleanValue();
        }
        if ( value instanceof Number ) {
            return ( (Number) value ).doubleValue() != 0;
        }
        if ( value instanceof String ) {
            return toBoolean( (String) value );
        }
        return !isNull();
    }

    /** The date (at midnight) of a date or date-time value; null if empty. */
    public DateTime dateValue() {
        DateTime dt = dateTimeValue();
        return dt == null ? null : midnight( dt );
    }

    private static DateTime midnight( DateTime dt ) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTime( dt.getTime() );
        c.set( java.util.Calendar.HOUR_OF_DAY, 0 );
        c.set( java.util.Calendar.MINUTE, 0 );
        c.set( java.util.Calendar.SECOND, 0 );
        c.set( java.util.Calendar.MILLISECOND, 0 );
        return new DateTime( c.getTimeInMillis() );
    }

    /** The point in time of a date or date-time value; null if empty. */
    public DateTime dateTimeValue() {
        if ( value == null ) {
            return null;
        }
        if ( value instanceof DateTime ) {
            // a copy: callers move dates about, the value must stay
            return new DateTime( ( (DateTime) value ).getTimeInMillis() );
        }
        if ( value instanceof String ) {
            return parseDate( (String) value );
        }
        if ( value instanceof Number ) {
            return new DateTime( ( (Number) value ).longValue() );
        }
        return null;
    }

    /** The link held, or a link read from a text "Type:key"; null if empty. */
    public DocumentLink documentLinkValue() {
        if ( value instanceof DocumentLink ) {
            return (DocumentLink) value;
        }
        if ( value instanceof String && ( (String) value ).indexOf( ':' ) > 0 ) {
            return new DocumentLink( (String) value );
        }
        if ( value instanceof ValueList && ( (ValueList) value ).size() > 0 ) {
            return ( (ValueList) value ).get( 0 ).documentLinkValue();
        }
        return null;
    }

    /**
     * The list held. An empty list value gets a new list, kept in this value, so that what a
     * caller adds to it stays in the document. A single value comes back as a one-entry list.
     */
    public ValueList collectionValue() {
        if ( value instanceof ValueList ) {
            return (ValueList) value;
        }
        if ( value == null && ( type == COLLECTION || type == STRING ) ) {
            type = COLLECTION;
            value = new ValueList();
            return (ValueList) value;
        }
        ValueList list = new ValueList();
        if ( value != null ) {
            list.add( new Value( this ) );
        }
        return list;
    }

    /** A colour from a number (0xRRGGBB) or a text "#RRGGBB" / "r,g,b". */
    public Color colorValue() {
        if ( value == null ) {
            return Color.WHITE;
        }
        if ( value instanceof Number ) {
            return new Color( ( (Number) value ).intValue() );
        }
        String s = stringValue().trim();
        try {
            if ( s.startsWith( "#" ) ) {
                return new Color( Integer.parseInt( s.substring( 1 ), 16 ) );
            }
            if ( s.indexOf( ',' ) > 0 ) {
                String[] p = s.split( "," );
                return new Color( Integer.parseInt( p[0].trim() ), Integer.parseInt( p[1].trim() ), Integer.parseInt( p[2].trim() ) );
            }
            return new Color( Integer.parseInt( s ) );
        }
        catch ( RuntimeException ex ) {
            return Color.WHITE;
        }
    }

    // ---- comparison -------------------------------------------------------------------------

    /**
     * Applies the comparison operator (see the class comment) with this value on the left.
     */
    public boolean compareTo( byte operator, Value other ) {
        switch ( operator ) {
            case EQUAL:
                return equals( other );
            case NOT_EQUAL:
                return !equals( other );
            case LESS:
                return compareTo( other ) < 0;
            case LESS_OR_EQUAL:
                return compareTo( other ) <= 0;
            case GREATER:
                return compareTo( other ) > 0;
            case GREATER_OR_EQUAL:
                return compareTo( other ) >= 0;
            case CONTAINS:
                if ( value instanceof ValueList ) {
                    return ( (ValueList) value ).contains( other );
                }
                if ( other != null && other.value instanceof ValueList ) {
                    return ( (ValueList) other.value ).contains( this );
                }
                if ( value instanceof String && other != null ) {
                    return ( (String) value ).toLowerCase().contains( other.toString().toLowerCase() );
                }
                return equals( other );
            default:
                throw new IllegalArgumentException( "Unknown comparison operator " + operator );
        }
    }

    /** Orders empty values first, then by number, date, boolean, link or text. */
    public int compareTo( Object o ) {
        Value other = o instanceof Value ? (Value) o : new Value( o == null ? null : o.toString() );
        boolean n1 = isNull();
        boolean n2 = other.isNull();
        if ( n1 || n2 ) {
            return n1 == n2 ? 0 : ( n1 ? -1 : 1 );
        }
        Object a = value;
        Object b = other.value;
        if ( a instanceof DateTime || b instanceof DateTime ) {
            DateTime da = dateTimeValue();
            DateTime db = other.dateTimeValue();
            if ( da != null && db != null ) {
                return da.getTime().compareTo( db.getTime() );
            }
        }
        if ( ( a instanceof Number || b instanceof Number ) && isNumber( a ) && isNumber( b ) ) {
            return Double.compare( doubleValue(), other.doubleValue() );
        }
        if ( a instanceof Boolean || b instanceof Boolean ) {
            return Boolean.compare( booleanValue(), other.booleanValue() );
        }
        return stringValue().compareTo( other.stringValue() );
    }

    /** Equal content: empty equals empty, numbers by amount, links by type and key. */
    public boolean equals( Object o ) {
        if ( this == o ) {
            return true;
        }
        if ( !( o instanceof Value ) ) {
            return false;
        }
        Value other = (Value) o;
        if ( isNull() || other.isNull() ) {
            return isNull() && other.isNull();
        }
        if ( value instanceof DocumentLink || other.value instanceof DocumentLink ) {
            DocumentLink l1 = documentLinkValue();
            DocumentLink l2 = other.documentLinkValue();
            return l1 != null && l1.equals( l2 );
        }
        if ( value instanceof ValueList && other.value instanceof ValueList ) {
            return value.equals( other.value );
        }
        return compareTo( other ) == 0;
    }

    public int hashCode() {
        if ( isNull() ) {
            return 0;
        }
        if ( isNumber( value ) ) {
            return Double.valueOf( doubleValue() ).hashCode();
        }
        if ( value instanceof DateTime ) {
            return ( (DateTime) value ).getTime().hashCode();
        }
        if ( value instanceof DocumentLink || value instanceof ValueList ) {
            return value.hashCode();
        }
        return stringValue().hashCode();
    }

    /** The text form; "" for an empty value. */
    public String toString() {
        return isNull() ? "" : stringValue();
    }

    // ---- internals -------------------------------------------------------------------------

    private static boolean same( Object a, Object b ) {
        if ( a == null || b == null ) {
            return a == b;
        }
        if ( a instanceof DateTime && b instanceof DateTime ) {
            return ( (DateTime) a ).getTime().equals( ( (DateTime) b ).getTime() );
        }
        return a.equals( b );
    }

    private static Object copyOf( Object o ) {
        if ( o instanceof ValueList ) {
            return new ValueList( (ValueList) o );
        }
        return o;
    }

    /** True for a number, or a text that reads as one. */
    private static boolean isNumber( Object o ) {
        if ( o instanceof Number ) {
            return true;
        }
        if ( !( o instanceof String ) ) {
            return false;
        }
        String t = ( (String) o ).trim();
        if ( t.length() == 0 ) {
            return false;
        }
        try {
            Double.parseDouble( t );
            return true;
        }
        catch ( NumberFormatException ex ) {
            return false;
        }
    }

    private static double parseDouble( String text ) {
        if ( text == null ) {
            return 0;
        }
        String t = text.trim();
        if ( t.length() == 0 ) {
            return 0;
        }
        try {
            return Double.parseDouble( t );
        }
        catch ( NumberFormatException ex ) {
            try {
                return Double.parseDouble( t.replace( ".", "" ).replace( ',', '.' ) );
            }
            catch ( NumberFormatException ex2 ) {
                return 0;
            }
        }
    }

    private static DateTime parseDate( String text ) {
        String t = text.trim();
        String[] formats = { "yyyy-MM-dd HH:mm:ss", DATETIME_FORMAT, DATE_FORMAT, "dd.MM.yyyy HH:mm", "dd.MM.yyyy" };
        for ( String f : formats ) {
            SimpleDateFormat format = new SimpleDateFormat( f );
            format.setLenient( false );
            try {
                java.text.ParsePosition pos = new java.text.ParsePosition( 0 );
                Date d = format.parse( t, pos );
                if ( d != null && pos.getIndex() == t.length() ) {
                    return new DateTime( d.getTime() );
                }
            }
            catch ( RuntimeException ex ) {
                // try the next form
            }
        }
        return null;
    }

    /** Converts an object to the representation kept for the kind. */
    private static Object convert( Object o, byte type ) {
        if ( o == null ) {
            return null;
        }
        switch ( type ) {
            case INTEGER:
                if ( o instanceof Number ) {
                    return Integer.valueOf( (int) Math.round( ( (Number) o ).doubleValue() ) );
                }
                if ( o instanceof Boolean ) {
                    return Integer.valueOf( ( (Boolean) o ).booleanValue() ? 1 : 0 );
                }
                if ( o instanceof String ) {
                    return ( (String) o ).trim().length() == 0 ? null : Integer.valueOf( toInt( (String) o ) );
                }
                return o;
            case DOUBLE:
            case DURATION:
                if ( o instanceof Number ) {
                    return Double.valueOf( ( (Number) o ).doubleValue() );
                }
                if ( o instanceof String ) {
                    return ( (String) o ).trim().length() == 0 ? null : Double.valueOf( parseDouble( (String) o ) );
                }
                return o;
            case BOOLEAN:
                if ( o instanceof String ) {
                    return Boolean.valueOf( toBoolean( (String) o ) );
                }
                if ( o instanceof Number ) {
                    return Boolean.valueOf( ( (Number) o ).doubleValue() != 0 );
                }
                return o;
            case DATE:
            case DATETIME: {
                Object d = o;
                if ( o instanceof String ) {
                    d = ( (String) o ).trim().length() == 0 ? null : parseDate( (String) o );
                }
                else if ( o instanceof Date ) {
                    d = new DateTime( ( (Date) o ).getTime() );
                }
                if ( d instanceof DateTime ) {
                    // a copy of its own, so that moving the caller's date does not move this one
                    d = type == DATE ? midnight( (DateTime) d ) : new DateTime( ( (DateTime) d ).getTimeInMillis() );
                }
                return d;
            }
            case LINK:
                if ( o instanceof String ) {
                    return ( (String) o ).trim().length() == 0 ? null : new DocumentLink( (String) o );
                }
                return o;
            default:
                return o;
        }
    }
}
