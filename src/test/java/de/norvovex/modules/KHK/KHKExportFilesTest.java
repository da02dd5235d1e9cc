/*
 * Checks the KHK export file actions against a temporary installation directory. Before each test,
 * bsm.home points at the JUnit temp dir and two export files are written into target/khk under it.
 * After each test the property is cleared so later tests do not see it. Each test starts an
 * application on the kernel and module example data and runs the action through the launcher.
 */
package de.norvovex.modules.KHK;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.host.Launcher;

/**
 * The KHK export files (customization KHK, ExportDirectory): offered for download, and deleted
 * after the user confirms.
 */
class KHKExportFilesTest {

	@TempDir
	Path home;

	Path directory;

	@BeforeEach
	void exportFiles() throws Exception {
		// Set before any application starts, so the files written below are the ones the actions
		// find under this home.
		System.setProperty( "bsm.home", home.toString() );
		directory = Files.createDirectories( home.resolve( "target/khk" ) );
		Files.write( directory.resolve( "EXTF_2026-03.csv" ), "1".getBytes() );
		Files.write( directory.resolve( "EXTF_2026-02.csv" ), "2".getBytes() );
	}

	@AfterEach
	void noInstallationDirectory() {
		System.clearProperty( "bsm.home" );
	}

	static Application start() throws Exception {
		return Launcher.start( "include example/kernel.data\ninclude example/modules.data" );
	}

	/** All export files, sorted, in one fileset view. */
	@Test
	void downloadOffersTheExportFiles() throws Exception {
		Application app = start();
		new Launcher( app ).step( "new de.norvovex.modules.KHK.DownloadExportFile app projectile" );
		String view = app.getShownViews().get( 0 ).toText();
		assertTrue( view.contains( "\"KHK\"" ), view );
		// Sorting is checked by position: the name that sorts first must appear earlier in the
		// view text.
		assertTrue( view.indexOf( "EXTF_2026-02.csv" ) < view.indexOf( "EXTF_2026-03.csv" ), view );
	}

	/** The dialog lists the files; Cancel keeps them, OK deletes them. */
	@Test
	void clearDeletesAfterConfirmation() throws Exception {
		Application app = start();
		Launcher launcher = new Launcher( app );
		launcher.step( "new de.norvovex.modules.KHK.ClearExportFile app projectile" );
		assertTrue( app.getShownViews().get( 0 ).toText().contains( directory.resolve( "EXTF_2026-03.csv" ).toString() ) );
		launcher.step( "press Cancel" );
		// After Cancel both files are still on disk.
		assertEquals( 2, directory.toFile().list().length );
		// A fresh dialog is opened for OK; afterwards the directory is empty and the transcript
		// records the dialog closing.
		launcher.step( "new de.norvovex.modules.KHK.ClearExportFile app projectile" );
		launcher.step( "press OK" );
		assertEquals( 0, directory.toFile().list().length );
		assertTrue( app.getTranscript().contains( "view: closed SimpleInputDialog" ) );
	}
}
