/*
 * Drives the intro view. onInit fills the intro document and several named collections, and the
 * other public methods act on what the user enters there. onInit builds the chart and
 * document-type choice lists from the user's creatable types and adds the time-tracker fields with
 * a period and today's date; it may also lock the tracker to day mode. timeTracker and
 * compactTimeTracker read those same fields back to start time tracking. newProject and newChart
 * create documents from the chosen options, and start runs a free-text search through the
 * configured search action.
 */
package de.norvovex.views;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationConfig;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.application.WebBasedApplication;
import com.infodesire.v20.datastore.NewDocumentsCreatable;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DuplicateValueException;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.base.ValueListImpl;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.document.template.Templates;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.gui5.migration.Migration;
import com.infodesire.v20.intro.SearchAction;
import com.infodesire.v20.util.DateTime;

import de.norvovex.projectCreation.ProjectCreationConfig;
import de.norvovex.projectCreation.ProjectCreationView;
import de.norvovex.projectCreation.ProjectCreationViewStarter;
import de.norvovex.projectCreation.access.ImportOptionAccess;
import de.norvovex.projectile.Projectile;
import de.norvovex.projectile.TimeTracker;
import de.norvovex.tracking_2.TimeTrackerAction;
import de.norvovex.tracking_2.config.TTConfigAdapter;

import java.awt.event.ActionEvent;
import java.util.Set;

/**
 * The action listener implementation for the intro view.
 */
public final class ActionListener_Intro extends AbstractFrontendListener
    {
	/**
	 * The serial Version number.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Must run before the tracking and search methods, since it creates the fields they read. Its
	 * steps can run again on the same document: existing fields are overwritten rather than added
	 * twice.
	 */
	public void onInit(ActionEvent actionEvent, View view) {
		Application application = view.getApplication();
		Document intro = view.getDocument();

		application.getComponentOfType(NewDocumentsCreatable.class);
		Set<String> creatable = application.getUser().getCreatableDocuments(application.getAccessManager());

		// If the field already exists, the DuplicateValueException is swallowed and the existing
		// value stays until the reset at the end of this method.
		try {
			Value timeTrackerEmployee = new Value((byte) 8);
			intro.addValue("TimeTrackerEmployee", timeTrackerEmployee, false);
		} catch(DuplicateValueException ex) {}

		// Category only gets a caption category when it is newly added; an existing field keeps
		// its properties.
		try {
			Value category = new Value((byte) 0);
			intro.addValue("Category", category, false);
			intro.setProperty("Category", "CaptionsCategory", new Value("Document"));
		} catch(DuplicateValueException ex) {}

		ValueList available = application.getCollectionManager().getCollection("AvailableDocumentTypes");
		// Clearing first keeps repeated initialisation from piling up duplicate document types.
		available.clear();
		// In gui5 the project-creation choices are limited to import options that the ACL enables
		// for this user.
		if (application.gui5()) {
			ValueList projektanlageAuswahl = new ValueList();
			ProjectCreationConfig config = (ProjectCreationConfig)application.getComponentOfType(ProjectCreationConfig.class);
	        for (Value option: config.getImportOptions())
	        	if (application.getAcl().enabledOrNull(new ImportOptionAccess(option.stringValue()), true))
	        		projektanlageAuswahl.add(option);
			application.getCollectionManager().setCollection("ProjectCreationTypes", projektanlageAuswahl);
		}

		// A copy of AvailableCharts is registered as AvailableChartsIntro, then cut down to the
		// chart types in the user's creatable set. For example, with charts A, B and C and
		// creatable types {A, C}, it ends holding A and C.
		ValueList charts = new ValueListImpl(application.getCollectionManager().getCollection("AvailableCharts"));
		
		application.getCollectionManager().setCollection("AvailableChartsIntro", charts);
		ValueList auswahl = new ValueListImpl(application);
		for (int i=0; i<charts.size(); i++) {
			if (creatable.contains(charts.get(i).stringValue())) {
				auswahl.add(charts.get(i));
			}
		}
		charts.clear();
		charts.add(auswahl, false);

		// Every template type of the current datastore goes into AvailableDocumentTypes except the
		// chart types just selected.
		for(DocumentTemplate dt: Templates.getTemplates(application, application.getCurrentDatastoreName())) {
			if( auswahl.contains(new Value(dt.getType()))) continue;
			available.add(new Value(dt.getType()));
		}
		
		// Werte des Zeiterfassung-Blocks in Dokument schreiben
		TimeTrackerAction action = (TimeTrackerAction) application.getComponentOfType(TimeTrackerAction.class);

		// The period comes from the shared TimeTrackerAction, which timeTracker updates through
		// setPeriod. If it has none yet, the configured default period is used.
		String period = action.getPeriod();
		if (period == null) {
			TTConfigAdapter cfg = (TTConfigAdapter)application.getComponentOfType(TTConfigAdapter.class);
			TimeTracker timeTracker = cfg.getConfig();
			period = timeTracker.getDefaultTimeTrackerPeriod();
		}
		// Start and end both begin as today, normalised with setMidnight.
		DateTime start =  application.now();
		start.setMidnight(false);
		DateTime end =  application.now();
		end.setMidnight(false);

		// has decides between overwriting and adding, so the fields exist after the first init and
		// are refreshed on later ones.
		if (intro.has("Field_TimeTracker")) intro.setValue("Field_TimeTracker", period); else intro.addValue("Field_TimeTracker", new Value(period));
		if (intro.has("Field_TimeTrackerDate")) intro.setValue("Field_TimeTrackerDate", start); else intro.addValue("Field_TimeTrackerDate", new Value(start, (byte) 4));
		if (intro.has("Field_TimeTrackerDate2")) intro.setValue("Field_TimeTrackerDate2", end); else intro.addValue("Field_TimeTrackerDate2", new Value(end, (byte) 4));
	
		Projectile projectile = (Projectile)application.getComponentOfType(Projectile.class);
		
		// The flag stays false unless the Projectile customization explicitly sets it. When true,
		// the period is forced to "TODAY" and the period and date fields are hidden.
		boolean onlyDayModeAllowedForTimeTracker = false;
		Document projectileConfig = projectile.getCustomization("Projectile");
		if (projectileConfig != null && projectileConfig.hasValue("OnlyDayModeAllowedForTimeTracker"))
			onlyDayModeAllowedForTimeTracker = projectileConfig.booleanValue("OnlyDayModeAllowedForTimeTracker");
		if (onlyDayModeAllowedForTimeTracker) {
			intro.setValue("Field_TimeTracker", "TODAY");
			intro.setProperty("Field_TimeTracker", "Visible", new Value("0"));
			if (intro.hasValue("Field_TimeTrackerDate")) intro.setProperty("Field_TimeTrackerDate", "Visible", new Value("0"));
			if (intro.hasValue("Field_TimeTrackerDate2")) intro.setProperty("Field_TimeTrackerDate2", "Visible", new Value("0"));
		}

		// The employee is always reset to an empty value, whatever an earlier init or user input
		// left in it.
		if (intro.has("TimeTrackerEmployee")) intro.setValue("TimeTrackerEmployee", new Value ((byte)8)); else intro.addValue("TimeTrackerEmployee", new Value ((byte)8));
	}

	public void newDocument(ActionEvent actionEvent, View view) throws ApplicationException, AccessException {
		Migration.createDocument(view);
	}

	/**
	 * Neues Projekt als Projektvorlage, Projekt aus MS Projekt Daten, manuelles anlegen
	 * @param actionEvent Vergegenwaertigt das Drücken eines UIAction Button
	 * @param view Die Ansicht, auf der die Aktion durchgeführt wird.
	 * @throws ApplicationException
	 */
	public void newProject(ActionEvent actionEvent,
			View view)
			throws ApplicationException {
		Application application = view.getApplication ();
		if (application.gui5()) {
			Document intro = view.getDocument();
			// A null choice does nothing. "Manual" opens a blank Project; "Template" passes type 0
			// and "MSProject" type 1, and any other text passes -1 to ProjectCreationView.
			String method = intro.stringValue ("NewProject");
			if (method != null) {
				if (method.equals ("Manual")) {
					application.showDocument (application.createDocument("Project"));
				} else {
					byte type = -1;
					if (method.equals ("Template")) {
						type = 0;
					} else if (method.equals ("MSProject")) {
						type = 1;
					}
					ProjectCreationConfig pcc = (ProjectCreationConfig) application
							.getComponentOfType(ProjectCreationConfig.class);
					application.show(new ProjectCreationView(
							application, pcc, type));
				}
			}
		} else {
			// Outside gui5, project creation goes through ProjectCreationViewStarter instead, with
			// no option read from the intro.
			ProjectCreationViewStarter starter = new ProjectCreationViewStarter();
			starter.init(application);
			starter.perform(null);
		}
	}
	public void simpleProject (ActionEvent actionEvent, View view) throws ApplicationException {
		Application application = view.getApplication ();
		Document intro = view.getDocument();
		// The intro document is disposed before the new project is created and shown.
		intro.dispose();
		Document project = application.createDocument ("Project");
		application.showDocument (project);
	}

	/**
	 * Gibt das Dokument der Ansicht frei und ruft die Projektanlage auf.
	 */
	public void projectTemplate(ActionEvent actionEvent, View view) throws ApplicationException {
		// Disposes the intro document, then opens project creation with type -1, the same value
		// newProject passes for an unrecognised option.
		view.getDocument().dispose();
		Application application = view.getApplication ();
		ProjectCreationConfig pcc = (ProjectCreationConfig) application.getComponentOfType(ProjectCreationConfig.class);
		application.showView (new ProjectCreationView(application, pcc, (byte)-1)); 
	}
	public void newChart(ActionEvent actionEvent,
			View view)
			throws ApplicationException {
				Document intro = view.getDocument();
				Application application = view.getApplication ();

				// The Chart field holds the document type to create; a null or empty name does
				// nothing.
				String chartName = intro.getValue("Chart").stringValue();
				if(chartName != null && chartName.length() > 0) {
					Document document = application.createDocument(chartName);
					application.showDocument(document);
				}
			}

	/**
	 * Öffnet die Zeiterfassung für den gewählten Zeitraum
	 * @param actionEvent
	 * @param view
	 * @throws ApplicationException
	 */
	public void timeTracker(ActionEvent actionEvent,
			View view)
	throws ApplicationException {
		// Both tracker methods read the same four intro fields. setPeriod must come before perform
		// so the action runs with the chosen period.
		WebBasedApplication application = (WebBasedApplication)view.getUserApplication();
		Document intro = view.getDocument();
		TimeTrackerAction timeTrackerAction = (TimeTrackerAction) application
				.getComponentOfType(TimeTrackerAction.class);
		String period = intro.stringValue ("Field_TimeTracker");
		DateTime start = intro.dateValue ("Field_TimeTrackerDate");
		DateTime end = intro.dateValue ("Field_TimeTrackerDate2");
		DocumentLink employeeLink = intro.documentLinkValue ("TimeTrackerEmployee");
		timeTrackerAction.setPeriod (period);
		timeTrackerAction.perform(application, true, start, end, employeeLink, false);
	}

	/**
	 * Öffnet die kompakte Zeiterfassung für den gewählten Zeitraum
	 * @param actionEvent
	 * @param view
	 * @throws ApplicationException
	 */
	public void compactTimeTracker(ActionEvent actionEvent,
			View view)
	throws ApplicationException {
		WebBasedApplication application = (WebBasedApplication)view.getUserApplication();
		Document intro = view.getDocument();
		TimeTrackerAction timeTrackerAction = (TimeTrackerAction) application
				.getComponentOfType(TimeTrackerAction.class);
		String period = intro.stringValue ("Field_TimeTracker");
		DateTime start = intro.dateValue ("Field_TimeTrackerDate");
		DateTime end = intro.dateValue ("Field_TimeTrackerDate2");
		DocumentLink employeeLink = intro.documentLinkValue ("TimeTrackerEmployee");
		timeTrackerAction.setPeriod (period);
		// Differs from timeTracker only in passing true as the last argument of perform.
		timeTrackerAction.perform(application, true, start, end, employeeLink, true);
	}
	public void start(ActionEvent actionEvent,
			View view)
			throws ApplicationException {
				Application application = view.getApplication ();
				Document intro = view.getDocument();

				ApplicationConfig applicationConfig = (ApplicationConfig)application.getComponentOfType(ApplicationConfig.class);
				
				SearchAction search = null;
				try {
					// The search component is looked up by the name given in ApplicationConfig; a
					// ClassNotFoundException is rethrown unchecked with its cause kept.
					search = (SearchAction)application.getComponentOfName(applicationConfig.getSearchAction());
				} catch (ClassNotFoundException ex) {
					throw new RuntimeException ("Error loading available document types collection", ex);
				}
				String searchText = intro.stringValue("Freetext");
				String category = intro.stringValue("Category");
				String type = intro.stringValue("WordQueryType");
				// The free text, query type and category come straight from the intro fields,
				// nulls included.
				search.search(searchText, type, category);
			}
	}
