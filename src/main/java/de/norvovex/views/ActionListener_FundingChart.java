/*
 * Checks a funding-chart request made from the current view's document and, if it passes, renders
 * the chart through the inherited doChart. Every event first goes to the base listener; OnInit
 * ends there, and every other command is matched by name. The two print commands run the longest
 * chain: Start and End must be set and cover exactly one calendar month, and the source data must
 * hold at most one project, which must be a funding project, and at most one employee. Each failed
 * check shows a captioned dialog and returns without charting.
 */
package de.norvovex.views;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.Fullname;
import com.infodesire.v20.chart.ChartInputDataFilter;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewDialog;
import com.infodesire.v20.util.DateTime;

import de.norvovex.charts.EmployeeChartFilter;

import java.awt.event.ActionEvent;
import java.util.Calendar;
import java.util.Map;

/**
 * Action listener.
 *
 */
public class ActionListener_FundingChart
		extends ActionListener_ChartBase
		{

	@Override
	public void actionPerformed(ActionEvent e)
			throws Exception
		{
		// The base listener sees every command, including OnInit, before any check here runs.
		super.actionPerformed(e);
		
		// My own view
		View view = (View) e.getSource();
		
		// The controller
		Application application = view.getApplication ();
		
		if (!e.getActionCommand().equals("OnInit")) {
			if (e.getActionCommand().equals("PrintFundingHoursChart")
					|| e.getActionCommand().equals("PrintFundingHoursProductivChart")) { 
				Document document = view.getDocument();
				// Both dates are required; a null in either stops all further checks.
				if (document.getValue("End").isNull() || document.getValue("Start").isNull()) {
					view.showDialog (new ViewDialog((byte) 1, application.getCaption("Chart", "Start and End must be set"), null));
					return;
				} else {
					DateTime start = document.dateValue("Start");
					DateTime end = document.dateValue("End");
					boolean dateOK = true;

					// The chain accepts only one whole month: same year and month, Start on day 1,
					// and End on the month's last day. The last test adds a day to End and
					// requires day 1. For example, End on the 30th of a 30-day month rolls over to
					// the 1st and passes, while End on the 29th becomes the 30th and fails.
					if (start.get(Calendar.YEAR) != end.get(Calendar.YEAR)) dateOK = false;
					else
					if (start.get(Calendar.MONTH) != end.get(Calendar.MONTH)) dateOK = false;
					else
					if (start.get(Calendar.DAY_OF_MONTH) != 1) dateOK = false;
					else
					{
						end.add(Calendar.DAY_OF_MONTH, 1);
						if (end.get(Calendar.DAY_OF_MONTH) != 1) dateOK = false;
					}
					
					if (!dateOK) {
						view.showDialog (new ViewDialog((byte) 1, application.getCaption("Chart", "Start and End must be first and last of month"), null));
						return;
					}

					// The filter pairs an EmployeeChartFilter with the EmployeeChart.xml settings
					// below the path that Fullname.fullname(".") returns.
					ChartInputDataFilter filter = new ChartInputDataFilter(application, new EmployeeChartFilter(application), Fullname.fullname(".") + "/config/charts/EmployeeChart.xml");

					// The source data is keyed by document type; only the "Project" and "Employee"
					// entries are checked here.
					Map<String,CollectionDocument> data = filter.getSourceData(document);

					// Validate required data and return if not
					CollectionDocument projects = data.get("Project");
					CollectionDocument mitarbeiter = data.get("Employee");
					String message = null;
					// A missing project entry and more than one project are rejected, but an entry
					// holding no documents passes on to the employee check.
					if (projects == null) {
						message = application.getCaption("Chart", "No project selected");
						view.showDialog (new ViewDialog((byte) 1, message, null));
						return;
					} else if (projects.getDocumentCount() > 1) {
						message = application.getCaption("Chart", "May only select one project");
						view.showDialog (new ViewDialog((byte) 1, message, null));
						return;
					}
					if (projects.getDocumentCount() > 0) {
						Document project = projects.getDocument(0);
						// A project whose Category5 lookup returns null skips this test. An empty
						// Category5, or any text other than exactly "Förderprojekt", is rejected
						// as not eligible for funding.
						if (project != null && project.getValue("Category5") != null) {
							if (project.getValue("Category5").isNull()) {
								message = application.getCaption("Chart", "Selected project is not eligible for funding");
								view.showDialog (new ViewDialog((byte) 1, message, null));
								return;
							} else {
								if (!project.stringValue("Category5").equals("Förderprojekt")) {
									message = application.getCaption("Chart", "Selected project is not eligible for funding");
									view.showDialog (new ViewDialog((byte) 1, message, null));
									return;
								}
							}
						}
					}
					// As with projects, a null employee entry or more than one employee fails,
					// while an empty entry is accepted.
					if (mitarbeiter == null) {
						message = application.getCaption("Chart", "No employee selected");
						view.showDialog (new ViewDialog((byte) 1, message, null));
						return;
					} else if (mitarbeiter.getDocumentCount() > 1) {
						message = application.getCaption("Chart", "May only select one employee");
						view.showDialog (new ViewDialog((byte) 1, message, null));
						return;
					}

					// Everything was fine
					if (e.getActionCommand().equals("PrintFundingHoursChart")) {
						doChart("FundingChart", e);
						application.close(application.getCurrentView());
					} else if (e.getActionCommand().equals("PrintFundingHoursProductivChart")) {
						doChart("FundingChart", e);
						application.close(application.getCurrentView());
					}
				}
			} else if (e.getActionCommand().equals("PerformUsageStatement")) {
				// The usage statement needs only Start and End; no month or selection checks
				// apply.
				Document document = view.getDocument();
				if (document.getValue("End").isNull() || document.getValue("Start").isNull()) {
					view.showDialog (new ViewDialog((byte) 1, application.getCaption("Chart", "Start and End must be set"), null));
					return;
				} else {
					doChart("FundingChart", e);
				}
			} else if (e.getActionCommand().equals("PerformMonthlyOccupationsPerEmployeeChart")) {
				Document document = view.getDocument();
				// The monthly occupations chart needs only Start to be set.
				if (document.getValue("Start").isNull()) {
					view.showDialog (new ViewDialog((byte) 1, application.getCaption("Chart", "Start must be set"), null));
					return;
				} else {
					doChart("FundingChart", e);
				}
			}
		}
	}
}
