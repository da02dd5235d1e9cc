/*
 * Drives the templates area's small document listeners through Launcher text steps and checks what
 * they leave behind: presets on new documents, single-field save checks, and changes carried into
 * one linked document. Each test starts a fresh Application from TemplatesData, so tests share no
 * state. Within a test the steps run in order, and each field, change or save acts on the document
 * most recently created or named. Results are read back either as stored documents through doc or
 * as lines of the application's transcript, where refused saves and field messages appear.
 */
package de.norvovex.templates.application;

import static de.norvovex.templates.application.TemplatesData.doc;
import static de.norvovex.templates.application.TemplatesData.start;
import static de.norvovex.templates.application.TemplatesData.transcript;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.host.Launcher;

/** The listeners that preset a new document, check one rule or pass a change on to one other document. */
class SmallListenersTest {

	/** Plain templates only get the standard check, once: a mandatory field must be set. */
	@Test
	void standardCheckOnly() throws Exception {
		Application app = start();
		Launcher launcher = new Launcher( app );
		// Each type gets only its key field, X1, so every save here is expected to be refused as
		// not saved while new.
		for ( String type : new String[] { "ARFDocument", "ASBDocument", "FBZDocument", "JobModule", "Number", "InvoiceForecast",
			"EmployeeCustomerMapping" } ) {
			launcher.step( "create " + type );
			launcher.step( "field " + type + "=X1" );
			launcher.step( "save" );
			// The transcript grows over the loop, so this check also sees earlier refusals; the
			// type name in the message keeps the seven cases apart.
			assertTrue( transcript( app ).contains( "not saved: " + type + " (new)" ), type );
		}
		// Across all seven refusals, no line may carry the text "must be set; ". The second
		// argument prints the whole transcript when the check fails.
		assertFalse( transcript( app ).contains( "must be set; " ), transcript( app ) );
		// The current document is still the last one created, EmployeeCustomerMapping X1. Setting
		// its Employee is enough for the next save to store it.
		launcher.step( "field Employee=Employee:E1" );
		launcher.step( "save" );
		assertTrue( transcript( app ).contains( "created: EmployeeCustomerMapping X1" ) );
	}

	/** New documents are preset with the user and today. */
	@Test
	void newDocumentsArePreset() throws Exception {
		Application app = start();
		Launcher launcher = new Launcher( app );
		// Each row holds the type, the preset field, its expected text, a date field and its
		// expected text. Date-and-time fields print with a time, plain dates without one.
		// Holyday's Filiale matches the Filiale of the Config document in TemplatesData.
		String[][] cases = {
			{ "EmployeeAction", "Arranger", "Employee:E1", "DefinitionDate", "2026-03-16 09:00" },
			{ "CustomerInvoice", "Employee", "Employee:E1", "InvoiceDate", "2026-03-16" },
			{ "InvoiceInformation", "Employee", "Employee:E1", "InvoiceDate", "2026-03-16" },
			{ "Order", "Employee", "Employee:E1", "OrderDate", "2026-03-16 09:00" },
			{ "EmployeeChart", "Employee", "Employee:E1", "Start", "2026-03-01" },
			{ "OfficialTravelRequest", "EmployeeName", "Miller", "TravelChecked", "Unchecked" },
			{ "Holyday", "Filiale", "Hamburg", "HalfDay", "false" } };
		for ( String[] c : cases ) {
			launcher.step( "create " + c[ 0 ] );
			// Order's key field is OrderID, while every other type's key field is named like the
			// type. All get the key P1, so each can be fetched below as type:P1.
			launcher.step( "field " + ( c[ 0 ].equals( "Order" ) ? "OrderID" : c[ 0 ] ) + "=P1" );
			// Holyday also needs a begin and an end. Equal days pass the order check, since the
			// document is found after the save.
			if ( c[ 0 ].equals( "Holyday" ) ) {
				launcher.step( "field DateBegin=2026-04-03" );
				launcher.step( "field DateEnd=2026-04-03" );
			}
			launcher.step( "save" );
			Document d = doc( app, c[ 0 ] + ":P1" );
			// The values are compared through toString, so the expectations use the printed form
			// of links, dates and booleans.
			assertEquals( c[ 2 ], d.getValue( c[ 1 ] ).toString(), c[ 0 ] );
			assertEquals( c[ 4 ], d.getValue( c[ 3 ] ).toString(), c[ 0 ] );
		}
		// EmployeeChart also gets its type name as Description, and an End on the last day of the
		// month that Start begins.
		assertEquals( "EmployeeChart", doc( app, "EmployeeChart:P1" ).stringValue( "Description" ) );
		assertEquals( "2026-03-31", doc( app, "EmployeeChart:P1" ).getValue( "End" ).toString() );
	}

	/** An order number is used once; a holiday ends after it begins. */
	@Test
	void uniqueOrderNumberAndHolidayOrder() throws Exception {
		Application app = start();
		Launcher launcher = new Launcher( app );
		launcher.step( "create Order" );
		launcher.step( "field OrderID=TOR2" );
		// The expected message shows that this number is already held by another order in the
		// loaded data.
		launcher.step( "field Number=PO-2026-01" );
		launcher.step( "save" );
		launcher.step( "create Holyday" );
		launcher.step( "field Holyday=TH2" );
		launcher.step( "field DateBegin=2026-04-10" );
		// The end lies one day before the begin, which triggers the order check on DateEnd.
		launcher.step( "field DateEnd=2026-04-09" );
		launcher.step( "save" );
		String t = transcript( app );
		// Each field message is prefixed with the field it belongs to, here Number and DateEnd.
		assertTrue( t.contains( "Number: The number chosen for this order is already being used by another order" ), t );
		assertTrue( t.contains( "DateEnd: Wrong order of begin and end of holiday" ), t );
	}

	/** A note on a document is numbered by the notes the document has; the document's open view is redisplayed. */
	@Test
	void noteIsNumbered() throws Exception {
		Application app = start();
		Launcher launcher = new Launcher( app );
		// Showing the project first gives it an open view. The note's save must end the transcript
		// with a redisplay command.
		launcher.step( "show Project:KP1" );
		launcher.step( "create Note" );
		launcher.step( "field Note=TN2" );
		launcher.step( "change Document=Project:KP1" );
		launcher.step( "save" );
		assertTrue( transcript( app ).endsWith( "action: command actionEvent:redisplay" ), transcript( app ) );
		Document note = doc( app, "Note:TN2" );
		// The ID is derived from the notes Project:KP1 has. Employee is preset to the same user
		// link the other presets use.
		assertEquals( 1, note.intValue( "ID" ) );
		assertEquals( "Employee:E1", note.getValue( "Employee" ).toString() );
	}

	/** A changed objective sums the actual measurands into its campaign. */
	@Test
	void objectiveSumsIntoTheCampaign() throws Exception {
		// The extra text adds a second objective, TOB2, with ActualMeasurand 5 in the same
		// campaign TCP1.
		Application app = start( "doc Objective\n  Objective = TOB2\n  Campaign = Campaign:TCP1\n  ActualMeasurand = 5\n" );
		Launcher launcher = new Launcher( app );
		launcher.step( "change Objective:TOB1 ActualMeasurand=20" );
		launcher.step( "save" );
		// After TOB1 changes to 20, the campaign holds 20 + 5 = 25, so TCP1 has no other objective
		// with a nonzero value.
		assertEquals( 25, doc( app, "Campaign:TCP1" ).doubleValue( "ActualMeasurand" ), 1e-9 );
	}

	/** A sub occupation takes its parent's prices; a travel occupation is no on-call duty; a referenced occupation stays. */
	@Test
	void occupationRules() throws Exception {
		// The extra document links Occupation:Tester through Collection02, which makes Tester a
		// referenced occupation.
		Application app = start( "doc AdditionalInformation\n  Collection02 = Occupation:Tester\n" );
		Launcher launcher = new Launcher( app );
		launcher.step( "create Occupation" );
		launcher.step( "field Occupation=Senior" );
		launcher.step( "change ParentOccupation=Occupation:Consultant" );
		launcher.step( "field TravelOccupation=true" );
		launcher.step( "field OnCallDuty=true" );
		launcher.step( "save" );
		// With TravelOccupation and OnCallDuty both true, the save is refused and the message is
		// attached to OnCallDuty.
		assertTrue( transcript( app ).contains( "OnCallDuty: Occupation cannot be for travelling an on-call duty at the same time" ) );
		launcher.step( "field OnCallDuty=false" );
		launcher.step( "save" );
		Document senior = doc( app, "Occupation:Senior" );
		// These prices come from Occupation:Consultant in the data, copied once the save succeeds.
		assertEquals( 120, senior.doubleValue( "HourlyPrice" ), 1e-9 );
		assertEquals( 95, senior.doubleValue( "HourlyPriceProduction" ), 1e-9 );
		// Deleting the referenced occupation throws instead of writing a transcript line. The
		// unreferenced Senior is then deleted normally.
		assertThrows( ApplicationException.class, () -> launcher.step( "delete Occupation:Tester" ) );
		launcher.step( "delete Occupation:Senior" );
		assertTrue( transcript( app ).contains( "deleted: Occupation Senior" ) );
	}

	/** Function points: a change or a new sub point recomputes MKII up the parent chain; a transaction has no sub points. */
	@Test
	void functionPoints() throws Exception {
		Application app = start();
		Launcher launcher = new Launcher( app );
		launcher.step( "change FPs:TF2 InDETs=6" );
		launcher.step( "save" );
		// Worked value: 1.20217 + 2.520216 + 0.376584 = 4.09897, where the middle term follows
		// from the changed InDETs of 6.
		double tf2 = 1.20217 + 6 * 0.420036 + 2 * 0.188292;
		assertEquals( tf2, doc( app, "FPs:TF2" ).doubleValue( "MKII" ), 1e-9 );
		// The parent TF1 is recomputed as well. Its MKII exceeds TF2's value by 0.7242.
		assertEquals( tf2 + 0.7242, doc( app, "FPs:TF1" ).doubleValue( "MKII" ), 1e-9 );
		launcher.step( "create FPs" );
		launcher.step( "field FPs=TF3" );
		launcher.step( "field ParentFP=FPs:TF1" );
		launcher.step( "field InDETs=1" );
		launcher.step( "save" );
		// The new sub point TF3, with InDETs 1, raises TF1 by 0.420036, to 5.243206 in total.
		assertEquals( tf2 + 0.420036 + 0.7242, doc( app, "FPs:TF1" ).doubleValue( "MKII" ), 1e-9 );
		launcher.step( "change FPs:TF2 SubFPs=FPs:TF1" );
		launcher.step( "save" );
		// Giving TF2 a sub point is refused. The message says this kind of function points needs
		// an empty collection field.
		assertTrue( transcript( app ).contains( "SubFPs: For this type of function points collection field must be empty" ) );
	}

	/** Inserted and deleted time account changes are exported to SAP with their booking date, Amount in hours and description. */
	@Test
	void timeAccountChangesAreExported( @org.junit.jupiter.api.io.TempDir java.nio.file.Path dir ) throws Exception {
		// The export path property points at JUnit's temporary directory, so the CSV file is
		// written fresh for each run.
		Application app = start( "property SAPExportPath = " + dir + "\n" );
		Launcher launcher = new Launcher( app );
		launcher.step( "create EmployeeTimeAccountChange" );
		launcher.step( "field Employee=Employee:TE5" );
		launcher.step( "field BookingDate=2026-03-14" );
		launcher.step( "field Amount=2" );
		launcher.step( "field Description=Saturday shift" );
		launcher.step( "save" );
		// Deletes the time account change that the data already holds under key 1. The new one was
		// given key 2.
		launcher.step( "delete EmployeeTimeAccountChange:1" );
		String export = java.nio.file.Files.readString( dir.resolve( "EmployeeTimeAccountChange.csv" ) );
		// One line per event in step order: action, key, the value written for the employee,
		// booking date, amount and description, separated by semicolons. Both Employee:TE5 changes
		// show 5005.
		assertEquals( "insert;2;5005;2026-03-14;2;Saturday shift\ndelete;1;5005;2026-03-02;4;Overtime February\n", export );
		// Neither the insert nor the delete may leave an error line.
		assertFalse( transcript( app ).contains( "error" ), transcript( app ) );
	}
}
