// Stand-in for the host framework (com.infodesire.v20): the server running the application (clock, timed actions, files).
package com.infodesire.v20.application;

import com.infodesire.v20.timedaction.TimedActionManager;
import com.infodesire.v20.util.DateTime;

/**
 * The server the application runs on: its clock, its timed actions and its uploaded files.
 */
public class Server {

    private static Server server;

    private final TimedActionManager timedActionManager = new TimedActionManager();
    private final FileManager fileManager = new FileManager();

    /** The server (made on first use). */
    public static synchronized Server getServer() {
        if ( server == null ) {
            server = new Server();
        }
        return server;
    }

    /** The current time: the current application's clock, else the system clock. */
    public DateTime now() {
        Application application = Application.getCurrent();
        return application != null ? application.now() : new DateTime( System.currentTimeMillis() );
    }

    public TimedActionManager getTimedActionManager() {
        return timedActionManager;
    }

    public FileManager getFileManager() {
        return fileManager;
    }
}
