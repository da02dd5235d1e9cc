/*
 * Runs the template checks and the import-specific checks on a document and judges the combined
 * result. validate clears the old validity, runs both kinds of checks in turn and returns what
 * they recorded. isInvalid turns that result into a save decision.
 */
package de.norvovex.importer;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentValidity;

/**
 * Checks an imported document before it is saved. The plain validator runs the checks of the
 * document's template; subclasses add their own in validateDocument.
 */
public class Validator {

    public Validator() {

    }

    /**
     * Validates the document afresh: an earlier result is dropped first, so a document that was
     * corrected after a failed check is judged on its new content. A failing template check is
     * logged and the import checks still run. Returns the validity, null when nothing was found.
     */
    public DocumentValidity validate( Document document ) {

        document.setValidity( null );
        try {

            document.validate();

        } catch ( Exception e ) {

            document.getApplication().log( e );

        }
        validateDocument( document );
        return document.getValidity();

    }

    /**
     * True when the validity holds an error (level 2 or more). Warnings do not stop a save.
     */
    public static boolean isInvalid( DocumentValidity validity ) {

        // Example: level 1 is a warning and gives false, level 2 gives true, and a null validity
        // gives false.
        return validity != null && validity.getValidity() >= 2;

    }

    /**
     * Import-specific checks. They record their findings in the document's validity.
     */
    protected void validateDocument( Document document ) {

    }

}
