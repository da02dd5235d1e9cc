// Stand-in for the host framework (com.infodesire.v20): the host's log (log4j).
package com.infodesire.v20.application;

import org.apache.log4j.Logger;

/**
 * The host's log.
 */
public class BsmLogger {

    public static final Logger logger = Logger.getLogger( "bsm" );
}
