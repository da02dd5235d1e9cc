/*
 * Fills a TemplateReplacer from a report document and, unless only placeholders are wanted, builds
 * a plain-text layout of the report. That layout is run through the same replacer, written to a
 * file under the charts folder and handed to BSM.download. The placeholders are set first, so both
 * a caller's template and the built layout see them.
 */
package de.norvovex.util.projectReport;

import com.infodesire.v20.BSM;
import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.Fullname;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.StringUtils;
import com.infodesire.v20.util.TemplateReplacer;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The print-out of a project report (document ProjectReportDialog). Its fields fill the
 * placeholders of the same names; Project, ProjectNumber, Customer and PrintDate are added.
 */
public class ProjectReportDialog {

	/**
	 * Sets the placeholders of the report. Unless placeholdersOnly (a printer that fills a
	 * template does the rest), the report is also written as a text file, one field a line, and
	 * offered to the user.
	 */
	public static void printReport(Document report, TemplateReplacer replacer, boolean placeholdersOnly) {
		Application application = report.getApplication();
		// PrintDate is always set, even when the report has no project.
		replacer.replace("PrintDate", new DateTime().getDateString());
		if (report.hasValue("Project") && !report.getValue("Project").isNull()) {
			try {
				// If the load fails or access is denied, the error is logged, the project
				// placeholders stay unset and the report still prints.
				Document project = report.followLink("Project", false);
				replacer.replace("Project", project.getDisplayName(false));
				replacer.replace("ProjectNumber", project.getId());
				if (project.hasValue("Customer") && !project.getValue("Customer").isNull()) {
					replacer.replace("Customer", project.getLocalizedValue("Customer"));
				}
			} catch (DatastoreException ex) {
				application.log(ex);
			} catch (AccessException ex) {
				application.log(ex);
			}
		}
		if (placeholdersOnly) {
			return;
		}
		// Each line reads caption: <<Name>>, and apply fills it later. Project and Customer come
		// first, and Project is skipped in the field loop so it is not printed twice.
		StringBuilder layout = new StringBuilder(report.getDisplayName(true)).append("\n");
		layout.append(application.getCaption("Field", "Project")).append(": <<Project>>\n");
		layout.append(application.getCaption("Field", "Customer")).append(": <<Customer>>\n");
		for (int i = 0; i < report.size(); i++) {
			String name = report.getName(i);
			if (!name.equals("Project")) {
				layout.append(report.getCaption(i)).append(": <<").append(name).append(">>\n");
			}
		}
		layout.append("<<PrintDate>>\n");
		// The folder is created if it is missing. The name joins the type and the purified display
		// name, so printing the same report again overwrites the earlier file.
		File folder = new File(Fullname.fullname("."), "charts");
		folder.mkdirs();
		File file = new File(folder, report.getType() + "_" + StringUtils.purifyFileName(report.getDisplayName(false)) + ".txt");
		try {
			Files.write(file.toPath(), replacer.apply(layout.toString()).getBytes(StandardCharsets.UTF_8));
		} catch (IOException ex) {
			// The method declares no checked exceptions, so a write failure is rethrown unchecked
			// and the download does not happen.
			throw new UncheckedIOException(ex);
		}
		BSM.download(application, file);
	}
}
