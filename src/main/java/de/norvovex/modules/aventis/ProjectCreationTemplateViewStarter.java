/*
 * Finds project-template CSV files and lets the user pick one when several exist. The chosen file
 * is parsed into records, and the project types it defines are offered for multi-selection. The
 * chosen types, all parsed records and the optional parent link go to
 * ProjectCreationTemplateViewConfig.createView. The directory is decided in several places by the
 * same rule: the Hoai ProjectCreationPath when the HOAI module is present and that value is set,
 * otherwise a template directory from the customization or ProjectCreationConfig. readMatrixFile
 * must run before selectTemplates, since it fills dialogData and records.
 */
package de.norvovex.modules.aventis;

import com.infodesire.v20.J;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.Fullname;
import com.infodesire.v20.application.components.ConfigDatastore;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.template.CollectionField;
import com.infodesire.v20.gui.Geometry;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewDialog;
import com.infodesire.v20.locale.Loc;
import com.infodesire.v20.locale.Phrase;
import com.infodesire.v20.util.ActionListenerHelper;
import com.infodesire.v20.util.FileUtils;

import de.norvovex.importer.reader.CsvReader;
import de.norvovex.modules.hoai.HOAIModule;
import de.norvovex.projectCreation.ProjectCreationConfig;
import de.norvovex.projectile.Projectile;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Zeigt die Projektschablonen aus dem konfigurierten Schablonenverzeichnis zur Auswahl an.
 */
public class ProjectCreationTemplateViewStarter
			extends View {
	
	/**
	 * Set by readMatrixFile to the view's document; selectTemplates reads the Type selection from
	 * it.
	 */
	protected Document dialogData;
	/**
	 * Rows of the last parsed CSV, each keyed by column header; passed whole to the next view, not
	 * only the rows of the selected types.
	 */
	private List<Map<String,Value>> records;
	/**
	 * Optional link forwarded to the created view; null when built with the one-argument
	 * constructor.
	 */
	private DocumentLink parent;
	
	public ProjectCreationTemplateViewStarter(Application program) {
		this(program, null);
	}

	public ProjectCreationTemplateViewStarter(Application program, DocumentLink parent) {
		super(program);
		setActionListener(new ActionListenerHelper(this));
		this.parent = parent;
		setCaption("Projektschablonen");
		String dir = null;

		Projectile projectile =
			(Projectile)application.getComponentOfType(
				Projectile.class);

		Document config = projectile.getCustomization("ProjectCreation");

		// dir stays null when neither source has a value; it only serves as the parent directory
		// passed on to readMatrixFile.
		if (application.hasModule(HOAIModule.MODULE_NAME)) {
	
			ConfigDatastore confStore =
					(ConfigDatastore)application.getComponentOfType(ConfigDatastore.class);

			Document conf = confStore.getConfigDocument("Module", "Hoai");

			if(conf.hasValue("ProjectCreationPath") && J.notNull(conf.getValue("ProjectCreationPath")))
				dir = conf.stringValue("ProjectCreationPath");
			else { // im Umkehrschluss, dass es keine HOAI gibt
				if(config != null && config.hasValue("TemplateDirectory")) {
					dir = config.stringValue("TemplateDirectory");
				}
			}
		}
		else {
			if(config != null && config.hasValue("TemplateDirectory")) {
				dir = config.stringValue("TemplateDirectory");
			}
		}
		loadMatrixFiles(dir);
	}
	
	/**
	 * Lists files from csvPath, which is resolved here apart from the directory argument;
	 * directory is only the parent used when exactly one file is read at once.
	 */
	public void loadMatrixFiles(String directory) {
		Document document = getDocument();

		ProjectCreationConfig projectCreationConfig = 
			(ProjectCreationConfig) application.getComponentOfType(ProjectCreationConfig.class);

		String csvPath = null;

		if (application.hasModule(HOAIModule.MODULE_NAME)) {
	
			ConfigDatastore confStore =
					(ConfigDatastore)application.getComponentOfType(ConfigDatastore.class);

			Document conf = confStore.getConfigDocument("Module", "Hoai");

			if(conf.hasValue("ProjectCreationPath") && J.notNull(conf.getValue("ProjectCreationPath")))
				csvPath = conf.stringValue("ProjectCreationPath");
			else
				csvPath = projectCreationConfig.getTemplateDirectory();
		}
		else {
			csvPath = projectCreationConfig.getTemplateDirectory();
		}
	
		// A null or blank path such as "  " shows an error instead of listing.
		if (csvPath == null || csvPath.trim().length() == 0) {
			showError("ProjectCreator", "unable to find import directory");
		} else {

			csvPath = Fullname.fullname(csvPath);
			// The trailing separator lets the glob patterns below be appended directly.
			if(!csvPath.endsWith(File.separator))
				csvPath += File.separator;
			File f = new File(csvPath);
			if(!f.exists()) {
				showDialog(new ViewDialog((byte)2, application.getCaption("ProjectCreator", "unable to find import directory"), null));
			}
			else {
				ValueList files = application.getCollectionManager().getCollection("ProjectCreator_Files");
				// The shared ProjectCreator_Files collection is emptied so files from an earlier
				// listing do not remain.
				files.clear();
				String [] matrices = FileUtils.dir(csvPath + "ProjectCreationKit*_.csv", false);
				if(matrices != null) {
					for (int i = 0; i < matrices.length; i++) {
						try {
							files.add(new Value(matrices[i]));
						}
						catch (Exception e) {
							// ignorieren
						}
					}
				}
				// Fallback order: HOAI*_.csv is tried only when no ProjectCreationKit*_.csv
				// matched, and PharmaMatrix*_.csv only when that also found none; the first
				// pattern with matches wins.
				if(matrices == null || matrices.length == 0) {
					matrices = FileUtils.dir(csvPath + "HOAI*_.csv", false);
					for (int i = 0; matrices != null && i < matrices.length; i++) {
						try {
							files.add(new Value(matrices[i]));
						}
						catch (Exception e) {
							// ignorieren
						}
					}
				}
				
				if(matrices == null || matrices.length == 0) {
					matrices = FileUtils.dir(csvPath + "PharmaMatrix*_.csv", false); // falls im Werteverzeichnis auch Pharmamatizen liegen...
					for (int i = 0; i < matrices.length; i++) {
						try {
							files.add(new Value(matrices[i]));
						}
						catch (Exception e) {
							// ignorieren
						}
					}
				}

				// Exactly one file is read at once without redisplay. With none, the view stays
				// empty. Two or more add a Template selector whose OnConfirm action names
				// OnConfirmTemplateSelection.
				if(files.size() < 2) {
					// nur eine Schablone oder keine zum korrekten Importieren
					if(files.size() == 1)
						readMatrixFile(directory, files.get(0).stringValue(), false);
				}
				else {
					// eine Schablone zum Bearbeiten auswählen
					String templateName = "";
					try {
						document.addValue("Template", new Value(templateName), false);
					}
					catch (Exception e) {
						// ignorieren
					}
					document.setProperty("Template", "OnConfirm", "actionEvent:OnConfirmTemplateSelection");
					document.setProperty("Template", "Collection", "ProjectCreator_Files");
					addField(new Geometry(), "Template");
				}
			}
		}
	}
	
	/**
	 * Rebuilds the view from one CSV. It clears the view, its document and the shared ProjectType
	 * collection, reads every row into records and adds one project type per heading row. A row
	 * counts when its TOP column is "TOP" or its Name starts with "Projektschablone ", and the
	 * marker is cut off. So "Projektschablone Neubau" yields "Neubau", while a TOP row named
	 * "Planung" keeps its name. A missing file or a read error becomes a RuntimeException.
	 */
	public void readMatrixFile(String matrixPath, String matrixFileName, boolean redisplay) {
		clear();
		
		dialogData = getDocument();
		dialogData.clear();

		ValueList projectTypes =
				application.getCollectionManager().getCollection("ProjectType");
		projectTypes.clear();
		
		CsvReader reader = new CsvReader();
		File file = new File(matrixPath, matrixFileName);
		// The joined path is passed through application.fullname before the existence check.
		file = new File(application.fullname(file.getPath()));
		if(file.exists()) {
			try {
				records = reader.readStream(new FileInputStream(file));
			}
			catch (Exception e) {
				throw new RuntimeException(e);
			}
			String marker = "Projektschablone ";
			int recordNo = 0;
			String projectType = null;
			while (recordNo < records.size()) {
				Map<String, Value> record = records.get(recordNo);
				String top = record.get("TOP").stringValue();
				boolean isTop = top != null && top.equals("TOP");
				String entry = record.get("Name").stringValue();
				boolean containsTableSymbol =
						entry != null && entry.startsWith(marker);
				if (isTop || containsTableSymbol) {
					if (containsTableSymbol) {
						projectType = entry.substring(marker.length());
					}
					else {
						projectType = entry;
					}
					projectTypes.add(new Value(projectType), (byte)1);
				}
				++recordNo;
			}
			
			// Type becomes a string collection over projectTypes with all tools hidden, so the
			// user can only select entries.
			if (!dialogData.hasValue("Type")) {
				dialogData.addValue("Type", new Value(projectTypes), false);
				dialogData.setProperty("Type", "DefaultType", "STRING");
				dialogData.setProperty(
					"Type", "CaptionsCategory",
					new Value("ProjectCreator"));
				CollectionField templates =
						new CollectionField(dialogData, "Type");
				templates.hideAllTools();
			}
			
			Geometry g = new Geometry();
			String s = Phrase.use(Loc.name("Selection")).toString(application);
			addButton(g, s, null, null, "actionEvent:SelectTemplates");
			g = g.newLine();
			addField(g, "Type");
			
			// The constructor path passes false; onConfirmTemplateSelection passes true so the
			// already visible view is redrawn.
			if (redisplay) {
				redisplay(false, true);
			}
		}
		else
			throw new RuntimeException(Loc.error("File '$0' does not exist", file).toString(application));
	}

	/**
	 * Recomputes the directory by the constructor's rule but falls back to an empty string instead
	 * of null. It reads the chosen file only if a template was selected.
	 */
	public void onConfirmTemplateSelection(ActionEvent e, View v) {

		Projectile projectile =
				(Projectile)application.getComponentOfType(Projectile.class);

		String dir = "";
			
		Document config = projectile.getCustomization("ProjectCreation");

		if (application.hasModule(HOAIModule.MODULE_NAME)) {
	
			ConfigDatastore confStore =
					(ConfigDatastore)application.getComponentOfType(ConfigDatastore.class);

			Document conf = confStore.getConfigDocument("Module", "Hoai");

			if(conf.hasValue("ProjectCreationPath") && J.notNull(conf.getValue("ProjectCreationPath")))
				dir = conf.stringValue("ProjectCreationPath");
			else
				if(config != null && config.hasValue("TemplateDirectory")) {
					dir = config.stringValue("TemplateDirectory");
				}
		}
		else if(config != null && config.hasValue("TemplateDirectory")) {
			dir = config.stringValue("TemplateDirectory");
		}
		
		if(!getDocument().getValue("Template").isNull()) {
			readMatrixFile(dir, getDocument().stringValue("Template"), true);
		}
	}
	
	public void selectTemplates(ActionEvent e, View v) {
		ValueList selected = dialogData.collectionValue("Type").getSelected();
		showMatrix(selected);
	}
	
	/**
	 * Each selected type maps to 1, and repeated names collapse to one key. Example: selecting
	 * Neubau and Umbau gives {Neubau=1, Umbau=1}. A null or empty selection only bubbles a
	 * please-select hint.
	 */
	private void showMatrix(ValueList selectedTemplates) {
		if (selectedTemplates == null || selectedTemplates.isEmpty()) {
			application.bubble(Phrase.pleaseSelect(Loc.name("ProjectTemplate")));
		}
		else {
			Map<String, Integer> templates = new HashMap<>();
			for (Value entry : selectedTemplates) {
				templates.put(entry.stringValue(), 1);
			}
			application.showView(
				ProjectCreationTemplateViewConfig.createView(
					application, 
					records, 
					templates,
					parent));
		}
	}
}
