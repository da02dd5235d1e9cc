// Stand-in for the host framework (com.infodesire.v20): an input/output failure of the host.
package com.infodesire.v20.util;

import com.infodesire.v20.application.BsmException;

public class BaseIOException extends BsmException {

    public BaseIOException( String message ) {
        super( message );
    }

    public BaseIOException( String message, Throwable cause ) {
        super( message, cause );
    }

}
