package de.norvovex.util;

import com.infodesire.v20.application.GeneralAction;

/**
 * The action to start the CustomerExportView.
 * @see com.infodesire.v20.application.GeneralAction
 */
public class CustomerExportViewStarter extends GeneralAction
{

  /**
   * Creates and shows the CustomerExportView.
   * @param _source the source of the action.
   */
  public void perform( Object _source )
  {
    // Each run creates a new dialog with its own document.
    application.showView( new CustomerExportView( application ) );
  }
}
