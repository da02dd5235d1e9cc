// Stand-in for the host framework (com.infodesire.v20): where an import or a job writes its messages.
package com.infodesire.v20.log;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.common.constants.LogLevel;

public class Logger {

    private final Application application;
    private final MemoryLog log;

    public Logger( Application application ) {
        this.application = application;
        this.log = new MemoryLog( application );
    }

    public void error( Object message ) {
        log.log( LogLevel.ERROR, message );
        application.transcript( "error", String.valueOf( message ) );
    }

    public void warning( Object message ) {
        log.log( LogLevel.WARNING, message );
        application.transcript( "warning", String.valueOf( message ) );
    }

    public void info( Object message ) {
        log.log( LogLevel.INFO, message );
        application.transcript( "info", String.valueOf( message ) );
    }

    public MemoryLog getLog() {
        return log;
    }

}
