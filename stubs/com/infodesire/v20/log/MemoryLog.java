// Stand-in for the host framework (com.infodesire.v20): a log that keeps its messages in memory to be shown later.
package com.infodesire.v20.log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.common.constants.LogLevel;

public class MemoryLog {

    protected final Application application;
    private final List<LogMessage> messages = new ArrayList<LogMessage>();

    public MemoryLog( Application application ) {
        this.application = application;
    }

    /** Keeps a message; message is a LocalizeableObject or any object shown by toString(). */
    public void log( LogLevel level, Object message ) {
        messages.add( new LogMessage( level, message ) );
    }

    public void log( LogMessage message ) {
        messages.add( message );
    }

    public void logAll( MemoryLog other ) {
        if( other != null ) {
            messages.addAll( other.messages );
        }
    }

    public void error( Object message ) {
        log( LogLevel.ERROR, message );
    }

    public void warning( Object message ) {
        log( LogLevel.WARNING, message );
    }

    public void info( Object message ) {
        log( LogLevel.INFO, message );
    }

    /** The messages of the given level, in the order they were logged. */
    public Iterator<LogMessage> getMessages( LogLevel level ) {
        List<LogMessage> result = new ArrayList<LogMessage>();
        for( LogMessage message : messages ) {
            if( message.getLevel() == level ) {
                result.add( message );
            }
        }
        return result.iterator();
    }

    public List<LogMessage> getMessages() {
        return messages;
    }

    public boolean hasErrors() {
        return getMessages( LogLevel.ERROR ).hasNext();
    }

    public boolean isEmpty() {
        return messages.isEmpty();
    }

    public int size() {
        return messages.size();
    }

    public void clear() {
        messages.clear();
    }

    /** One line a message: level and text. */
    public String toString( Application application ) {
        StringBuilder text = new StringBuilder();
        for( LogMessage message : messages ) {
            text.append( message ).append( '\n' );
        }
        return text.toString();
    }

    @Override
    public String toString() {
        return toString( application );
    }

}
