// Stand-in for the host framework (com.infodesire.v20): reports an exception that no caller handles.
package com.infodesire.v20.util.exception;

import org.apache.log4j.Logger;

public class ExceptionFormatter {

    /** Writes the exception with its stack trace to the host log. */
    public static void handle( Throwable ex ) {
        Logger.getLogger( "bsm" ).error( ex.toString(), ex );
    }

}
