// Stand-in for the host framework (com.infodesire.v20): the plain view of a memory log.
package com.infodesire.v20.log.gui;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.common.constants.LogLevel;
import com.infodesire.v20.log.LogMessage;
import com.infodesire.v20.log.MemoryLog;

public class SimpleLogView extends LogView {

    private final boolean showAll;

    /** showAll: show every message, also those of levels below warning. */
    public SimpleLogView( Application application, MemoryLog log, boolean showAll ) {
        super( application, log );
        this.showAll = showAll;
    }

    @Override
    protected boolean shows( LogMessage message ) {
        return showAll || message.getLevel().compareTo( LogLevel.WARNING ) >= 0;
    }

}
