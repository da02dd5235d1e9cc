/*
 * Loads and checks the rule document that configures the time tracker. The constructor resolves it
 * once through the Projectile component and fails if it is unusable. Afterwards getConfiguration
 * hands out that same document on every call.
 */
package de.norvovex.tracking_2;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;

import de.norvovex.projectile.Projectile;
import de.norvovex.tracking_2.config.TTScriptConfig;

/**
 * Reads the time tracker rules from the customization document "TimeTrackerScript". It holds the
 * collections Tables, Restrictions, Attributes and Colors (links to the rule documents); without
 * Tables and Attributes there are no rules, and the configurator cannot be made.
 */
public class TimeTrackerScriptConfigurator implements TTScriptConfig {

  public static final String CUSTOMIZATION = "TimeTrackerScript";

  private Document configuration;


  /**
   * Loads the rule document once; without it the time tracker cannot work, so this throws.
   */
  public TimeTrackerScriptConfigurator( Application application ) throws Exception {

    Projectile projectile = (Projectile) application.getComponentOfType( Projectile.class );
    configuration = projectile.getCustomization( CUSTOMIZATION );
    // Only Tables and Attributes are required; Restrictions and Colors may be absent. A missing
    // document and a missing collection raise the same message.
    if( configuration == null || ! configuration.has( "Tables" ) || ! configuration.has( "Attributes" ) )
      throw new Exception( "TimeTracker: customization \"" + CUSTOMIZATION + "\" not found" );
  }


  /**
   * Never null once constructed, because the constructor throws instead of leaving the field null.
   */
  public Document getConfiguration() {
    return configuration;
  }

}
