package de.norvovex.project;

import com.infodesire.v20.document.Document;

/**
 * BL Object for entity AssetChange
 */
public class AssetChange extends DirectProjectDependant
{
  /**
   * Construct from Document.
   */
  public AssetChange(Document bobData)
  {
    // AssetChange adds nothing to DirectProjectDependant beyond this constructor.
    super(bobData);
  }

}
