// Stand-in for the host framework (com.infodesire.v20): the base of the host's checked exceptions.
package com.infodesire.v20.application;

import com.infodesire.v20.util.BaseException;

/**
 * The base of the host's checked exceptions (application, datastore and document errors).
 */
public class BsmException extends BaseException {

    public BsmException( String message ) {
        super( message );
    }

    public BsmException( String message, Throwable cause ) {
        super( message, cause );
    }

    public BsmException( Throwable cause ) {
        super( cause == null ? null : cause.getMessage(), cause );
    }
}
