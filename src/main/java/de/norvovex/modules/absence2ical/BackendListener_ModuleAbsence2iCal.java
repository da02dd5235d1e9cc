package de.norvovex.modules.absence2ical;

import com.infodesire.v20.action.listener.DefaultTemplateActionListener;

/**
 * GUI event listener for the module <code>ModuleAbsence2iCal</code>
 */
public class BackendListener_ModuleAbsence2iCal
  extends DefaultTemplateActionListener {


}
