// Stand-in for the host framework (com.infodesire.v20): checks on document fields.
package com.infodesire.v20.document.util;

import java.util.Map;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;

/**
 * Checks on document fields.
 */
public class DocumentUtils {

    /**
     * Whether the value may be added to the collection (field fieldIndex of the document): not
     * empty; not already in it unless duplicates are allowed (argument or property
     * AllowDuplicates); a link of the type the property AllowedDocumentType names, if set; and
     * fewer entries than the property MaxEntries, if set.
     */
    public static CollectionReturnCode checkAdd( ValueList collection, Document document, int fieldIndex, Value value,
            boolean allowDuplicates, Map<String, Value> fieldProperties ) {
        if ( value == null || value.isNull() ) {
            return CollectionReturnCode.EMPTY;
        }
        Value dup = fieldProperties == null ? null : fieldProperties.get( "AllowDuplicates" );
        if ( !allowDuplicates && ( dup == null || !dup.booleanValue() ) && collection.contains( value ) ) {
            return CollectionReturnCode.DUPLICATE;
        }
        Value allowed = fieldProperties == null ? null : fieldProperties.get( "AllowedDocumentType" );
        if ( allowed != null && !allowed.isNull() ) {
            DocumentLink link = value.documentLinkValue();
            if ( link == null || !allowed.stringValue().equals( link.getType() ) ) {
                return CollectionReturnCode.WRONG_TYPE;
            }
        }
        Value max = fieldProperties == null ? null : fieldProperties.get( "MaxEntries" );
        if ( max != null && !max.isNull() && collection.size() >= max.intValue() ) {
            return CollectionReturnCode.FULL;
        }
        return CollectionReturnCode.OK;
    }
}
