/*
 * Checked exception of the import; ImportView shows its message in a dialog instead of results.
 */
package de.norvovex.importer;

/**
 * Raised when the import source cannot be read or parsed.
 */
public class ImportException extends Exception {

    private static final long serialVersionUID = 1L;

    public ImportException( String message ) {

        super( message );

    }

    public ImportException( String message, Throwable cause ) {

        super( message, cause );

    }

}
