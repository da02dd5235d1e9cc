/*
 * Runs an import as a template: subclasses supply the parser, matcher, converter, validator,
 * types, mappings and the callbacks. importData resets the results, prepares types and mappings,
 * makes a new matcher, converter and validator, parses the source, and for each row matches,
 * converts and stores every document. store validates, lets onInvalid correct, saves, and sorts
 * the document into created, updated or invalid by asking the converter whether it made it. The
 * result lists stay readable until the next import clears them. getMatcher and getConverter create
 * their object on first use outside an import; importData replaces both.
 */
package de.norvovex.importer;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.log.Logger;
import com.infodesire.v20.util.SimpleCompoundComparable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Base of the importers. An import reads the rows of a source with the parser, and for each row
 * finds the existing documents with the matcher, builds the documents to save with the converter
 * and checks them with the validator. A valid document is saved; an invalid one is offered to
 * onInvalid, which may correct it for another check. After the last row onImport runs.
 *
 * The rows are handled one after the other and each document is saved before the next row is
 * matched, so a later row finds what an earlier row created.
 */
public abstract class Importer {

    /**
     * How often one document may be corrected by onInvalid before it is given up.
     */
    private static final int MAX_CORRECTIONS = 100;

    protected Application application;

    /**
     * Column-to-field maps by name, filled by initMappings.
     */
    protected Map<String, Map<String, String>> mappings = new HashMap<String, Map<String, String>>();

    private Logger logger;
    /**
     * Array keys are compared by identity, so lookups search the entries instead of calling get.
     */
    private Map<String[], String> types;
    private Matcher matcher;
    private Converter converter;
    private Validator validator;

    /**
     * The same list objects are reused, so a caller holding one sees it emptied by the next
     * import.
     */
    private List<Document> created = new ArrayList<Document>();
    private List<Document> updated = new ArrayList<Document>();
    private List<Document> invalid = new ArrayList<Document>();

    public Importer( Application application, Logger logger ) {

        this.application = application;
        this.logger = logger;

    }

    protected abstract Parser createParser();

    protected abstract Matcher createMatcher();

    protected abstract Converter createConverter();

    protected abstract Validator createValidator();

    /**
     * Assigns document types to the identifying columns: each key lists the columns of one type.
     */
    protected abstract Map<String[], String> prepareTypes();

    /**
     * Fills mappings.
     */
    protected abstract void initMappings();

    /**
     * Called for a document that failed validation. Returns true if the document was corrected
     * and should be checked again.
     */
    protected abstract boolean onInvalid( Document document );

    /**
     * Called after a document was saved.
     */
    protected abstract void onSave( Document document );

    /**
     * Called after the last row.
     */
    protected abstract void onImport();

    /**
     * Imports all rows of the source. view is the document of the import mask, handed to the
     * converter; it may be null.
     */
    public void importData( ImportSource source, Document view ) throws ImportException {

        created.clear();
        updated.clear();
        invalid.clear();

        // Types are prepared before the matcher exists, since Matcher.add looks a column's type up
        // through getType.
        types = prepareTypes();
        mappings.clear();
        initMappings();
        // New objects for every import, so the matcher's row maps and the converter's created set
        // start empty and row indexes start again at 0.
        matcher = createMatcher();
        converter = createConverter();
        validator = createValidator();

        // A source that cannot be read throws here, before any row, leaving all three lists empty
        // and onImport uncalled.
        ImportData data = createParser().parse( source );

        for ( int row = 0; row < data.size(); row++ ) {

            Map<String, Value> values = data.getRow( row );
            // matchRow must come first; getMatches and getMissing only read what it registered for
            // this row.
            matcher.matchRow( row, values );
            List<Document> matches = matcher.getMatches( row );
            Set<SimpleCompoundComparable> missing = matcher.getMissing( row );

            CollectionDocument documents = converter.createDocuments( values, matches, missing, view );
            for ( int d = 0; d < documents.getDocumentCount(); d++ ) {

                // Documents are saved in the collection's order, so a later document or row
                // already sees the earlier saves.
                store( row, documents.getDocument( d ) );

            }

        }

        onImport();

    }

    /**
     * Validates and saves one document. The row number in messages counts from 1.
     */
    private void store( int row, Document document ) {

        // Asked before validation, since corrections may change the document.
        boolean isNew = converter.isCreated( document );

        DocumentValidity validity = validator.validate( document );
        int corrections = 0;
        while ( Validator.isInvalid( validity ) ) {

            // The count goes up before the comparison, so onInvalid runs at most MAX_CORRECTIONS
            // times; a false answer ends the loop at once.
            if ( corrections++ >= MAX_CORRECTIONS || !onInvalid( document ) ) {

                // Row index 0 is reported as Row 1.
                logger.error( "Row " + ( row + 1 ) + ": the " + document.getType() + " document is invalid and was not imported: " + validity );
                invalid.add( document );
                return;

            }
            validity = validator.validate( document );

        }

        try {

            document.save( true, false );

        } catch ( Exception e ) {

            // A save failure counts as invalid too, and onSave is not called for it.
            logger.error( "Row " + ( row + 1 ) + ": the " + document.getType() + " document could not be saved: " + e.getMessage() );
            invalid.add( document );
            return;

        }

        onSave( document );
        // holds keeps a document out of a list when several rows touch it, so each counts once.
        if ( isNew ) {

            if ( !holds( created, document ) ) {

                created.add( document );

            }

        } else if ( !holds( updated, document ) ) {

            updated.add( document );

        }

    }

    /**
     * True if the list holds the document; rows that match the same stored document load it
     * afresh, so the stored documents are compared by their links.
     */
    private static boolean holds( List<Document> documents, Document document ) {

        for ( Document listed : documents ) {

            // Identity is checked first, then equal links catch the same stored document loaded
            // again by another row.
            if ( listed == document || listed.createDocumentLink().equals( document.createDocumentLink() ) ) {

                return true;

            }

        }
        return false;

    }

    /**
     * The document type of an identifying column, or null if no prepared type lists it. The type
     * keys are arrays, so the entries are searched.
     */
    public String getType( String column ) {

        // getType may be called outside an import, for example by a matcher made through
        // getMatcher, so types are prepared then if needed.
        if ( types == null ) {

            types = prepareTypes();

        }
        // When several keys list the column, the type found first in the map's iteration order
        // wins.
        for ( Map.Entry<String[], String> entry : types.entrySet() ) {

            for ( String name : entry.getKey() ) {

                if ( name.equals( column ) ) {

                    return entry.getValue();

                }

            }

        }
        return null;

    }

    public Map<String, String> getMapping( String name ) {

        return mappings.get( name );

    }

    public Logger getLogger() {

        return logger;

    }

    public Application getApplication() {

        return application;

    }

    public Matcher getMatcher() {

        // Made on first use; the next importData replaces it with a new one.
        if ( matcher == null ) {

            matcher = createMatcher();

        }
        return matcher;

    }

    public Converter getConverter() {

        if ( converter == null ) {

            converter = createConverter();

        }
        return converter;

    }

    /**
     * The documents the last import created.
     */
    public List<Document> getCreated() {

        return created;

    }

    /**
     * The existing documents the last import saved.
     */
    public List<Document> getUpdated() {

        return updated;

    }

    /**
     * The documents the last import rejected as invalid or could not save.
     */
    public List<Document> getInvalid() {

        return invalid;

    }

}
