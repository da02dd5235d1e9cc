package de.norvovex.modules.absence2ical;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.host.Launcher;

/**
 * The Absence2iCal module: appointments and absences saved or deleted are mailed as iCalendar
 * messages at the end of the transaction; what cannot be mailed is kept as a file in the data
 * directory, to be resent or downloaded.
 */
class Absence2iCalModuleTest {

	@TempDir
	Path home;

	@BeforeEach
	void installationDirectory() {
		System.setProperty( "bsm.home", home.toString() );
	}

	@AfterEach
	void noInstallationDirectory() {
		System.clearProperty( "bsm.home" );
	}

	static Application start() throws Exception {
		return Launcher.start( "include example/kernel.data\ninclude example/modules.data" );
	}

	static String transcript( Application app ) {
		return String.join( "\n", app.getTranscript() ).replace( "\r\n", "\n" );
	}

	static void absence( Launcher launcher, String employee, String date ) throws Exception {
		launcher.step( "create WorkingTime" );
		launcher.step( "field Employee=Employee:" + employee );
		launcher.step( "field Date=" + date );
		launcher.step( "field Presence=Holyday" );
		launcher.step( "field Mode=2" );
	}

	/** A new, unsaved holiday of the employee on the date. */
	static Document holiday( Application app, String employee, String date ) throws Exception {
		Document absence = app.create( "WorkingTime" );
		absence.setValue( "Employee", new com.infodesire.v20.document.DocumentLink( "Employee:" + employee ) );
		absence.setValue( "Date", com.infodesire.v20.document.Value.parse( date, com.infodesire.v20.document.Value.DATE ) );
		absence.setValue( "Presence", "Holyday" );
		return absence;
	}

	static File[] unsent() {
		File[] files = new File( System.getProperty( "bsm.home" ), "target/absence2ical" ).listFiles();
		return files == null ? new File[ 0 ] : files;
	}

	/** A saved appointment goes to its attendees' addresses as PUBLISH, a deleted one as CANCEL with the delete subject. */
	@Test
	void mailsSavedAndDeletedAppointments() throws Exception {
		Application app = start();
		Launcher launcher = new Launcher( app );
		launcher.step( "save TimeEntry:MT1" );
		launcher.step( "delete TimeEntry:MT2" );
		String text = transcript( app );
		assertTrue( text.contains( "mail: to jonas.berger@example.com; subject: Absence; text: BEGIN:VCALENDAR" ), text );
		assertTrue( text.contains( "METHOD:PUBLISH\nBEGIN:VEVENT" ), text );
		assertTrue( text.contains( "SUMMARY:Site visit\nUID:TimeEntry-MT1\nLOCATION:Clinic" ), text );
		assertTrue( text.contains( "subject: Absence cancelled; text: BEGIN:VCALENDAR" ), text );
		assertTrue( text.contains( "METHOD:CANCEL" ), text );
		assertTrue( text.contains( "UID:TimeEntry-MT2" ), text );
	}

	/** A meeting is mailed to its attendees only once meetings are exported, here attached as a file. */
	@Test
	void mailsMeetingsToTheirAttendeesAsAttachment() throws Exception {
		Application app = Launcher.start( String.join( "\n", "include example/kernel.data", "include example/modules.data",
				"template Meeting", "  Id STRING IsKey=1", "  Title STRING", "  Start DATETIME", "  End DATETIME",
				"  AttendeesClient COLLECTION AllowedDocumentType=Employee", "  AttendeesPartner COLLECTION AllowedDocumentType=Employee",
				"  AttendeesCustomer COLLECTION AllowedDocumentType=Employee",
				"doc Meeting", "  Id = MM1", "  Title = Design review", "  Start = 2026-03-18 14:00", "  End = 2026-03-18 15:00",
				"  AttendeesPartner = Employee:ME1" ) );
		Launcher launcher = new Launcher( app );
		launcher.step( "save Meeting:MM1" );
		assertFalse( transcript( app ).contains( "mail:" ), transcript( app ) );
		launcher.step( "change ModuleAbsence2iCal:Absence2iCal ExportMeetings=true" );
		launcher.step( "field Attaching=FILE_ATTACHMENT" );
		launcher.step( "save" );
		launcher.step( "save Meeting:MM1" );
		assertTrue( transcript( app ).contains( "mail: to jonas.berger@example.com; subject: Absence; text: attachment Meeting_MM1_Design review.ics" ), transcript( app ) );
	}

	/** With DeleteAction Ignore a deletion is not mailed. */
	@Test
	void ignoresDeletionsWhenConfigured() throws Exception {
		Application app = start();
		Launcher launcher = new Launcher( app );
		launcher.step( "change ModuleAbsence2iCal:Absence2iCal DeleteAction=Ignore" );
		launcher.step( "save" );
		launcher.step( "delete TimeEntry:MT2" );
		assertFalse( transcript( app ).contains( "mail: " ), transcript( app ) );
	}

	/**
	 * Full days of absence of one employee saved in one transaction become one all-day event, another
	 * employee's day between them does not join, nor one on the same date; a working time without Mode
	 * counts in hours.
	 */
	@Test
	void mergesConsecutiveFullDays() throws Exception {
		Application app = start();
		Absence2iCalModule module = Absence2iCalModule.getInstance( app );
		// employee, day, Times (none: a full day)
		for ( String[] day : new String[][] { { "ME1", "23", null }, { "ME1", "24", null }, { "E1", "25", null }, { "ME1", "26", null },
				{ "ME1", "27", "08:00-12:00" }, { "E1", "23", null } } ) {
			Document absence = holiday( app, day[ 0 ], "2026-03-" + day[ 1 ] );
			if ( day[ 2 ] != null ) {
				absence.setValue( "Times", day[ 2 ] );
			}
			else {
				absence.setValue( "Mode", 2 );
			}
			module.insert( absence );
		}
		app.endTransaction();
		String text = transcript( app );
		assertTrue( text.contains( "DTSTART;VALUE=DATE:20260323\nDTEND;VALUE=DATE:20260325" ), text );
		assertTrue( text.contains( "DTSTART;VALUE=DATE:20260325\nDTEND;VALUE=DATE:20260326" ), text );
		assertTrue( text.contains( "DTSTART;VALUE=DATE:20260323\nDTEND;VALUE=DATE:20260324" ), text );
		assertTrue( text.contains( "DTSTART;VALUE=DATE:20260326\nDTEND;VALUE=DATE:20260327" ), text );
		assertTrue( text.contains( "DTSTART:20260327T080000" ), text );
		assertEquals( 1, app.getTranscript().stream().filter( l -> l.startsWith( "mail: " ) ).count() );
	}

	/** An appointment and an absence saved in one transaction are both sent, the appointment to its own attendees. */
	@Test
	void mailsTheAppointmentAndTheAbsenceOfOneTransaction() throws Exception {
		Application app = start();
		Absence2iCalModule module = Absence2iCalModule.getInstance( app );
		module.insert( app.getDocument( new com.infodesire.v20.document.DocumentLink( "TimeEntry:MT1" ) ) );
		Document absence = holiday( app, "E1", "2026-03-23" );
		absence.setValue( "Mode", 2 );
		module.insert( absence );
		app.endTransaction();
		String text = transcript( app );
		assertTrue( app.getTranscript().stream().anyMatch( l -> l.startsWith( "mail: to jonas.berger@example.com;" ) && l.contains( "UID:TimeEntry-MT1" ) ), text );
		// the absent employee has no address: the absence is kept to be resent
		assertEquals( 1, unsent().length );
		assertTrue( new String( Files.readAllBytes( unsent()[ 0 ].toPath() ) ).contains( "DTSTART;VALUE=DATE:20260323" ) );
	}

	/** Two employees absent on the same day get events of their own. */
	@Test
	void absencesOfTwoEmployeesOnTheSameDayHaveUidsOfTheirOwn() throws Exception {
		Application app = start();
		Launcher launcher = new Launcher( app );
		absence( launcher, "ME1", "2026-03-25" );
		launcher.step( "save" );
		absence( launcher, "E1", "2026-03-25" );
		launcher.step( "save" );
		String mailed = transcript( app ).replaceAll( "(?s).*(UID:\\S+).*", "$1" );
		String kept = new String( Files.readAllBytes( unsent()[ 0 ].toPath() ) ).replaceAll( "(?s).*(UID:\\S+).*", "$1" );
		assertTrue( mailed.startsWith( "UID:" ) && kept.startsWith( "UID:" ) && !mailed.equals( kept ), mailed + " " + kept );
	}

	/** Without a recipient the absence is kept as a file; it is offered for download and resent to the configured recipient, then removed. */
	@Test
	void keepsUnsentMessagesAndResendsThem() throws Exception {
		Application app = start();
		Launcher launcher = new Launcher( app );
		absence( launcher, "E1", "2026-03-25" );
		launcher.step( "save" );
		assertEquals( 1, unsent().length );
		assertTrue( unsent()[ 0 ].getName().matches( "export-PUBLISH-.*\\.ical" ) );
		launcher.step( "new com.infodesire.v20.gui.View app" );
		launcher.step( "show" );
		launcher.step( "call de.norvovex.modules.absence2ical.Absence2iCalModule.showUnsentFiles view" );
		assertTrue( transcript( app ).contains( "file: " + unsent()[ 0 ].getPath() ), transcript( app ) );

		launcher.step( "call de.norvovex.modules.absence2ical.Absence2iCalModule.resendFiles view" );
		assertEquals( 1, unsent().length );
		assertTrue( transcript( app ).contains( "error: Not all mails were sent. Please check log." ) );

		launcher.step( "change ModuleAbsence2iCal:Absence2iCal UseRecipientsFromExportedDocument=false" );
		launcher.step( "field Recipient=office@example.com" );
		launcher.step( "save" );
		launcher.step( "call de.norvovex.modules.absence2ical.Absence2iCalModule.resendFiles view" );
		String text = transcript( app );
		assertTrue( text.contains( "mail: to office@example.com; subject: Absence; text: BEGIN:VCALENDAR" ), text );
		assertTrue( text.contains( "DTSTART;VALUE=DATE:20260325" ), text );
		assertTrue( text.contains( "info: 1 mails were sent" ), text );
		assertEquals( 0, unsent().length );
	}

	/** The module's log is offered for download once it exists. */
	@Test
	void downloadsTheLog() throws Exception {
		Application app = start();
		Launcher launcher = new Launcher( app );
		launcher.step( "new com.infodesire.v20.gui.View app" );
		launcher.step( "show" );
		launcher.step( "call de.norvovex.modules.absence2ical.Absence2iCalModule.showLog view" );
		assertTrue( transcript( app ).contains( "info: No data found" ) );
		Path log = home.resolve( "logs/absence2ical.log" );
		Files.createDirectories( log.getParent() );
		Files.write( log, "sent".getBytes() );
		launcher.step( "call de.norvovex.modules.absence2ical.Absence2iCalModule.showLog view" );
		assertTrue( transcript( app ).contains( "file: " + log ), transcript( app ) );
	}

	/** What the module logs goes to logs/absence2ical.log in the working directory, which showLog offers. */
	@Test
	void writesItsLog() throws Exception {
		System.clearProperty( "bsm.home" );
		File log = new File( "logs/absence2ical.log" ).getAbsoluteFile();
		long before = log.length();
		Application app = start();
		Launcher launcher = new Launcher( app );
		launcher.step( "save TimeEntry:MT1" );
		launcher.step( "new com.infodesire.v20.gui.View app" );
		launcher.step( "show" );
		launcher.step( "call de.norvovex.modules.absence2ical.Absence2iCalModule.showLog view" );
		assertTrue( log.length() > before );
		assertTrue( transcript( app ).contains( "file: " + log ), transcript( app ) );
	}

	/** The value collections of the configuration are registered once. */
	@Test
	void registersTheCollections() throws Exception {
		Application app = start();
		Launcher launcher = new Launcher( app );
		launcher.step( "call de.norvovex.modules.absence2ical.Attaching.registerCollection app false" );
		launcher.step( "call de.norvovex.modules.absence2ical.DeleteAction.registerCollection app false" );
		assertEquals( "[INLINE, FILE_ATTACHMENT]", app.getCollectionManager().getCollection( Attaching.COLLECTION_NAME ).toString() );
		assertEquals( "[Ignore, Send, LogAndFileOnly]", app.getCollectionManager().getCollection( DeleteAction.COLLECTION_NAME ).toString() );
	}
}
