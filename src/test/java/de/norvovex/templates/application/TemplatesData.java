/*
 * Starts an Application for the templates tests from one text the Launcher reads: the
 * configuration block, then the two included data files, then whatever a test appends. Appended
 * documents and properties therefore follow the example data and can link to it. doc and
 * transcript wrap the lookups that every test repeats.
 */
package de.norvovex.templates.application;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.host.Launcher;

/**
 * The example data of the templates area, started as the host starts it: the configuration
 * (default currency EUR, country Germany) first, then kernel.data and templates.data.
 */
final class TemplatesData {

	/**
	 * Types only Config's Currency field as a link restricted to Currency documents, then gives
	 * the single Config document its values.
	 */
	static final String CONFIG = """
		template Config
		  Currency DOCUMENT_LINK AllowedDocumentType=Currency
		doc Config
		  Currency = Currency:EUR
		  SecondaryCurrency = Currency:CHF
		  Country = Germany
		  Language = de
		  Filiale = Hamburg
		""";

	static final String FILES = "include example/kernel.data\ninclude example/templates.data\n";

	private TemplatesData() {
	}

	static Application start( String extra ) throws Exception {
		return Launcher.start( CONFIG + FILES + extra );
	}

	/** With settings of their own (the first Settings document counts). */
	static Application startWithSettings( String settings, String extra ) throws Exception {
		// The settings text follows "doc Settings" directly, so it must be indented field lines
		// ending in a newline. It comes before FILES, so this Settings document precedes any in
		// the data files.
		return Launcher.start( CONFIG + "doc Settings\n" + settings + FILES + extra );
	}

	static Application start() throws Exception {
		return start( "" );
	}

	static Document doc( Application app, String link ) throws Exception {
		return app.getDocument( new DocumentLink( link ) );
	}

	static String transcript( Application app ) {
		// Joining with newlines lets contains checks match text that spans several transcript
		// lines.
		return String.join( "\n", app.getTranscript() );
	}
}
