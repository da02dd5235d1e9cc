/*
 * Builds, for one import row, the documents the importer validates and saves. A subclass
 * implements createDocuments and uses createDocument for each identifier the matcher found missing
 * and fillDocument to copy the mapped columns. Every document made by createDocument is recorded
 * by identity, and the importer asks isCreated to count a saved document as created or updated.
 * The importer, its application and its logger are read once when the converter is built.
 */
package de.norvovex.importer;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.log.Logger;
import com.infodesire.v20.util.SimpleCompoundComparable;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Turns one row into the documents to save: new documents for the missing identifiers and the
 * matched documents, filled from the row data.
 */
public abstract class Converter {

    protected Application application;
    protected Importer importer;
    protected Logger logger;

    /**
     * The documents made by createDocument, so the importer can tell new documents from matched
     * ones.
     */
    private Set<Document> created = Collections.newSetFromMap( new IdentityHashMap<Document, Boolean>() );

    public Converter( Importer importer ) {

        this.importer = importer;
        this.application = importer.application;
        this.logger = importer.getLogger();

    }

    /**
     * Builds the documents of one row. view is the document of the import mask, or null when the
     * import runs without a mask.
     */
    protected abstract CollectionDocument createDocuments( Map<String, Value> data, List<Document> matches, Set<SimpleCompoundComparable> missing, Document view );

    /**
     * A new, unsaved document of the identifier's type, with its key fields set to the values the
     * matcher searched for.
     */
    protected Document createDocument( SimpleCompoundComparable identifier ) {

        Matcher matcher = importer.getMatcher();
        // The type and keys come from what Matcher.add registered for the identifier, so the
        // identifier must be one of the missing ones of a row.
        String type = matcher.getType( identifier );

        Document document;
        try {

            document = application.createDocument( type );

        } catch ( Exception e ) {

            // Any failure becomes an unchecked exception, so it leaves importData past its
            // ImportException clause and stops the import at this row.
            throw new IllegalStateException( "Cannot create a " + type + " document: " + e.getMessage(), e );

        }

        Map<String, Value> keys = matcher.getKeys( identifier );
        if ( keys != null ) {

            for ( Map.Entry<String, Value> key : keys.entrySet() ) {

                // Keys without a value are skipped, so those fields keep whatever the new document
                // starts with.
                if ( key.getValue() != null && !key.getValue().isNull() ) {

                    document.setValue( key.getKey(), new Value( key.getValue() ) );

                }

            }

        }

        // Recorded before it is returned, so isCreated is true for it even if the subclass never
        // uses it.
        created.add( document );
        return document;

    }

    /**
     * Copies the mapped columns of the row into the document: mapping goes from column name to
     * field name. Columns the row does not hold leave their field unchanged.
     */
    protected void fillDocument( Document document, Map<String, Value> data, Map<String, String> mapping ) {

        // Without a mapping the document is left as it is.
        if ( mapping == null ) {

            return;

        }

        for ( Map.Entry<String, String> entry : mapping.entrySet() ) {

            // containsKey rather than a null check, so a column the row holds with a null value
            // still sets its field.
            if ( data.containsKey( entry.getKey() ) ) {

                document.setValue( entry.getValue(), new Value( data.get( entry.getKey() ) ) );

            }

        }

    }

    /**
     * True if the document was made by createDocument in this import.
     */
    public boolean isCreated( Document document ) {

        return created.contains( document );

    }

}
