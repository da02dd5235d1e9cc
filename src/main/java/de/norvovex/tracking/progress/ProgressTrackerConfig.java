/*
 * Read-only view of the choices a progress tracker is built from: entity kind and list, display
 * flags, editor grid use and module settings, with only the duration format writable.
 */
package de.norvovex.tracking.progress;

import com.infodesire.v20.document.Document;

import de.norvovex.pmkernel.EntityType;

import java.util.List;

public interface ProgressTrackerConfig {

  EntityType getEntityType();
  
  List getEntities();
  
  boolean getIndependentStateAndTimeToCompletion();
  
  byte getDurationFormat();
  
  void setDurationFormat( byte format );
  
  boolean getShowTimeToCompletionInProgressTracker();
  
  boolean getShowProgressInProgressTracker();
  
  boolean useEditorGrid();
  
  Document getModuleConfig();
}
