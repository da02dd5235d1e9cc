/*
 * Fetches the TimeTracker settings component from the application on the first getConfig call and
 * keeps it in a field for all later calls.
 */
package de.norvovex.tracking_2.config;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.components.ApplicationComponent;

import de.norvovex.projectile.TimeTracker;

/**
 * Component that hands out the shared time tracker settings. The settings are the TimeTracker
 * component registered with the application; they are looked up on first use and then kept, so
 * every caller shares (and may change) the same object.
 */
public class TTConfigAdapter implements ApplicationComponent {

  private Application application;

  private TimeTracker config;


  public TTConfigAdapter( Application application ) {
    this.application = application;
  }


  public TimeTracker getConfig() {
    // The lookup runs only while nothing is kept; when it finds no component, the field stays null
    // and the exception is thrown again on every call until one is registered.
    if( config == null ) {
      config = (TimeTracker) application.getComponentOfType( TimeTracker.class );
      if( config == null )
        throw new IllegalStateException( "TimeTracker: no TimeTracker settings registered" );
    }
    return config;
  }

}
