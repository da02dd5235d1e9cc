/*
 * Groups parsed template-file records into the chosen templates, shows them, and then creates
 * projects from them in two steps. The constructor fills the templates map, the headers and the
 * parent, and createProjects only reads them. create opens a ValuePresets dialog over the headers
 * and stores it under Presets. The dialog's callback then runs createProjects, which reads each
 * header's factor and weight back from that dialog.
 */
package de.norvovex.modules.aventis;

import com.infodesire.v20.action.Callback;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentImpl;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.gui.Geometry;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.util.ActionListenerHelper;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The chosen project templates of a template file, with the rows of each. Create asks for the
 * value presets of the file's value columns (all but TOP and Name), then makes a project for each
 * chosen template (under the parent project, if given) and a subproject for each of its rows. A
 * value column that names a field of the project fills it with the row's value times the column's
 * factor and weight.
 */
public class ProjectCreationTemplateViewConfig
	extends View {

	/**
	 * The prefix is cut off to get the template name, so "Projektschablone B" opens template B.
	 */
	private static final String MARKER = "Projektschablone ";

	/** template name -> its rows, in file order */
	private Map<String, List<Map<String, Value>>> templates = new LinkedHashMap<>();
	/**
	 * These are the value columns in the key order of the first record, without TOP and Name; the
	 * dialog and createProjects both use this list.
	 */
	private List<String> headers = new ArrayList<>();
	/**
	 * When this is null, the template projects get no ParentProject.
	 */
	private DocumentLink parent;

	public static View createView(Application application, List<Map<String, Value>> records,
			Map<String, Integer> chosen, DocumentLink parent) {
		return new ProjectCreationTemplateViewConfig(application, records, chosen, parent);
	}

	private ProjectCreationTemplateViewConfig(Application application, List<Map<String, Value>> records,
			Map<String, Integer> chosen, DocumentLink parent) {
		super(application);
		setActionListener(new ActionListenerHelper(this));
		this.parent = parent;
		setCaption("Projektschablonen");
		setDocument(new DocumentImpl(application));
		// A row opens a template when its TOP column is "TOP" (Name is the template) or its Name
		// starts with the marker; the rows up to the next such row belong to it.
		List<Map<String, Value>> rows = null;
		// Example: records A (TOP column "TOP"), x, "Projektschablone B" and y, with only A
		// chosen, yield templates {A: [x]}.
		for (Map<String, Value> record : records) {
			String name = record.get("Name").stringValue();
			if ("TOP".equals(record.get("TOP").stringValue()) || (name != null && name.startsWith(MARKER))) {
				String template = name.startsWith(MARKER) ? name.substring(MARKER.length()) : name;
				// A template missing from chosen sets rows to null, which drops its rows up to the
				// next template row; a repeated chosen name replaces the earlier entry's rows.
				rows = chosen.containsKey(template) ? new ArrayList<>() : null;
				if (rows != null) {
					templates.put(template, rows);
				}
			}
			else if (rows != null) {
				rows.add(record);
			}
		}
		// Only the first record decides the headers, so a column missing there is never a value
		// column; with no records there are no headers.
		if (!records.isEmpty()) {
			for (String header : records.get(0).keySet()) {
				if (!header.equals("TOP") && !header.equals("Name")) {
					headers.add(header);
				}
			}
		}
		Geometry g = new Geometry();
		for (Map.Entry<String, List<Map<String, Value>>> template : templates.entrySet()) {
			addLabel(g, template.getKey());
			for (Map<String, Value> row : template.getValue()) {
				// Each row name goes on a new line, after a next() step, below its template label.
				g = g.newLine();
				g = g.next();
				addLabel(g, row.get("Name").stringValue());
			}
			// This closes the template's block, so the next label, or finally the Create button,
			// starts on a new line.
			g = g.newLine();
		}
		addButton(g, application.getCaption("ProjectCreator", "Create"), null, null, "actionEvent:Create");
	}

	public void create(ActionEvent e, View v) {
		// The dialog gets the same headers list, so createProjects can ask it for a factor and a
		// weight per header.
		ValuePresets dialog = new ValuePresets(application, headers, new Callback() {
			@Override
			public void callback() {
				createProjects();
			}
		});
		application.showView(dialog);
		// createProjects finds the dialog again under Presets when the callback fires.
		putData("Presets", dialog);
	}

	private void createProjects() {
		ValuePresets presets = (ValuePresets) getData("Presets");
		// Template projects and subprojects are counted together: two templates with three rows
		// each report 8.
		int count = 0;
		try {
			for (Map.Entry<String, List<Map<String, Value>>> template : templates.entrySet()) {
				Document project = newProject(template.getKey(), parent);
				count++;
				for (Map<String, Value> row : template.getValue()) {
					Document sub = application.create("Project");
					sub.setValue("Description", row.get("Name"));
					sub.setValue("ParentProject", project.createDocumentLink());
					for (String header : headers) {
						String text = row.get(header).stringValue();
						if (sub.hasValue(header) && text != null && text.length() > 0) {
							// Decimal commas become points before parsing, so "1,5" with factor 2
							// and weight 0.5 stores 1.5; empty text or a field the Project lacks
							// is skipped, and non-numeric text throws.
							double value = Double.parseDouble(text.replace(',', '.'));
							sub.setValue(header, value * presets.getFactor(header) * presets.getWeigth(header));
						}
					}
					sub.save(true);
					count++;
				}
			}
		}
		catch (Exception ex) {
			// The first failure stops the whole run and keeps the view open with the message;
			// documents saved before it are not removed.
			application.log(ex);
			showError(new LocalizedString(null, String.valueOf(ex.getMessage())));
			return;
		}
		// Only a complete run closes the view and reports the count.
		close();
		application.showMessage(new LocalizedString("ProjectCreator", "$0 projects were created", Integer.valueOf(count)));
	}

	private Document newProject(String description, DocumentLink parentProject) throws Exception {
		Document project = application.create("Project");
		project.setValue("Description", description);
		if (parentProject != null) {
			project.setValue("ParentProject", parentProject);
		}
		project.save(true);
		return project;
	}
}
