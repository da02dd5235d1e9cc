/*
 * Action component for the Appointments menu entry. It supplies a fixed caption and icon, carries
 * the access key the menu access manager returns for "Appointments", and on perform delegates to
 * GeneralAction.startTeamCalendar to open the calendar. The ajax and confirmOnFrontend flags are
 * plain settable properties that start as false.
 */
package de.norvovex.modules.appointments;

import com.infodesire.v20.access.acl.AccessControlKey;
import com.infodesire.v20.action.Action;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.components.ApplicationComponent;
import com.infodesire.v20.gui.access.MenuAccessManager;
import com.infodesire.v20.locale.LocalizedString;

/**
 * Erzeugt die Instanz des Team-Kalenders
 */
public class TeamCalendarAction implements Action, ApplicationComponent {

  public final static LocalizedString CAPTION = new LocalizedString("Menu", "Appointments");

  public final static String ICON = "calendar";

  private AccessControlKey accessControlKey;

  
  public TeamCalendarAction(MenuAccessManager menuAccessManager) {

    // The key is looked up once, at construction, and the getter returns that same object
    // afterwards.
    accessControlKey = menuAccessManager.getAccessKey("Appointments"); 
  }

  /**
   * @return access control key of the menu entry
   */
  public AccessControlKey getAccessControlKey() {
    return accessControlKey;
  }  
  
  /* (non-Javadoc)
   * @see com.infodesire.v20.action.Action#getCaption()
   */
  @Override
  public LocalizedString getCaption() {
    return CAPTION;
  }

  /* (non-Javadoc)
   * @see com.infodesire.v20.action.Action#getIcon()
   */
  public String getIcon() {
    return ICON;
  }
  
  /* (non-Javadoc)
   * @see com.infodesire.v20.action.Action#perform(com.infodesire.v20.application.Application)
   */
  public void perform(Application application) {
    
    GeneralAction.startTeamCalendar(application);
  }

  /* (non-Javadoc)
   * @see com.infodesire.v20.action.Action#getGroup()
   */
  public String getGroup() {
    // No group is given; every call returns null.
    return null;
  }

  /* (non-Javadoc)
   * @see com.infodesire.v20.application.components.ApplicationComponent
   *           #getName()
   */
  public String getName() {
    // The component name is the caption's message text, so it follows the same Menu/Appointments
    // localized string.
    return CAPTION.getMessage();
  }  
  
  
  
  private boolean ajax = false;

  public boolean getAjax() {
    return ajax;
  }

  public void setAjax(boolean ajax) {
    this.ajax = ajax;
  }  
  
  private boolean confirmOnFrontend;
  
  /* (non-Javadoc)
   * @see com.infodesire.v20.action.Action#getConfirmOnFrontend()
   */
  public boolean getConfirmOnFrontend() {
    return confirmOnFrontend;
  }
  
  
  public void setConfirmOnFrontend(boolean confirmOnFrontend) {
    this.confirmOnFrontend = confirmOnFrontend;
  }
    
  
  
}
