/*
 * Checks how versions of a module head are numbered and stored: the proposed next number, the
 * refusal of a number already in use, the insert blocked by the head's access, and the count of
 * flyer files. The head's CurrentVersionNumber starts at 4 in the test data, and each test checks
 * whether an insert raised it.
 */
package de.norvovex.templates.application;

import static de.norvovex.templates.application.TemplatesData.doc;
import static de.norvovex.templates.application.TemplatesData.start;
import static de.norvovex.templates.application.TemplatesData.transcript;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.host.Launcher;

/** Versions of a product module: proposed number, unique numbers, the head's current number, access. */
class ModuleVersionListenerTest {

	/** Choosing the module head proposes the next number, and the insert raises the head to it (the handler was once never called). */
	@Test
	void choosingTheHeadProposesTheNextNumberAndTheInsertRaisesTheHead() throws Exception {
		Application app = start();
		Launcher launcher = new Launcher( app );
		launcher.step( "create ModuleVersion" );
		// This is a change step rather than a field step, so the handler runs and proposes the
		// head's current 4 plus one.
		launcher.step( "change ModuleHead=ModuleHead:TMH1" );
		launcher.step( "save" );
		// The value 5 shows that the proposed number was used and that the insert raised the head.
		assertEquals( 5, doc( app, "ModuleHead:TMH1" ).intValue( "CurrentVersionNumber" ) );
		assertTrue( transcript( app ).contains( "created: ModuleVersion" ) );
	}

	/** A number the head already has is refused. */
	@Test
	void aDuplicateNumberIsRefused() throws Exception {
		Application app = start();
		Launcher launcher = new Launcher( app );
		launcher.step( "create ModuleVersion" );
		launcher.step( "field ModuleHead=ModuleHead:TMH1" );
		// TMH1 already has a version numbered 4, so the save is refused.
		launcher.step( "field VersionNumber=4" );
		launcher.step( "save" );
		assertTrue( transcript( app ).contains( "VersionNumber: not Unique" ), transcript( app ) );
		// A refused insert leaves the head at 4.
		assertEquals( 4, doc( app, "ModuleHead:TMH1" ).intValue( "CurrentVersionNumber" ) );
	}

	/** Without write access to the module head a version cannot be inserted. */
	@Test
	void withoutWriteAccessToTheHeadTheInsertIsBlocked() throws Exception {
		Application app = start( "template ModuleHead Access=2\n" );
		Launcher launcher = new Launcher( app );
		launcher.step( "create ModuleVersion" );
		launcher.step( "field ModuleHead=ModuleHead:TMH1" );
		launcher.step( "field VersionNumber=7" );
		// Here the save throws rather than leaving a message, and the head keeps its 4.
		assertThrows( Exception.class, () -> launcher.step( "save" ) );
		assertEquals( 4, doc( app, "ModuleHead:TMH1" ).intValue( "CurrentVersionNumber" ) );
	}

	/** The flyer files of a stored version are counted and the version is saved again (a stored version once always clashed with itself). */
	@Test
	void flyerFilesAreCounted( @TempDir Path dir ) throws Exception {
		// Flyer files are found in one folder per document, under the type name and then a folder
		// named after the type and the id joined by an underscore.
		Path folder = Files.createDirectories( dir.resolve( "ModuleVersion" ).resolve( "ModuleVersion_1" ) );
		Files.createFile( folder.resolve( "a.pdf" ) );
		Files.createFile( folder.resolve( "b.pdf" ) );
		Application app = start( "component com.infodesire.v20.flyer.Flyer " + dir + "\n" );
		// The command tells the version that its flyer files changed, and the two files give a
		// NumberOfFiles of 2.
		new Launcher( app ).step( "command ModuleVersion:1 FlyerFilesChanged" );
		assertEquals( 2, doc( app, "ModuleVersion:1" ).intValue( "NumberOfFiles" ) );
	}
}
