// Stand-in for the host framework (com.infodesire.v20): a general action a user starts from the menu.
package com.infodesire.v20.application;

import com.infodesire.v20.gui.View;

/**
 * An action the user starts from the menu. The host makes it with the no-argument constructor,
 * sets the application (setApplication) and calls perform with the menu entry as source.
 */
public abstract class GeneralAction {

    protected Application application;

    public void setApplication( Application application ) {
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }

    /** Runs the action; source is what started it (the menu entry), may be null. */
    public abstract void perform( Object source );

    /**
     * Opens the team calendar: a view on a new document of type TeamCalendar (made from its
     * template) showing the current user's appointments.
     */
    public static void startTeamCalendar( Application application ) {
        View view = application.getViewManager().getViewForDocument( application.create( "TeamCalendar" ) );
        application.show( view );
    }
}
