// Stand-in for the host framework (com.infodesire.v20): the standard validity checks of a document.
package com.infodesire.v20.document;

import com.infodesire.v20.document.template.DocumentField;

/**
 * The standard checks the host makes before a save: a field whose property Mandatory is set
 * must not be empty (error).
 */
public class DocumentValidator {

    public DocumentValidator() {
    }

    /** The findings of the standard checks as a new validity; null if there are none. */
    public DocumentValidity validate( Document document ) {
        DocumentValidity validity = null;
        for ( DocumentField field : document.getFields() ) {
            Value mandatory = field.getProperty( "Mandatory" );
            if ( mandatory != null && mandatory.booleanValue() && field.getValue().isNull() ) {
                if ( validity == null ) {
                    validity = new DocumentValidity( document );
                }
                validity.invalidateField( field.getName(), DocumentValidity.ERROR, field.getCaption() + " must be set" );
            }
        }
        return validity;
    }
}
