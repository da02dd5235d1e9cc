// Stand-in for the host framework (com.infodesire.v20): the answer to whether a value may be added to a collection field.
package com.infodesire.v20.document.util;

import java.util.Map;

import com.infodesire.v20.document.Value;
import com.infodesire.v20.locale.LocalizedString;

/**
 * Whether a value may be added to a collection field, and if not, why (see DocumentUtils.checkAdd).
 */
public enum CollectionReturnCode {

    OK, EMPTY, DUPLICATE, WRONG_TYPE, FULL;

    /** The message for the user; the field's properties fill in the allowed type and the maximum. */
    public LocalizedString createMessage( Map<String, Value> fieldProperties ) {
        switch ( this ) {
            case EMPTY:
                return new LocalizedString( "Error", "An empty entry cannot be added" );
            case DUPLICATE:
                return new LocalizedString( "Error", "The entry is already in the list" );
            case WRONG_TYPE:
                return new LocalizedString( "Error", "Only documents of type $0 can be added", property( fieldProperties, "AllowedDocumentType" ) );
            case FULL:
                return new LocalizedString( "Error", "The list cannot hold more than $0 entries", property( fieldProperties, "MaxEntries" ) );
            default:
                return new LocalizedString( "Error", "OK" );
        }
    }

    private static String property( Map<String, Value> properties, String name ) {
        Value v = properties == null ? null : properties.get( name );
        return v == null ? "" : v.toString();
    }
}
