// Stand-in for the host framework (com.infodesire.v20): one message of a log, with its level.
package com.infodesire.v20.log;

import com.infodesire.v20.common.constants.LogLevel;
import com.infodesire.v20.locale.LocalizeableChain;
import com.infodesire.v20.locale.Translator;

public class LogMessage {

    private final LogLevel level;
    private final Object message;

    public LogMessage( LogLevel level, Object message ) {
        this.level = level;
        this.message = message;
    }

    public LogLevel getLevel() {
        return level;
    }

    public Object getMessage() {
        return message;
    }

    public String toString( Translator translator ) {
        return level + ": " + new LocalizeableChain( message ).toString( translator );
    }

    @Override
    public String toString() {
        return toString( null );
    }

}
