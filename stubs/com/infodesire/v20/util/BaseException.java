// Stand-in for the host framework (com.infodesire.v20): the base of the host's checked exceptions.
package com.infodesire.v20.util;

public class BaseException extends Exception {

    public BaseException() {
    }

    public BaseException( String message ) {
        super( message );
    }

    public BaseException( String message, Throwable cause ) {
        super( message, cause );
    }

    public BaseException( Throwable cause ) {
        super( cause );
    }

}
