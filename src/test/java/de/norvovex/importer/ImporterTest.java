/*
 * Drives each importer the way the host does, against the kernel and planning example data, then
 * checks the documents, transcript lines and views that result. Every test first calls start,
 * which boots a fresh application and stores it in the shared app field. The value and all helpers
 * read that field, so they work only after start in the same test. An importer is either built on
 * an ImportSource and run through a call step, or paired with an import view whose Import button
 * is pressed after show.
 */
package de.norvovex.importer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.host.Launcher;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The importers run as the host runs them: the import mask with its Import button, or the importer
 * on its source, on the example data and input files of the planning area.
 */
class ImporterTest {

    /**
     * The path is relative to the working directory, so the tests must run from the project root;
     * file names are appended directly, hence the trailing slash.
     */
    private static final String EXAMPLE = "src/main/resources/example/";

    /**
     * Set by start and read by every helper; JUnit makes a new instance per test, so no
     * application carries over between tests.
     */
    private Application app;

    /**
     * Loads the two example data sets through include lines separated by a newline, and returns a
     * Launcher on the same application for issuing steps.
     */
    private Launcher start() throws Exception {
        app = Launcher.start( "include example/kernel.data\ninclude example/planning.data\n" );
        return new Launcher( app );
    }

    /**
     * Reads one field of the linked document and renders it with String.valueOf, so a link
     * collection is compared as its text, for example "Employee:E2, Employee:E3", and an empty one
     * as "".
     */
    private String value( String link, String field ) throws Exception {
        return String.valueOf( app.getDocument( new DocumentLink( link ) ).getValue( field ) );
    }

    /**
     * Unrestricted query for every document of the type, used to count and inspect what an import
     * created.
     */
    private CollectionDocument all( String type ) {
        return app.performQuery( Query.create( false, type ) );
    }

    @Test
    void absencesBecomeWorkingTimesAndRowsOfInactiveOrUnknownLoginsAreRefused() throws Exception {
        Launcher launcher = start();
        // The steps run in this order: open the CSV source, build the absence importer on it, then
        // run importData.
        launcher.step( "new de.norvovex.importer.ImportSource " + EXAMPLE + "import_absences.csv" );
        launcher.step( "new de.norvovex.importer.absences.AbsenceImporter x x CSV" );
        launcher.step( "call de.norvovex.importer.Importer.importData x null" );

        CollectionDocument times = all( "WorkingTime" );
        // Only two rows yield working times; the refused rows 3 and 4 are checked in the
        // transcript below.
        assertEquals( 2, times.getDocumentCount() );
        for ( Document time : times ) {
            // the unknown login "nobody" must not give a working time without employee
            assertTrue( time.hasValue( "Employee" ), time.debug() );
        }
        // Relies on the query's order: the first working time belongs to E2 and is a Holyday, the
        // second is an Illness.
        assertEquals( "Employee:E2", String.valueOf( times.getDocument( 0 ).getValue( "Employee" ) ) );
        assertEquals( "Holyday", times.getDocument( 0 ).stringValue( "Presence" ) );
        assertEquals( "Illness", times.getDocument( 1 ).stringValue( "Presence" ) );
        // Refusals are reported per row in the transcript, and both rows appear, so the import
        // carries on after the first refused row.
        assertTrue( app.getTranscript().toString().contains( "Row 3: the WorkingTime document is invalid" ) );
        assertTrue( app.getTranscript().toString().contains( "Row 4: the WorkingTime document is invalid" ) );
    }

    @Test
    void employeeDisImportCreatesInactiveEmployeesWithUniqueLogins() throws Exception {
        Launcher launcher = start();
        launcher.step( "new de.norvovex.importer.ImportSource " + EXAMPLE + "import_employees.csv" );
        launcher.step( "new de.norvovex.importer.dis.EmployeeDisImporter x x" );
        // The view is built on the importer; show comes before press because Import is a button of
        // the shown mask.
        launcher.step( "new de.norvovex.importer.dis.EmployeeDisImportView x x x true" );
        launcher.step( "show" );
        launcher.step( "press Import" );

        // The employee is looked up by PersId2 rather than by login, because the login is the
        // value the import had to change.
        Query query = Query.create( false, "Employee" );
        query.add( "PersId2", "=", new Value( "2001" ) );
        Document anja = app.performQuery( query ).getDocument( 0 );
        // a.berg is taken by E2, so the import counts on
        assertEquals( "a.berg1", anja.stringValue( "Login" ) );
        // Imported employees start inactive and take the unit and gender mapped from the file.
        assertEquals( "false", String.valueOf( anja.getValue( "Active" ) ) );
        assertEquals( "Unit:U1", String.valueOf( anja.getValue( "Unit" ) ) );
        assertEquals( "Female", anja.stringValue( "Gender" ) );
        // The last shown view is the import result, whose text must report three created rows and
        // one invalid row.
        String view = app.getShownViews().get( app.getShownViews().size() - 1 ).toText();
        assertTrue( view.contains( "Created: 3" ) && view.contains( "Invalid: 1" ), view );
    }

    @Test
    void unitManagersImportKeepsOnlyTheImportedManagers() throws Exception {
        Launcher launcher = start();
        // The second argument names the import instead of giving a file path.
        launcher.step( "new de.norvovex.importer.ImportSource x UnitManagerImport" );
        launcher.step( "new de.norvovex.importer.staff.StaffUnitImporter x x" );
        launcher.step( "new de.norvovex.importer.staff.StaffUnitImportView x x x true" );
        launcher.step( "show" );
        launcher.step( "press Import" );

        // E1 and E4 were managers of U1 before; both go, not only the first
        assertEquals( "Employee:E2, Employee:E3", value( "Unit:U1", "UnitManagers" ) );
        // U2 likewise ends up with only its imported manager.
        assertEquals( "Employee:E5", value( "Unit:U2", "UnitManagers" ) );
    }

    @Test
    void timeApproverImportKeepsOnlyTheImportedApproversAndRecorders() throws Exception {
        Launcher launcher = start();
        launcher.step( "new de.norvovex.importer.ImportSource x TimeApproverImport" );
        launcher.step( "new de.norvovex.importer.staff.StaffTimeApproverImporter x x" );
        launcher.step( "new de.norvovex.importer.staff.StaffTimeApproverImportView x x x true" );
        launcher.step( "show" );
        launcher.step( "press Import" );

        // Voters and Creator are both replaced by the imported set; U2 has no imported voters, so
        // its collection renders as an empty string.
        assertEquals( "Employee:E2, Employee:E3", value( "Unit:U1", "Voters" ) );
        assertEquals( "Employee:E3", value( "Unit:U1", "Creator" ) );
        assertEquals( "", value( "Unit:U2", "Voters" ) );
        assertEquals( "Employee:E5", value( "Unit:U2", "Creator" ) );
    }

    @Test
    void updateReaderGivesOneRowPerCompany() throws Exception {
        Launcher launcher = start();
        launcher.step( "new de.norvovex.importer.ImportSource " + EXAMPLE + "import_update.xml" );
        launcher.step( "new de.norvovex.importer.update.UpdateReader" );
        launcher.step( "call de.norvovex.importer.update.UpdateReader.read x" );

        // read writes its rows into the transcript, so the last transcript entry is taken as its
        // result.
        String rows = app.getTranscript().get( app.getTranscript().size() - 1 );
        // Each company in the XML becomes one map that starts with CoNo; a deleted company also
        // carries Deleted=1.
        assertTrue( rows.contains( "{CoNo=4711, Customer1=Nordlicht GmbH" ), rows );
        assertTrue( rows.contains( "ValueAddedTaxId=DE123456789" ), rows );
        assertTrue( rows.contains( "{CoNo=4712, Customer1=Suedwind AG" ) && rows.contains( "Deleted=1" ), rows );
    }

    @Test
    void updateReaderGivesOneRowPerPersonAndAddress( @TempDir Path dir ) throws Exception {
        Launcher launcher = start();
        Path persons = dir.resolve( "persons.xml" );
        // A persons file and an addresses file are written into the JUnit temp dir, so the row
        // shape is checked for each XML kind.
        Files.writeString( persons, "<Persons><Person><CoNo>4711</CoNo><PeNo>7</PeNo><LastName>Berg</LastName>"
                + "<Email1>a.berg@nordlicht.example</Email1></Person></Persons>" );
        Path addresses = dir.resolve( "addresses.xml" );
        Files.writeString( addresses, "<Addresses><Address><SeqNo>2</SeqNo><CoNo>4711</CoNo><AddressType>Delivery</AddressType>"
                + "<City>Kiel</City></Address></Addresses>" );
        // Each file gets its own source and reader, and each read adds one transcript entry:
        // persons end up second to last, addresses last.
        for ( Path file : List.of( persons, addresses ) ) {
            launcher.step( "new de.norvovex.importer.ImportSource " + file );
            launcher.step( "new de.norvovex.importer.update.UpdateReader" );
            launcher.step( "call de.norvovex.importer.update.UpdateReader.read x" );
        }
        List<String> transcript = app.getTranscript();
        String rows = transcript.get( transcript.size() - 2 );
        // Element names map to row keys (PeNo to KPSerNo, LastName to ContactName, Email1 to
        // Email, SeqNo to ZASerNo), and a field missing from the XML still appears, empty, as in
        // Gender=.
        assertTrue( rows.contains( "[{CoNo=4711, KPSerNo=7, Gender=, ContactName=Berg," ) && rows.contains( "Email=a.berg@nordlicht.example" ), rows );
        rows = transcript.get( transcript.size() - 1 );
        assertTrue( rows.contains( "[{ZASerNo=2, CoNo=4711, AddressType=Delivery, Country=, PostalCode=, City=Kiel," ), rows );
    }
}
