package de.norvovex.importer;

/**
 * Kind of source chosen in the import dialog. It decides which reader the default parser uses.
 */
public enum ImportDialogSourceType {

    /** A CSV file with a header line. */
    CSV,

    /** The documents of one type in the application's datastore. */
    DATASTORE

}
