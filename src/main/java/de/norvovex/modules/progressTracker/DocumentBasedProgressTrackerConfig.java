/*
 * Wraps the progress tracker's settings document and hands it out unchanged.
 */
package de.norvovex.modules.progressTracker;

import com.infodesire.v20.document.Document;

/**
 * Settings of the progress tracker module, kept in a settings document (for example the field
 * ShowUseEditorGridInConfigDialog).
 */
public class DocumentBasedProgressTrackerConfig {

  /**
   * The settings document, set once by the constructor; this class reads none of its fields.
   */
  private Document document;


  public DocumentBasedProgressTrackerConfig( Document document ) {
    this.document = document;
  }


  public Document getDocument() {
    return document;
  }

}
