// Stand-in for the host framework (com.infodesire.v20): the template of a document type (fields, kinds, defaults, properties, listener).
package com.infodesire.v20.document.template;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentImpl;
import com.infodesire.v20.document.Value;

/**
 * The template of a document type: its fields with kinds, default values and properties, and
 * the template properties (Caption, DisplayFields, StateField, Listener, ...). The property
 * Listener names the listener class (an ExtendedActionListener); the host makes one instance
 * and sends it the lifecycle commands of the type's documents.
 * <p>
 * A template is made by the host (new DocumentTemplate(app, datastore, type) and addValue /
 * setProperty), from a document describing it (DocumentHelper), and added with
 * Application.addTemplate or Templates.addSessionTemplate.
 */
public class DocumentTemplate extends Document {

    private Object listener;

    public DocumentTemplate( Application application, String datastore, String type ) {
        super( application );
        setType( type );
        setDatastoreName( datastore );
    }

    /** A template with the fields, kinds, defaults and properties of the document. */
    public DocumentTemplate( Document description, String datastore ) {
        super( description, false, true );
        setDatastoreName( datastore );
    }

    /**
     * The listener named by the property Listener, made on first use; null if none is named.
     *
     * @throws IllegalStateException if the class cannot be made
     */
    public Object getListener() {
        if ( listener == null ) {
            Value name = getProperties().get( "Listener" );
            if ( name != null && !name.isNull() ) {
                try {
                    listener = Class.forName( name.stringValue().trim() ).getDeclaredConstructor().newInstance();
                }
                catch ( ReflectiveOperationException ex ) {
                    throw new IllegalStateException( "Listener " + name + " of template " + getType() + " cannot be made: " + ex, ex );
                }
            }
        }
        return listener;
    }

    /** Host side: sets the listener object itself. */
    public void setListener( Object listener ) {
        this.listener = listener;
    }

    /** A new document of the type: the template's fields with copies of the default values. */
    public Document createDocument() {
        Document document = new DocumentImpl( getApplication() );
        document.setType( getType() );
        document.setDatastoreName( getDatastoreName() );
        for ( DocumentField f : getFields() ) {
            document.getFields().add( f.copy() );
        }
        document.setUnchanged();
        return document;
    }
}
