/*
 * Registers the Probe chart class under a chart view name and a button command, starts the shared
 * example application from ViewFieldJobsTest and drives it through a Launcher. Each test presses
 * chart buttons, then reads the transcript for warnings and errors and reads Probe.runs for the
 * charts that actually ran. Probe.runs is static and shared by every test, so each test clears it
 * right before the press whose runs it checks.
 */
package de.norvovex.views;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.chart.ChartRegistry;
import com.infodesire.v20.chart.ChartResult;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.host.Launcher;

/**
 * The chart views: a button's command names the chart, which runs from the chart registry with
 * the view's document; the dates and the funding selection are checked first.
 */
class ChartViewsTest {

	/** A chart that notes the parameters it ran with. */
	public static class Probe {
		/**
		 * Static and never cleared by Probe itself, so entries from earlier tests stay until a
		 * test clears the list.
		 */
		static final List<String> runs = new ArrayList<String>();

		/**
		 * Records the parameters document as "type id", for example "EffortChart VEC2", and
		 * returns true, so a run is always counted.
		 */
		public boolean evaluate( Document parameters, ChartResult result ) {
			runs.add( parameters.getType() + " " + parameters.getId() );
			return true;
		}
	}

	/** Effort reports: run when registered in the group, dates checked where the report needs them. */
	@Test
	void effortReports() throws Exception {
		ChartRegistry.registerChart( "EffortChart", "PerformCustomerEffortReport", Probe.class );
		Application app = ViewFieldJobsTest.start();
		Launcher launcher = new Launcher( app );
		launcher.step( "show EffortChart:VEC1" );
		launcher.step( "press PerformCustomerEffortReport" );
		// VEC1 lacks a date, so the report stops at the date check and only a warning is written.
		assertTrue( app.getTranscript().contains( "warning: Start and End must be set" ) );
		launcher.step( "press PerformMonthlyEffortReport" );
		// No chart is registered for this command; the error names the view type and the command,
		// separated by a slash.
		assertTrue( app.getTranscript().contains( "error: Chart not available: EffortChart/PerformMonthlyEffortReport" ) );
		Probe.runs.clear();
		launcher.step( "show EffortChart:VEC2" );
		launcher.step( "press PerformCustomerEffortReport" );
		// Exactly one entry: the document passed as parameters is the view's own document, VEC2 of
		// type EffortChart.
		assertEquals( List.of( "EffortChart VEC2" ), Probe.runs );
	}

	/** Funding charts: one calendar month, one funding project, at most one employee; then the chart and the view closes. */
	@Test
	void fundingChart() throws Exception {
		ChartRegistry.registerChart( "FundingChart", "PrintFundingHoursChart", Probe.class );
		Application app = ViewFieldJobsTest.start();
		Launcher launcher = new Launcher( app );
		launcher.step( "show FundingChart:VFC2" );
		launcher.step( "press PrintFundingHoursChart" );
		assertTrue( app.getTranscript().contains( "warning: Start and End must be first and last of month" ) );
		// Writes End straight into the shown view's document instead of using a "set" step, so the
		// next press passes the month check and reaches the funding check.
		app.getShownViews().get( app.getShownViews().size() - 1 ).getDocument().setValue( "End", "2026-02-28" );
		launcher.step( "press PrintFundingHoursChart" );
		// The eligibility warning appears only after the month check passes, which shows that the
		// month rule is checked first.
		assertTrue( app.getTranscript().contains( "warning: Selected project is not eligible for funding" ) );

		Probe.runs.clear();
		launcher.step( "show FundingChart:VFC1" );
		launcher.step( "press PrintFundingHoursChart" );
		assertEquals( List.of( "FundingChart VFC1" ), Probe.runs );
		// A successful funding chart also closes its view.
		assertTrue( app.getTranscript().contains( "view: closed View" ) );
	}

	/** The usage statement needs start and end, the monthly occupations a start; then the chart runs. */
	@Test
	void fundingReportsNeedTheirDates() throws Exception {
		ChartRegistry.registerChart( "FundingChart", "PerformUsageStatement", Probe.class );
		ChartRegistry.registerChart( "FundingChart", "PerformMonthlyOccupationsPerEmployeeChart", Probe.class );
		Application app = ViewFieldJobsTest.start();
		Launcher launcher = new Launcher( app );
		launcher.step( "show FundingChart:VFC1" );
		Document chart = app.getShownViews().get( app.getShownViews().size() - 1 ).getDocument();
		// End gets a Value built from a byte, and afterwards the usage statement still warns that
		// Start and End must be set.
		chart.setValue( "End", new com.infodesire.v20.document.Value( (byte) 4 ) );
		Probe.runs.clear();
		launcher.step( "press PerformUsageStatement" );
		assertTrue( app.getTranscript().contains( "warning: Start and End must be set" ) );
		launcher.step( "press PerformMonthlyOccupationsPerEmployeeChart" );
		// The monthly occupations chart needs only Start, so it runs even though End is not
		// usable.
		assertEquals( List.of( "FundingChart VFC1" ), Probe.runs );
		chart.setValue( "Start", new com.infodesire.v20.document.Value( (byte) 4 ) );
		launcher.step( "press PerformMonthlyOccupationsPerEmployeeChart" );
		assertTrue( app.getTranscript().contains( "warning: Start must be set" ) );
		// Still one run: the second press stopped at the Start check and recorded nothing.
		assertEquals( 1, Probe.runs.size() );
	}
}
