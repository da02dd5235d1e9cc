// Stand-in for the host framework (com.infodesire.v20): an automatic number could not be given.
package com.infodesire.v20.util.autonumber;

import com.infodesire.v20.util.BaseException;

public class AutoNumberException extends BaseException {

    public AutoNumberException( String message ) {
        super( message );
    }

}
