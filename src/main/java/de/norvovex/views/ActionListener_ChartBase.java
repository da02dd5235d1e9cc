/*
 * Gives chart listeners two helpers. doChart works out the chart from the event's command, checks
 * its group and runs it through ChartRegistry. checkDatesSet lets a subclass check the date
 * parameters before that.
 */
package de.norvovex.views;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.chart.ChartRegistry;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewDialog;
import com.infodesire.v20.util.BaseException;

import java.awt.event.ActionEvent;

/**
 * Base of the listeners of chart views. The view's document holds the chart's parameters; a
 * button's command names the chart (for example "PerformMonthlyEffortReport"), which is run
 * from the chart registry.
 */
public abstract class ActionListener_ChartBase extends AbstractFrontendListener {

	private static final long serialVersionUID = 1L;

	/**
	 * Runs the chart that the event's command names, with the view's document as parameters.
	 * The chart must be registered in the given chart group.
	 */
	public void doChart(String chartGroup, ActionEvent e) throws BaseException {
		View view = (View) e.getSource();
		Application application = view.getApplication();
		String name = e.getActionCommand();
		// A command may carry the actionEvent: prefix, so actionEvent:PerformMonthlyEffortReport
		// is looked up as PerformMonthlyEffortReport.
		if (name.startsWith("actionEvent:")) {
			name = name.substring("actionEvent:".length());
		}
		// A chart the registry does not know, or one registered in another group, is refused with
		// the group and name in the message, so a listener runs only its own group's charts.
		if (ChartRegistry.getChartClass(name) == null || !chartGroup.equals(ChartRegistry.getGroup(name))) {
			throw new BaseException(application.getCaption("Chart", "Chart not available") + ": " + chartGroup + "/" + name);
		}
		try {
			ChartRegistry.run(application, name, view.getDocument());
		} catch (Exception ex) {
			// Any failure of the chart is rethrown as a BaseException that keeps the cause.
			throw new BaseException(ex.getMessage(), ex);
		}
	}

	/**
	 * True if the chart document has Start and End set (only Start if startOnly); otherwise
	 * tells the user so and returns false.
	 */
	public boolean checkDatesSet(Application application, Document document, View view, boolean startOnly) {
		// Start is checked first; when startOnly is false and Start is missing, the message names
		// both dates.
		if (document.getValue("Start").isNull()) {
			view.showDialog(new ViewDialog((byte) 1, application.getCaption("Chart",
					startOnly ? "Start must be set" : "Start and End must be set"), null));
			return false;
		}
		if (!startOnly && document.getValue("End").isNull()) {
			view.showDialog(new ViewDialog((byte) 1, application.getCaption("Chart", "Start and End must be set"), null));
			return false;
		}
		return true;
	}
}
