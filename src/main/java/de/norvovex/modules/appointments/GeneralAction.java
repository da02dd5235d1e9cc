/*
 * Menu action that opens the team calendar: perform ignores its source and calls
 * startTeamCalendar, which fetches the Projectile component and calls Appointments.start with no
 * date range.
 */
package de.norvovex.modules.appointments;

import com.infodesire.v20.application.Application;

import de.norvovex.projectile.Projectile;

/**
 * Erzeugt die Instanz des Team-Kalenders
 */
public class GeneralAction
    extends com.infodesire.v20.application.GeneralAction {
  
  public void perform(Object source) {
    
    startTeamCalendar(application);
    
  }

  public static void startTeamCalendar(Application application) {
    // Projectile Instanz
    Projectile projectile =
        (Projectile) application.getComponentOfType(Projectile.class);

    Appointments.start( application, projectile, null, null );
  }
  
  
  
}
