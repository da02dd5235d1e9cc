// Stand-in for the host framework (com.infodesire.v20): adding a field that the document already has.
package com.infodesire.v20.document;

/**
 * Adding a field under a name that the document already has. Unchecked: code that builds
 * dialog documents catches it, code that knows the names are new does not.
 */
public class DuplicateValueException extends RuntimeException {

    public DuplicateValueException( String message ) {
        super( message );
    }
}
