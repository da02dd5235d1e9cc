// Stand-in for the host framework (com.infodesire.v20): the standard validity checks of a document.
package com.infodesire.v20.document;

import com.infodesire.v20.document.template.DocumentField;

/**
 * The standard checks the host makes before a save: a field whose property Mandatory is set
 * must not be empty (error); a field whose property Unique is set must not hold the value of
 * another stored document of the type (error).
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
            Value unique = field.getProperty( "Unique" );
            if ( unique != null && unique.booleanValue() && !field.getValue().isNull() && taken( document, field ) ) {
                if ( validity == null ) {
                    validity = new DocumentValidity( document );
                }
                validity.invalidateField( field.getName(), DocumentValidity.ERROR, field.getCaption() + " is taken" );
            }
        }
        return validity;
    }

    /** True if another stored document of the type holds the field's value. */
    private boolean taken( Document document, DocumentField field ) {
        com.infodesire.v20.datastore.Query query = com.infodesire.v20.datastore.Query.create( false, document.getType() );
        query.add( com.infodesire.v20.datastore.Query.exp( field.getName(), "=", field.getValue() ) );
        CollectionDocument found = document.getApplication().performQuery( query );
        for ( int i = 0; i < found.getDocumentCount(); i++ ) {
            if ( found.getDocument( i ) != document && !String.valueOf( found.getDocument( i ).getId() ).equals( String.valueOf( document.getId() ) ) ) {
                return true;
            }
        }
        return false;
    }
}
