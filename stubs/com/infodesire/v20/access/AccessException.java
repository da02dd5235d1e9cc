// Stand-in for the host framework (com.infodesire.v20): the user may not do what was tried.
package com.infodesire.v20.access;

import com.infodesire.v20.application.BsmException;

public class AccessException extends BsmException {

    public AccessException( String message ) {
        super( message );
    }

}
