// Stand-in for the host framework (com.infodesire.v20): the numbers of an automatic number range are used up.
package com.infodesire.v20.util.autonumber;

public class NumberExceededException extends AutoNumberException {

    public NumberExceededException( String message ) {
        super( message );
    }

}
