// Stand-in for the host framework (com.infodesire.v20): the common sentences, filled with their parts.
package com.infodesire.v20.locale;

public class Phrase {

    private static LocalizedString phrase( String text, Object... args ) {
        return new LocalizedString( "Phrases", text, args );
    }

    public static LocalizedString use( Object what ) {
        return phrase( "Use $0", what );
    }

    public static LocalizedString pleaseSelect( Object what ) {
        return phrase( "Please select $0", what );
    }

    public static LocalizedString wrong( Object what, Object expected, Object given ) {
        return phrase( "Wrong $0: expected $1, got $2", what, expected, given );
    }

    public static LocalizedString overwrite( Object what ) {
        return phrase( "Overwrite $0?", what );
    }

    public static LocalizedString wasSuccesful( Object what ) {
        return phrase( "$0 was successful", what );
    }

    public static LocalizedString mustNotBeEmpty( Object what ) {
        return phrase( "$0 must not be empty", what );
    }

    public static LocalizedString or( LocalizeableObject[] choices ) {
        LocalizeableChain chain = new LocalizeableChain();
        for( int i = 0; i < choices.length; i++ ) {
            if( i > 0 ) {
                chain.append( " ", new LocalizedString( "Phrases", "or" ), " " );
            }
            chain.append( choices[ i ] );
        }
        return phrase( "$0", chain );
    }

    public static LocalizedString wasStarted( Object what ) {
        return phrase( "$0 was started", what );
    }

    public static LocalizedString cannotChangeReason( Object what, Object reason ) {
        return phrase( "$0 cannot be changed: $1", what, reason );
    }

    public static LocalizedString belongsTo( Object what, Object owner ) {
        return phrase( "$0 belongs to $1", what, owner );
    }

    public static LocalizedString errorWhile( Object what ) {
        return phrase( "Error while $0", what );
    }

    public static LocalizedString stillExists( Object what ) {
        return phrase( "$0 still exists", what );
    }

    public static LocalizedString notFound( Object what ) {
        return phrase( "$0 not found", what );
    }

    public static LocalizedString notAllowed( Object what ) {
        return phrase( "$0 is not allowed", what );
    }

    public static LocalizedString delete( Object what ) {
        return phrase( "Delete $0", what );
    }

    public static LocalizedString reallyDelete( Object what ) {
        return phrase( "Really delete $0?", what );
    }

}
