/*
 * A module object that gives the progress tracker its name and carries its settings; the document
 * notifications of the Module interface are left empty.
 */
package de.norvovex.modules.progressTracker;

import com.infodesire.v20.application.components.Module;
import com.infodesire.v20.document.Document;

/**
 * The progress tracker module, registered with the application under the name
 * "ProgressTracker". It carries the module's settings.
 */
public class ProgressTracker implements Module {

  /**
   * The name getName returns, under which the application knows the module.
   */
  public static final String NAME = "ProgressTracker";

  /**
   * Settings handed in at construction and returned as they are by getConfig.
   */
  private DocumentBasedProgressTrackerConfig config;


  public ProgressTracker( DocumentBasedProgressTrackerConfig config ) {
    this.config = config;
  }


  public String getName() {
    return NAME;
  }


  public DocumentBasedProgressTrackerConfig getConfig() {
    return config;
  }


  /**
   * The progress tracker reads jobs and time bits when it is opened and keeps nothing that
   * document changes would have to update, so the notifications below have nothing to do.
   */
  public void insert( Document document ) {
  }


  /**
   * As with insert, there is nothing to update.
   */
  public void update( Document document ) {
  }


  public void delete( Document document ) {
  }

}
