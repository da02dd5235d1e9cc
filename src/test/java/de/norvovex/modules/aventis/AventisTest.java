/*
 * Drives the aventis module's masks through launcher steps on a temporary installation. Before
 * each test bsm.home points at the JUnit temp dir, and the example project-template CSV is copied
 * into it under the same relative path; after each test the property is cleared. The tests cover
 * building a project tree from a template with factor and weight presets, refusing to continue
 * without a chosen template, booking hours in the tracking mask, and managing fee-table CSV files
 * under target/hoai/feetables.
 */
package de.norvovex.modules.aventis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.host.Launcher;

/**
 * The aventis module: projects made from the project templates of a template file with value
 * presets, the tracking mask, and the HOAI fee table files.
 */
class AventisTest {

	@TempDir
	Path home;

	@BeforeEach
	void installationDirectory() throws Exception {
		System.setProperty( "bsm.home", home.toString() );
		Path templates = Files.createDirectories( home.resolve( "src/main/resources/example/templates" ) );
		// The source path is relative to the working directory; Files.copy would fail if the
		// target existed, which a fresh temp dir rules out.
		Files.copy( Path.of( "src/main/resources/example/templates/ProjectCreationKit01_.csv" ), templates.resolve( "ProjectCreationKit01_.csv" ) );
	}

	@AfterEach
	void noInstallationDirectory() {
		System.clearProperty( "bsm.home" );
	}

	static Application start() throws Exception {
		return Launcher.start( "include example/kernel.data\ninclude example/modules.data" );
	}

	/**
	 * Finds the one project with this description and fails the test on none or several, so
	 * callers always get a document.
	 */
	static Document project( Application app, String description ) {
		Query query = Query.create( false, "Project" );
		query.add( Query.exp( "Description", "=", new Value( description ) ) );
		CollectionDocument found = app.performQuery( query );
		assertEquals( 1, found.getDocumentCount(), description );
		return found.getDocument( 0 );
	}

	/** The chosen template becomes a project, its rows subprojects; a value column times its factor and weight fills the field of that name. */
	@Test
	void createsProjectsFromTheChosenTemplate() throws Exception {
		Application app = start();
		Launcher launcher = new Launcher( app );
		launcher.step( "perform de.norvovex.modules.aventis.AventisMatrixViewStarter" );
		// The Type field offers both template types; only Laboratory is chosen, so no Office
		// project may appear.
		assertTrue( app.getShownViews().get( 0 ).toText().contains( "Type [field] value=Laboratory, Office" ) );
		launcher.step( "set Type=Laboratory" );
		launcher.step( "press SelectTemplates" );
		launcher.step( "press Create" );
		// Factor 2 and weight 1.5 multiply each value column by 3, so the Planning budget of 3000
		// comes from a template value of 1000 and the Construction budget of 15000 from 5000.
		launcher.step( "set Factor_Budget=2" );
		launcher.step( "set Weight_Budget=1.5" );
		launcher.step( "press Next Step" );
		// Three projects: the Laboratory parent and its subprojects, among them Planning and
		// Construction.
		assertTrue( app.getTranscript().contains( "info: 3 projects were created" ), String.join( "\n", app.getTranscript() ) );
		Document laboratory = project( app, "Laboratory" );
		Document planning = project( app, "Planning" );
		// Compared as link text: Planning's ParentProject must point at the Laboratory project.
		assertEquals( laboratory.createDocumentLink().toString(), planning.documentLinkValue( "ParentProject" ).toString() );
		assertEquals( 3000.0, planning.doubleValue( "Budget" ) );
		assertEquals( 15000.0, project( app, "Construction" ).doubleValue( "Budget" ) );
		assertEquals( 0, app.performQuery( queryFor( "Office" ) ).getDocumentCount() );
	}

	/**
	 * Builds the same query as project but does not run it, so a count of zero can be asserted
	 * without project's exactly-one check.
	 */
	static Query queryFor( String description ) {
		Query query = Query.create( false, "Project" );
		query.add( Query.exp( "Description", "=", new Value( description ) ) );
		return query;
	}

	/** Without a template chosen nothing is shown but a request to choose one. */
	@Test
	void asksToChooseATemplate() throws Exception {
		Application app = start();
		Launcher launcher = new Launcher( app );
		launcher.step( "new de.norvovex.modules.aventis.ProjectCreationTemplateViewStarter app" );
		launcher.step( "show" );
		launcher.step( "press SelectTemplates" );
		// Pressing SelectTemplates with no template chosen opens no further view; only the request
		// message appears.
		assertEquals( 1, app.getShownViews().size() );
		assertTrue( app.getTranscript().contains( "info: Please select ProjectTemplate" ) );
	}

	/** The tracking mask books the hours on the job for the current user; without hours it refuses. */
	@Test
	void trackingMaskBooksTime() throws Exception {
		Application app = start();
		Launcher launcher = new Launcher( app );
		launcher.step( "perform de.norvovex.modules.aventis.TrackingMaskViewStarter" );
		launcher.step( "set Job=Job:MJ1" );
		launcher.step( "press Save" );
		// A job alone is not enough: the save is refused with an error until a time is set.
		assertTrue( app.getTranscript().contains( "error: Please enter job, date and time" ), String.join( "\n", app.getTranscript() ) );
		launcher.step( "set Time=3" );
		launcher.step( "set Note=Sketches" );
		launcher.step( "press Save" );
		Query query = Query.create( false, "TimeBit" );
		query.add( Query.exp( "Note", "=", new Value( "Sketches" ) ) );
		// Found by its note; it is booked for E1 with the entered hours, and only the date part of
		// the stored timestamp is compared.
		Document bit = app.performQuery( query ).getDocument( 0 );
		assertEquals( "Employee:E1", bit.documentLinkValue( "Employee" ).toString() );
		assertEquals( 3.0, bit.doubleValue( "Time" ) );
		assertEquals( "2026-03-16", bit.getValue( "Date" ).stringValue().substring( 0, 10 ) );
	}

	/** The fee tables of the HOAI configuration are offered for download, uploaded (a .csv only, an existing one after the question) and deleted after the question. */
	@Test
	void feeTablesDownloadUploadAndDelete() throws Exception {
		// The tables directory holds one existing table; the upload directory holds a non-CSV file
		// and a CSV with the same name as that table but different content.
		Path tables = Files.createDirectories( home.resolve( "target/hoai/feetables" ) );
		Files.write( tables.resolve( "Fees2021.csv" ), "Range;Fee".getBytes() );
		Path upload = Files.createDirectories( home.resolve( "upload" ) );
		Files.write( upload.resolve( "Fees.txt" ), "Range".getBytes() );
		Files.write( upload.resolve( "Fees2021.csv" ), "Range;Fee;Zone".getBytes() );
		Application app = start();
		Launcher launcher = new Launcher( app );
		launcher.step( "new de.norvovex.modules.aventis.ProjectCreationTemplateConfigView app" );
		launcher.step( "show" );
		launcher.step( "press Download_FeeTable" );
		assertTrue( app.getTranscript().contains( "file: " + tables.resolve( "Fees2021.csv" ) ) );
		launcher.step( "set FeeTableFileUpload=" + upload.resolve( "Fees.txt" ) );
		launcher.step( "press Upload_FeeTable" );
		assertTrue( app.getTranscript().contains( "info: Wrong Filename: expected *.csv, got Fees.txt" ), String.join( "\n", app.getTranscript() ) );
		launcher.step( "set FeeTableFileUpload=" + upload.resolve( "Fees2021.csv" ) );
		launcher.step( "press Upload_FeeTable" );
		// Uploading over an existing table only asks first, and the old content stays until Yes is
		// pressed.
		assertEquals( "Range;Fee", Files.readString( tables.resolve( "Fees2021.csv" ) ) );
		launcher.step( "press Yes" );
		assertEquals( "Range;Fee;Zone", Files.readString( tables.resolve( "Fees2021.csv" ) ) );
		// After the accepted upload the CSV is gone from the upload directory, while the refused
		// .txt stays there.
		assertTrue( Files.exists( upload.resolve( "Fees.txt" ) ) && !Files.exists( upload.resolve( "Fees2021.csv" ) ) );
		launcher.step( "set FeeTableDelete=Fees2021.csv" );
		// Deleting also asks first; after Yes the only table is gone and the directory is empty.
		launcher.step( "press Delete_FeeTable" );
		launcher.step( "press Yes" );
		assertTrue( app.getTranscript().contains( "info: Fees2021.csv was deleted" ) );
		assertEquals( 0, tables.toFile().list().length );
	}
}
