/*
 * Registers the calendar-related consolidate plugins with the application's plugin container, and
 * opens the team calendar. registerConsolidatePlugins fetches the container and each plugin
 * component by type, and registers only the plugins the application provides; the open-decisions
 * plugin is also gated by its template. start can narrow the date range in TeamCalendarConfig. It
 * then shows either the Ajax view or a classic view built from model, view and controller,
 * depending on the GUI mode and the module's config document. actionPerformed routes select:
 * commands into start with no date bounds.
 */
package de.norvovex.modules.appointments;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.application.components.ConfigDatastore;
import com.infodesire.v20.application.components.impl.SimpleModule;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.intro.consolidate.ConsolidatePluginContainer;
import com.infodesire.v20.mail.consolidate.MailPlugin;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.StringUtils;

import de.norvovex.calendar.TeamCalendarConfig;
import de.norvovex.calendar.TeamCalendarController;
import de.norvovex.calendar.TeamCalendarModel;
import de.norvovex.calendar.TeamCalendarView;
import de.norvovex.calendar.ajax.TeamCalendarAjaxView;
import de.norvovex.intro.consolidate.AbsencesPlugin;
import de.norvovex.intro.consolidate.ActionsPlugin;
import de.norvovex.intro.consolidate.BankHolidayPlugin;
import de.norvovex.intro.consolidate.CampaignsPlugin;
import de.norvovex.intro.consolidate.DatesPlugin;
import de.norvovex.intro.consolidate.HolidaysPlugin;
import de.norvovex.intro.consolidate.IssuesPlugin;
import de.norvovex.intro.consolidate.JobEndsPlugin;
import de.norvovex.intro.consolidate.MeetingPlugin;
import de.norvovex.intro.consolidate.MilestonesPlugin;
import de.norvovex.intro.consolidate.OpenDecisionsPlugin;
import de.norvovex.intro.consolidate.ProjectEndsPlugin;
import de.norvovex.intro.consolidate.TodosPlugin;
import de.norvovex.projectile.Projectile;

import java.awt.event.ActionEvent;

/**
 * Module containing all code concerning the team calendar: permony properties,
 * meetings, ...
 */
public class Appointments extends SimpleModule implements
    ExtendedActionListener {

  /**
   * Module name text, the same as the key "Appointments" that start uses when it reads the
   * module's config document.
   */
  public final static String MODULE_NAME = "Appointments";

  /**
   * @param application Application
   * @param config Configuration
   */
  public Appointments(Application application,
      DocumentBasedAppointmentsConfig config) {
    super(application, config);
  }


  /**
   * Appointment plugins
   * @param application
   */
  public static void registerConsolidatePlugins(Application application) {
    // The container is fetched once and reused for every registration below, and registrations
    // happen in the order written. Each plugin the application returns as null is skipped, so
    // which plugins get registered depends on which components exist.
    ConsolidatePluginContainer consolidatePluginContainer =
        (ConsolidatePluginContainer) application
            .getComponentOfType(ConsolidatePluginContainer.class);

    // Dates
    DatesPlugin datesPlugin =
        (DatesPlugin) application.getComponentOfType(DatesPlugin.class);
    if ( datesPlugin != null ) {
      consolidatePluginContainer.registerPlugin(datesPlugin);
    }    

    // Actions
    ActionsPlugin actionsPlugin =
        (ActionsPlugin) application.getComponentOfType(ActionsPlugin.class);
    if ( actionsPlugin != null ) {
      consolidatePluginContainer.registerPlugin(actionsPlugin);
    }

    // JobEnds
    JobEndsPlugin jobEndsPlugin =
        (JobEndsPlugin) application.getComponentOfType(JobEndsPlugin.class);
    if ( jobEndsPlugin != null ) {
      consolidatePluginContainer.registerPlugin(jobEndsPlugin);
    }

    // Issues ...
    IssuesPlugin issuesPlugin =
        (IssuesPlugin) application.getComponentOfType(IssuesPlugin.class);
    if ( issuesPlugin != null ) {
      consolidatePluginContainer.registerPlugin(issuesPlugin);
    }
    
    // Milestones
    MilestonesPlugin milestonesPlugin =
        (MilestonesPlugin) application.getComponentOfType(MilestonesPlugin.class);
    if ( milestonesPlugin != null ) {
      consolidatePluginContainer.registerPlugin(milestonesPlugin);
    }
    
    // ProjectEnds
    ProjectEndsPlugin projectEndsPlugin =
        (ProjectEndsPlugin) application.getComponentOfType(ProjectEndsPlugin.class);
    if ( projectEndsPlugin != null ) {
      consolidatePluginContainer.registerPlugin(projectEndsPlugin);
    }    

    // Absences
    AbsencesPlugin absencesPlugin =
        (AbsencesPlugin) application.getComponentOfType(AbsencesPlugin.class);
    if ( absencesPlugin != null ) {
      consolidatePluginContainer.registerPlugin(absencesPlugin);
    }    

    // Holidays
    HolidaysPlugin holidaysPlugin =
        (HolidaysPlugin) application.getComponentOfType(HolidaysPlugin.class);
    if ( holidaysPlugin != null ) {
      consolidatePluginContainer.registerPlugin(holidaysPlugin);
    }    

    // Bank Holidays
    BankHolidayPlugin bankHolidayPlugin =
        (BankHolidayPlugin) application.getComponentOfType(BankHolidayPlugin.class);
    if ( bankHolidayPlugin != null ) {
      consolidatePluginContainer.registerPlugin(bankHolidayPlugin);
    }    

    // Mails
    MailPlugin mailPlugin =
        (MailPlugin) application.getComponentOfType(MailPlugin.class);
    if ( mailPlugin != null ) {
      consolidatePluginContainer.registerPlugin(mailPlugin);
    }

    // ToDos
    TodosPlugin todosPlugin =
        (TodosPlugin) application.getComponentOfType(TodosPlugin.class);
    if ( todosPlugin != null ) {
      consolidatePluginContainer.registerPlugin(todosPlugin);
    }    
    
    // Campaigns
    CampaignsPlugin campaignsPlugin =
        (CampaignsPlugin) application.getComponentOfType(CampaignsPlugin.class);
    if ( campaignsPlugin != null ) {
      consolidatePluginContainer.registerPlugin(campaignsPlugin);
    }
     
    // Open decisions only if their template enables the consolidate view
    DocumentTemplate openDecisionTemplate = application.getTemplate("OpenDecision");
    // OpenDecisions is the only conditional plugin. A missing OpenDecision template, a missing
    // ShowInConsolidateView property, or a false value each leave it unregistered. For example, if
    // the template is present but the property is false, the plugin is never even looked up.
    if ( openDecisionTemplate != null ) {
        Value showInConsolidateView = openDecisionTemplate.getProperty("ShowInConsolidateView");
        if ( showInConsolidateView != null && showInConsolidateView.booleanValue() ) {

            //OpenDecisions
            OpenDecisionsPlugin openDecisionsPlugin =
                (OpenDecisionsPlugin) application.getComponentOfType(OpenDecisionsPlugin.class);

            if ( openDecisionsPlugin != null ) {
                consolidatePluginContainer.registerPlugin(openDecisionsPlugin);
            }
        }
    }

        // Meetings
        MeetingPlugin meetingPlugin =
                (MeetingPlugin) application.getComponentOfType(MeetingPlugin.class);
        // The meeting plugin is registered last, whenever its component exists, regardless of how
        // the OpenDecision check above turned out.
        if ( meetingPlugin != null ) {
            consolidatePluginContainer.registerPlugin(meetingPlugin);
        }
    }    

    /**
     * Opens the team calendar. A null start or end skips the matching setter, so the config keeps
     * whatever bound it already holds, as when actionPerformed passes null for both.
     */
    public static void start(Application application, Projectile projectile,
        DateTime start, DateTime end) {


      TeamCalendarConfig config =
          (TeamCalendarConfig) application
              .getComponentOfType(TeamCalendarConfig.class);

          // Parameters
          if ( start != null )
              config.setStart(start);
          if ( end != null )
              config.setEnd(end);
          
          // The module's config document, read from the Module/Appointments entry, decides which
          // view is shown below.
          ConfigDatastore configDatastore =
                  (ConfigDatastore)application.getComponentOfType(ConfigDatastore.class)  ;
          Document configDocument =
                  configDatastore.getConfigDocument("Module","Appointments");

          
          // The Ajax view needs all three conditions: gui4 mode, an ImprovedView value present,
          // and that value true. hasValue is checked before booleanValue so a document without the
          // key falls through to the classic view; for example, gui4 true with no ImprovedView
          // entry takes the model-view-controller path. The Ajax view is built from the
          // application alone.
          if (application.gui4() && configDocument.hasValue("ImprovedView") && configDocument.booleanValue("ImprovedView")) {
              TeamCalendarAjaxView ajaxView=new TeamCalendarAjaxView(application);

              application.show(ajaxView);
          }
          else {

          // The model and the view both take the same config, so the start and end set above reach
          // the classic view.
          TeamCalendarModel model=new TeamCalendarModel(projectile,config);
          TeamCalendarView view = new TeamCalendarView(projectile, model, config);
          TeamCalendarController controller = new TeamCalendarController(projectile, model, view);

          // The controller is built from the finished view, so the view gets its controller
          // afterwards through prepare, which is called before show and closes the loop between
          // view and controller.
          view.prepare(controller);

          application.show(view);
        }
    }

    /* (non-Javadoc)
     * @see com.infodesire.v20.application.ExtendedActionListener
     *   #actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(ActionEvent e) throws Exception {
        String action  = e.getActionCommand();
        // Only commands starting with select: open the calendar. The prefix is stripped, and start
        // is called with null bounds, so the config's current range stays in effect. Any other
        // command does nothing.
        if (action.startsWith("select:")) {
            action = StringUtils.after(action,"select:");

            // Projectile Instanz
            Projectile projectile =
                (Projectile) application.getComponentOfType(Projectile.class);

            start(application, projectile, null, null);
        }
    }

}
