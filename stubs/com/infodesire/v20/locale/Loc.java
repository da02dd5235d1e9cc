// Stand-in for the host framework (com.infodesire.v20): short ways to make captions of the usual categories.
package com.infodesire.v20.locale;

public class Loc {

    /** The name of a document type, field or thing. */
    public static LocalizedString name( String key ) {
        return new LocalizedString( "Name", key );
    }

    /** The name for count things; the key names the thing, no plural table is kept. */
    public static LocalizedString name( int count, String key ) {
        return new LocalizedString( "Name", key );
    }

    public static LocalizedString error( String text, Object... args ) {
        return new LocalizedString( "Error", text, args );
    }

    public static LocalizedString local( String category, String key ) {
        return new LocalizedString( category, key );
    }

    public static LocalizedString system( String key ) {
        return new LocalizedString( "System", key );
    }

    public static LocalizedString toolip( String key ) {
        return new LocalizedString( "ToolTip", key );
    }

    /** A text shown as it is. */
    public static LocalizedString untranslated( String text ) {
        return new LocalizedString( null, text );
    }

}
