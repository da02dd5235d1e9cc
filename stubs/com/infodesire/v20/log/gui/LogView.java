// Stand-in for the host framework (com.infodesire.v20): a view that shows the messages of a memory log.
package com.infodesire.v20.log.gui;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.log.LogMessage;
import com.infodesire.v20.log.MemoryLog;

public abstract class LogView extends View {

    private final MemoryLog log;

    protected LogView( Application application, MemoryLog log ) {
        super( application );
        this.log = log;
    }

    public MemoryLog getLog() {
        return log;
    }

    /** Empties the log shown. */
    public void clear() {
        log.clear();
    }

    /** True when the view shows the message. */
    protected boolean shows( LogMessage message ) {
        return true;
    }

    @Override
    public String toText() {
        StringBuilder text = new StringBuilder( "View " + getClass().getSimpleName() );
        for( LogMessage message : log.getMessages() ) {
            if( shows( message ) ) {
                text.append( "\n  " ).append( message );
            }
        }
        return text.toString();
    }

}
