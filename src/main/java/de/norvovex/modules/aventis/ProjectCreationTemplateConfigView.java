/*
 * Lets users manage the HOAI fee-table CSVs and the HOAI project-creation CSVs kept in the two
 * directories named in the Hoai module config. The constructor resolves each directory and lists
 * its files into a sorted set. When the directory exists, it also builds a section of download,
 * upload and delete controls, and the section's selector reads a collection named after the type.
 * Upload and delete first store their context in the view (putData or setData) and show a yes/no
 * dialog, and the confirm handlers read it back. Each completed upload or delete ends in
 * reloadData, which relists both directories and republishes both collections before redisplay.
 */
package de.norvovex.modules.aventis;

import com.infodesire.v20.BSM;
import com.infodesire.v20.J;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.Fullname;
import com.infodesire.v20.application.Server;
import com.infodesire.v20.application.components.ConfigDatastore;
import com.infodesire.v20.datastore.CollectionManager;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.Geometry;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewDialog;
import com.infodesire.v20.gui.gui5.Gui5Ref;
import com.infodesire.v20.locale.Loc;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.locale.Phrase;
import com.infodesire.v20.util.ActionListenerHelper;
import com.infodesire.v20.util.FileUtils;

import de.norvovex.modules.hoai.HOAIModule;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

public class ProjectCreationTemplateConfigView
	extends View {
	
	/**
	 * Full directory path ending in File.separator, so patterns and names can be appended
	 * directly; stays null when the config has no value for it.
	 */
	private String feeTablesPath = null;
	/**
	 * Sorted, duplicate-free entries listed from the fee-table directory; copied into
	 * FeeTableConfigViewCollection for the delete selector.
	 */
	private TreeSet<String> feeTables = new TreeSet<>();
	private String projectCreationPath = null;
	private TreeSet<String> feeConfigs = new TreeSet<>();
	
	public ProjectCreationTemplateConfigView(Application application) {
		super(application, new Gui5Ref("HOAIConfiguration"));
		setActionListener(new ActionListenerHelper(this));

		// Without the HOAI module no section is built and the view stays empty.
		if (application.hasModule(HOAIModule.MODULE_NAME)) {
	
				ConfigDatastore confStore =
						(ConfigDatastore)application.getComponentOfType(ConfigDatastore.class);

				Document conf = confStore.getConfigDocument("Module", "Hoai");

				Geometry g = new Geometry();

				if(conf.hasValue("FeeTablesPath") && J.notNull(conf.getValue("FeeTablesPath"))) {
					String dir = conf.stringValue("FeeTablesPath");
					dir = Fullname.fullname(dir);
					if(!dir.endsWith(File.separator))
						dir += File.separator;
					feeTablesPath = dir;
					File tableDir = new File(dir);
					// A missing directory leaves the path set but adds no controls for this type.
					if(tableDir.exists()) {
						fetchFiles("FeeTable");
						g = install(g, "FeeTable");
					}
				} // wenn keine HOAI-Konfiguration, dann auch kein Laden nötig...
				if(conf.hasValue("ProjectCreationPath") && J.notNull(conf.getValue("ProjectCreationPath"))) {
					String dir = conf.stringValue("ProjectCreationPath");
					dir = Fullname.fullname(dir);
					if(!dir.endsWith(File.separator))
						dir += File.separator;
					projectCreationPath = dir;
					File tableDir = new File(dir);
					if(tableDir.exists()) {
						fetchFiles("FeeConfiguration");
						g = install(g, "FeeConfiguration");
					}
				} // wenn keine HOAI-Konfiguration, dann auch kein Laden nötig...
		}
	}
	
	/**
	 * Appends one type's controls row by row: caption, download button, upload field with its
	 * button, then delete selector with its button. The action strings end in the type so the two
	 * sections stay apart. Returns the geometry after the last row so a second section starts
	 * below the first.
	 */
	private Geometry install(Geometry g, String type) {
		
		Document doc = getDocument();

		addLabel(g, Loc.name(type));
		g = g.newLine();

		addButton(g, "Download", null, null, "actionEvent:Download_" + type);
		g = g.newLine();
		// Seeded with Value((byte)0), the same value performUpload and reallyDeleteYes write back
		// to reset the fields.
		doc.set(type + "FileUpload", new Value((byte)0));
		doc.setProperty(type + "FileUpload", "ShowLoadButton", true);
		addField(g, type + "FileUpload");
		g = g.next();

		addButton(g, "Upload", null, null, "actionEvent:Upload_" + type);
		g = g.newLine();
		doc.set(type + "Delete", new Value((byte)0));
		// The collection is published under type + "ConfigViewCollection", the name given to the
		// field's Collection property just below.
		if (type.equals("FeeTable")) {
			createCollection(type, feeTables);
		}
		else
			createCollection(type, feeConfigs);
		doc.setProperty(type + "Delete", "Collection", type + "ConfigViewCollection");
		addField(g, type + "Delete");
		g = g.next();
		addButton(g, "Delete", null, null, "actionEvent:Delete_" + type);
		g = g.newLine();
		
		return g;
	}

	/**
	 * Copies the set in its sorted order into a new ValueList and stores it under the type's
	 * collection name.
	 */
	private void createCollection(String type, TreeSet<String> set) {
		CollectionManager cm = application.getCollectionManager();
		ValueList vl = new ValueList();
		Iterator<String> it = set.iterator();
		while(it.hasNext()) {
			vl.add(it.next());
		}
		cm.setCollection(type + "ConfigViewCollection", vl);
	}

	/**
	 * Only adds entries, so a caller that needs a fresh list must swap in a new set first, as
	 * reloadData does. Fee tables match *.csv; any other type matches HOAI*_.csv in the
	 * project-creation path. A null listing adds nothing.
	 */
	private void fetchFiles(String type) {
		if(type.equals("FeeTable")) {
			String [] tables = FileUtils.dir(feeTablesPath + "*.csv", false);
			if(tables != null) {
				for(String t : tables) {
					feeTables.add(t);
				}
			}
		}
		else {
			String[] tables = FileUtils.dir(projectCreationPath + "HOAI*_.csv", false);
			if(tables != null) {
				for(String t : tables) {
					feeConfigs.add(t);
				}
			}
		}
	}

	/**
	 * Uses only the first uploaded file. Its name must fit the type: fee tables end in .csv;
	 * configurations start with HOAI and end in _.csv. So "HOAI2021_.csv" passes and
	 * "HOAI2021.csv" is rejected with a message.
	 */
	public void upload(ActionEvent e, View v, String type)
		throws IOException {

		File [] fileObjects =
			Server.getServer().getFileManager().getFileObjects(
				getDocument(),
				type + "FileUpload");

		if(fileObjects != null && fileObjects.length > 0) {
			File targetDir = null;
			String fileName = fileObjects[0].getName();
			if(type.equals("FeeTable")) {
				if(!fileName.endsWith(".csv")) {
					application.showMessage(
						Phrase.wrong(
							new LocalizedString("System", "Filename"),
							"*.csv", fileName));
					return;
				}
				else
					targetDir = new File(feeTablesPath);
			}
			else {
				if(!fileName.startsWith("HOAI") || !fileName.endsWith("_.csv")) {
					application.showMessage(
						Phrase.wrong(
							new LocalizedString("System", "Filename"),
							"HOAI*_.csv", fileName));
					return;
				}
				else
					targetDir = new File(projectCreationPath);
			}
			File targetFile = new File(targetDir, fileName);

			// An existing file is not replaced at once: type, source and target are kept in the
			// view's data so overwriteYes can finish the move after the user confirms.
			if(targetFile.exists()) {
				// overwrite?
				putData("Field", type);
				putData("SourceFile", fileObjects[0]);
				putData("TargetFile", targetFile);
				showDialog(
					new ViewDialog(
						(byte)4,
						Phrase.overwrite(
							Loc.name("File").append(fileName)).toString(application),
						"actionEvent:Overwrite",
						ViewDialog.yesNoOptions(),
						ViewDialog.yesNoCaptions(application)));
			}
			else
				performUpload(type, fileObjects[0], targetFile);
		}
	}

	/**
	 * Relies on upload having stored Field, SourceFile and TargetFile beforehand.
	 */
	public void overwriteYes(ActionEvent e, View v)
		throws Exception {

		performUpload(
			(String)getData("Field"),
			(File)getData("SourceFile"),
			(File)getData("TargetFile"));
	}

	private void performUpload(String type, File source, File target)
			throws IOException {

		// Moves rather than copies the upload, then clears the upload field and relists both
		// directories so the new file shows up in the selector and the download list.
		FileUtils.move(source, target);
		setFieldValue(type + "FileUpload", new Value((byte)0));
		application.bubble(Phrase.wasSuccesful("Upload"));
		reloadData();
		redisplay();
	}

	/**
	 * Builds one File per listed entry under the type's directory and hands the whole list to
	 * BSM.download.
	 */
	public void download(ActionEvent e, View v, String type) {
		List<File> files = new ArrayList<>();

		if(type.equals("FeeTable"))
			for(String s : feeTables) {
				files.add(new File(feeTablesPath, s));
			}
		else
			for(String s : feeConfigs) {
				files.add(new File(projectCreationPath, s));
			}
		BSM.download(application, files);
	}

	/**
	 * Needs a selection in the type's delete field; the type is kept via setData for
	 * reallyDeleteYes, which reads it back with getData.
	 */
	public void delete (ActionEvent e, View v, String type) {
		Document d = v.getDocument();
		
		if(J.notNull(d.getValue(type + "Delete"))) {

			ViewDialog dialog =
				new ViewDialog(
					(byte)4,
					application.getCaption("Question", "REALLY_DELETE"),
					"actionEvent:ReallyDelete",
					ViewDialog.yesNoOptions(),
					ViewDialog.yesNoCaptions(application));
			setData(type);
			showDialog(dialog);
		}
		else
			application.bubble(new LocalizedString("Application", "Please select a file"));
	}

	public void reallyDeleteYes(ActionEvent e, View v) {
		Document d = v.getDocument();
		String type = (String)getData();
		// Both the stored type and the selection must still be present, otherwise the confirmation
		// does nothing.
		if(type != null && J.notNull(d.getValue(type + "Delete"))) {
			String deleteThis = d.stringValue(type + "Delete");
			File fileToDelete = null;
			if(type.equals("FeeTable"))
				fileToDelete = new File(feeTablesPath, deleteThis);
			else
				fileToDelete = new File(projectCreationPath, deleteThis);
			if(fileToDelete != null && fileToDelete.exists()) {
				// When delete returns false no message is shown, but the selection is still reset
				// and the lists are reloaded.
				if(fileToDelete.delete()) {
					application.showMessage(
							new LocalizedString("Phrases", "$0 was deleted", deleteThis));
				}
			}
			else
				application.showMessage(new LocalizedString("Error", "File '$0' does not exist", deleteThis));
			d.setValue(type + "Delete", new Value((byte)0));
			reloadData();
			redisplay();
		}

	}

	/**
	 * Uses new sets instead of clearing the old ones, because fetchFiles only adds; this drops
	 * entries of deleted files. Listing runs before createCollection because the collections are
	 * copied from the sets.
	 */
	private void reloadData() {
		feeTables = new TreeSet<>();
		feeConfigs = new TreeSet<>();
		fetchFiles("FeeTable");
		fetchFiles("FeeConfiguration");
		createCollection("FeeTable", feeTables);
		createCollection("FeeConfiguration", feeConfigs);
	}
}
