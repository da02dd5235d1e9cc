// Stand-in for the host framework (com.infodesire.v20): a document link text that cannot be read.
package com.infodesire.v20.document;

/**
 * A document link text that cannot be read (see DocumentLink for the forms).
 */
public class MalformedDocumentLinkException extends IllegalArgumentException {

    public MalformedDocumentLinkException( String message ) {
        super( message );
    }
}
