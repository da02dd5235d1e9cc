/*
 * Runs report charts by registry name on example data through a scripted launcher, then reads back
 * the tab-separated report file each run writes. report finds that file through the last "file: "
 * line of the transcript, and row picks the line of one personnel number. The salary and overtime
 * reserves depend on the insurance thresholds, which thresholds changes and saves before the chart
 * runs. The time sheet test fills a small template instead of running a chart.
 */
package de.norvovex.charts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.host.Launcher;

/**
 * The report charts, run by their registry names; the report file each writes (into the
 * installation directory's charts folder) is read back. Also the invoice time sheet filler.
 */
class ChartsTest {

	/**
	 * Each test gets a fresh temporary directory as its installation directory, so report files
	 * never mix between tests.
	 */
	@TempDir
	Path home;

	@BeforeEach
	void installationDirectory() {
		// Set before every test and cleared after it, so the charts folder always lies inside that
		// test's own directory.
		System.setProperty( "bsm.home", home.toString() );
	}

	@AfterEach
	void noInstallationDirectory() {
		System.clearProperty( "bsm.home" );
	}

	static Application start() throws Exception {
		return Launcher.start( "include example/kernel.data\ninclude example/modules.data" );
	}

	/** The lines of the report file the last chart run wrote. */
	static List<String> report( Application app ) throws Exception {
		// The loop keeps overwriting, so the last file line wins; a test that runs two charts
		// reads the second report.
		String file = null;
		for ( String line : app.getTranscript() ) {
			if ( line.startsWith( "file: " ) ) {
				// Six characters is the length of "file: ".
				file = line.substring( 6 );
			}
		}
		// On failure the whole transcript becomes the message, which shows why no file was
		// written.
		assertTrue( file != null, String.join( "\n", app.getTranscript() ) );
		return Files.readAllLines( new File( file ).toPath(), StandardCharsets.UTF_8 );
	}

	/** One row per line of a billed or cancelled invoice, and a row with the real status for an invoice cancelled in the booking period it was billed in. */
	@Test
	void invoiceChartListsBilledAndCancelledLines() throws Exception {
		Application app = start();
		new Launcher( app ).step( "chart PerformInvoiceChart Start=2026-02-01 End=2026-03-31" );
		List<String> rows = report( app );
		assertEquals( "InvoiceStatus\tInvoiceNumber\tCanceledNumber\tInvoiceLine", rows.get( 0 ) );
		// R-2026-02 and its cancellation S-2026-01 name each other in CanceledNumber, and both
		// rows refer to the same line, MIL2.
		assertEquals( "Billed\tR-2026-01\t\tInvoiceLine:MIL1", rows.get( 1 ) );
		assertEquals( "Billed\tR-2026-02\tS-2026-01\tInvoiceLine:MIL2", rows.get( 2 ) );
		assertEquals( "Cancelled\tS-2026-01\tR-2026-02\tInvoiceLine:MIL2", rows.get( 3 ) );
		assertEquals( "Billed\tR-2026-05\t\tInvoiceLine:MHL1", rows.get( 4 ) );
		// The chart marker row only has to appear somewhere among the lines.
		assertTrue( rows.contains( "*Chart*\tPerformInvoiceChart" ) );
	}

	/** A range without invoices gives no report but "No data found". */
	@Test
	void invoiceChartWithoutInvoicesIsInvalid() throws Exception {
		Application app = start();
		new Launcher( app ).step( "chart PerformInvoiceChart Start=2025-01-01 End=2025-12-31" );
		assertTrue( app.getTranscript().contains( "error: Chart PerformInvoiceChart: No data found" ), String.join( "\n", app.getTranscript() ) );
	}

	/** The billed invoices of the chosen project, each followed by its included credit notes with negated amounts. */
	@Test
	void invoicesCreditsChartNegatesCredits() throws Exception {
		Application app = start();
		new Launcher( app ).step( "chart PerformInvoicesCreditsChart Projects=Project:MP1 Start=2026-01-01 End=2026-03-31 ShowTitle=true" );
		List<String> rows = report( app );
		assertEquals( "InvoiceAndCreditsChart", rows.get( 0 ) );
		// Only the start of each row is compared. The credit note row follows its invoice with the
		// key 0-0, and its amounts are -100 and -119 against the invoice's 1000.
		assertTrue( rows.get( 3 ).startsWith( "0\tInvoiceHeader:MI1\t\tR-2026-01\tProject:MP1\tBilled\t\t\t2026-02-27\t1000\t" ), rows.get( 3 ) );
		assertTrue( rows.get( 4 ).startsWith( "0-0\tInvoiceHeader:MI1\tCreditNote:MCN1\t\t\tIncluded\t\t\t2026-03-02\t-100\t\t-119" ), rows.get( 4 ) );
		assertEquals( "*Chart*\tPerformInvoicesCreditsChart", rows.get( 5 ) );
	}

	/** The time sheet of an invoice: one row per tracked period of its job lines, the billed but untracked hours spread over them, the rate from the line. */
	@Test
	void timeSheetSpreadsUntrackedHours() throws Exception {
		Application app = start();
		Path template = home.resolve( "sheet.txt" );
		// The Positionen section repeats once per row, and the text after it prints the totals.
		Files.write( template, "<<Positionen>><<TTDatum>>|<<TTMitarbeiter>>|<<TTDauer>>|<<TTSatz>>|<<TTSumme>>\n<</Positionen>><<TTGesamtDauer>>|<<TTGesamtSumme>>".getBytes( StandardCharsets.ISO_8859_1 ) );
		Launcher launcher = new Launcher( app );
		// The currency is set and saved on Config:1 before the filler runs.
		launcher.step( "change Config:1 Currency=Currency:MEUR" );
		launcher.step( "save" );
		launcher.step( "new com.infodesire.v20.util.TemplateReplacer " + template );
		launcher.step( "call de.norvovex.charts.invoice.InvoiceSeitenbau_TimeSheet.writeData replacer InvoiceHeader:MTS1" );
		launcher.step( "call com.infodesire.v20.util.TemplateReplacer.print " + home.resolve( "out.txt" ) + " x" );
		// 4 hours at a rate of 100 give 400. With a single row, the totals line repeats those
		// figures.
		assertEquals( List.of( "02.03.2026|Berger / Jonas|4.00|100.00|400.00", "4.00|400.00" ),
				Files.readAllLines( home.resolve( "out.txt" ), StandardCharsets.ISO_8859_1 ) );
	}

	/** Sets the insurance thresholds of the settings. */
	static void thresholds( Launcher launcher, String health, String pension ) throws Exception {
		// The health threshold is set first and the pension threshold on the same document, and
		// both are saved together.
		launcher.step( "change Settings:1 ThresholdHealthInsurance=" + health );
		launcher.step( "field ThresholdPensionInsurance=" + pension );
		launcher.step( "save" );
	}

	/** The cells of the report row of the personnel number. */
	static String[] row( List<String> rows, String personnelNumber ) {
		for ( String row : rows ) {
			// Matching the number plus a tab keeps 1042 from matching a longer number that starts
			// with it.
			if ( row.startsWith( personnelNumber + "\t" ) ) {
				// The limit -1 keeps trailing empty cells, so cell indexes stay the same when the
				// last columns are blank.
				return row.split( "\t", -1 );
			}
		}
		throw new AssertionError( "no row " + personnelNumber + " in " + rows );
	}

	/** Salary reserve for January to March: 3/12 of a monthly salary of 4000, plus the contributions scaled to 3 months. */
	@Test
	void reservesSalaryForThePeriod() throws Exception {
		Application app = start();
		Launcher launcher = new Launcher( app );
		// A health threshold of 5000 lies above the monthly salary of 4000, so no contribution is
		// dropped.
		thresholds( launcher, "5000", "7000" );
		launcher.step( "chart PerformReservesSalary Start=2026-01-01 End=2026-03-31" );
		List<String> rows = report( app );
		assertEquals( "*01.01.2026*\t* - 31.03.2026*", rows.get( 0 ) );
		String[] cells = row( rows, "1042" );
		assertEquals( "2020-04-01", cells[ 2 ] );
		// Cell 7 holds the 3 months from January to March, and cell 8 holds the 1000 they cost.
		assertEquals( 3.0, Double.parseDouble( cells[ 7 ] ) );
		assertEquals( 1000.0, Double.parseDouble( cells[ 8 ] ), 1e-6 );
		assertEquals( 5.0, Double.parseDouble( cells[ 6 ] ), 1e-6 );
		// Cell 9 is 1.825 percent of 1000, which is 18.25, and cell 10 is 2.65 percent, which is
		// 26.5. The total in cell 11 is 1000 + 5 + 18.25 + 26.5 = 1049.75.
		assertEquals( 18.25, Double.parseDouble( cells[ 9 ] ), 1e-6 );
		assertEquals( 26.5, Double.parseDouble( cells[ 10 ] ), 1e-6 );
		assertEquals( 1049.75, Double.parseDouble( cells[ 11 ] ), 1e-6 );
	}

	/** A contribution that reaches the threshold together with the salary is dropped; the direct insurance is never capped. */
	@Test
	void reservesDropContributionsAtTheThreshold() throws Exception {
		Application app = start();
		Launcher launcher = new Launcher( app );
		// Lowering the health threshold to the salary of 4000 sets cell 9 to zero, while cell 6
		// stays 5.
		thresholds( launcher, "4000", "7000" );
		launcher.step( "chart PerformReservesSalary Start=2026-01-01 End=2026-03-31" );
		String[] cells = row( report( app ), "1042" );
		assertEquals( 0.0, Double.parseDouble( cells[ 9 ] ) );
		assertEquals( 5.0, Double.parseDouble( cells[ 6 ] ), 1e-6 );
		// The total drops by exactly the 18.25: 1000 + 5 + 0 + 26.5 = 1031.5.
		assertEquals( 1031.5, Double.parseDouble( cells[ 11 ] ), 1e-6 );
	}

	/** Overtime reserve: the flexible-time balance of the union contract, at the salary's hourly cost, plus contributions. */
	@Test
	void reservesOvertimeOfUnionContracts() throws Exception {
		Application app = start();
		Launcher launcher = new Launcher( app );
		thresholds( launcher, "5000", "7000" );
		launcher.step( "chart PerformReservesOvertime Start=2026-01-01 End=2026-03-31" );
		String[] cells = row( report( app ), "1042" );
		double hours = Double.parseDouble( cells[ 2 ] );
		assertEquals( 12.0, hours );
		// 8 hours a day, 5 days a week and 52 weeks over 12 months make about 173.33 hours a
		// month. So 4000 a month comes to about 23.08 an hour.
		double rate = 4000 / ( 8.0 * 5 * 52 / 12 );
		assertEquals( rate, Double.parseDouble( cells[ 4 ] ), 1e-9 );
		// 12 hours at that rate cost about 276.92, and cells 6 and 7 apply 1.825 and 2.65 percent
		// to that cost.
		assertEquals( hours * rate, Double.parseDouble( cells[ 5 ] ), 1e-9 );
		assertEquals( hours * rate * 1.825 / 100, Double.parseDouble( cells[ 6 ] ), 1e-9 );
		assertEquals( hours * rate * 2.65 / 100, Double.parseDouble( cells[ 7 ] ), 1e-9 );
	}

	/** The holidays of the year by month (a full day counts 1), with the year's title and month captions; without a Start the current year. */
	@Test
	void monthlyHolidayByMonth() throws Exception {
		Application app = start();
		// Only the year of Start counts: 15 June 2026 gives the report for 2026, with the rests of
		// 2025 and 2027.
		new Launcher( app ).step( "chart PerformReportMonthlyHoliday Start=2026-06-15" );
		List<String> rows = report( app );
		assertEquals( "Report monthly vacation for 2026", rows.get( 0 ) );
		assertEquals( "PersonnelNumber\tName\tRest 2025\t2026\tSpec. Vacation\tJAN\tFEB\tMAR\tAPR\tMAY\tJUN\tJUL\tAUG\tSEP\tOCT\tNOV\tDEC\tRest 2027", rows.get( 1 ) );
		// Cell 5 is JAN in the header, so cell 6 is FEB and cell 7 is MAR.
		String[] cells = row( rows, "1042" );
		assertEquals( "Berger, Jonas", cells[ 1 ] );
		assertEquals( "1", cells[ 7 ] );
		assertEquals( "0", cells[ 6 ] );
		// Without Start the title follows the current year; report reads the newest file line, so
		// the first run's file is ignored.
		new Launcher( app ).step( "chart PerformReportMonthlyHoliday" );
		assertEquals( "Report monthly vacation for " + java.time.Year.now(), report( app ).get( 0 ) );
	}

	/** An hour-based holiday (mode 0) turns its hours into days: 4 of 8 hours is half a day. */
	@Test
	void monthlyHolidayCountsHours() throws Exception {
		// A WorkingTime document of 4 hours in mode 0 on 7 April is added on top of the example
		// data.
		Application app = Launcher.start( "include example/kernel.data\ninclude example/modules.data\ndoc WorkingTime\n"
			+ "  Employee = Employee:ME1\n  Date = 2026-04-07\n  Presence = Holyday\n  Duration = 4\n  Mode = 0" );
		new Launcher( app ).step( "chart PerformReportMonthlyHoliday Start=2026-06-15" );
		// Cell 8 is the APR column, where the 4 hours count as 0.5.
		assertEquals( "0.5", row( report( app ), "1042" )[ 8 ] );
	}
}
