/*
 * Duration format whose display style is read from the project settings once, when the instance is
 * built.
 */
package de.norvovex.util;

import com.infodesire.v20.application.components.ApplicationComponent;

import de.norvovex.config.ProjectileSettings;

public class DurationFormat extends com.infodesire.v20.document.format.DurationFormat implements
    ApplicationComponent {

  public DurationFormat(ProjectileSettings projectileSettings) {
    super(projectileSettings.getDurationDisplayStyle());
  }
  
}
