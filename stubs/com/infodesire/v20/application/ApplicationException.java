// Stand-in for the host framework (com.infodesire.v20): an error raised by application logic, e.g. a listener blocking a delete.
package com.infodesire.v20.application;

import com.infodesire.v20.locale.LocalizedString;

/**
 * An error raised by application logic; a listener that throws it in BeforeDelete blocks the delete.
 * The message is the localized text given.
 */
public class ApplicationException extends BsmException {

    public ApplicationException( String message ) {
        super( message );
    }

    public ApplicationException( String message, Throwable cause ) {
        super( message, cause );
    }

    public ApplicationException( LocalizedString message ) {
        super( message == null ? null : message.toString() );
    }

    public ApplicationException( Throwable cause ) {
        super( cause );
    }
}
