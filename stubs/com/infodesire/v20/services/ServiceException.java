// Stand-in for the host framework (com.infodesire.v20): a service could not be created or did not work.
package com.infodesire.v20.services;

public class ServiceException extends Exception {


    public ServiceException( String message ) {
        super( message );
    }


    public ServiceException( String message, Throwable cause ) {
        super( message, cause );
    }


}
