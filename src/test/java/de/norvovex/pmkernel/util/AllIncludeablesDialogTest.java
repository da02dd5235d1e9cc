/*
 * Writes a small layout file and opens the dialog on a project with a set of definition names. It
 * checks that only layout lines whose ? prefix names a given definition are shown, and that
 * pressing a button reaches the caller's listener. A null set is refused when the dialog is built.
 */
package de.norvovex.pmkernel.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.ActionEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.host.Launcher;
import com.infodesire.v20.util.file.EasyFile;

class AllIncludeablesDialogTest {

	/** The job: the layout's lines of the given definitions are shown on the document, and the caller's listener gets the buttons. */
	@Test
	void showsTheDefinedLinesAndHandsTheButtonsToTheListener( @TempDir Path dir ) throws Exception {
		Path rav = dir.resolve( "AllIncludeables.rav" );
		// Lines starting with ? and a name are shown only when that name is in the set the dialog
		// gets; the other lines carry no condition.
		Files.writeString( rav, """
			caption All includeables
			field Name
			?Processes field Processes
			?Milestones field Milestones
			button Include Include
			""" );
		Application app = Launcher.start( "include example/kernel.data" );
		Document project = app.getDocument( new DocumentLink( "Project:KP1" ) );
		List<String> commands = new ArrayList<String>();
		// The listener only records each action command, so the list tells which buttons reached
		// it.
		ExtendedActionListener listener = ( ActionEvent e ) -> commands.add( e.getActionCommand() );
		EasyFile file = new EasyFile( rav.toFile() );

		// Building the dialog shows it, and it becomes the last shown view.
		new AllIncludeablesDialog( app, project, listener, file, Set.of( "Processes" ) );
		View dialog = app.getShownViews().get( app.getShownViews().size() - 1 );
		String shown = dialog.toText();
		assertTrue( shown.contains( "All includeables" ) && shown.contains( "Processes [field]" ), shown );
		assertFalse( shown.contains( "Milestones" ), shown );
		// The dialog's document equals the project that was passed in.
		assertEquals( project, dialog.getDocument() );
		new Launcher( app ).step( "press Include" );
		assertEquals( List.of( "Include" ), commands );

		// A null set of definitions throws IllegalArgumentException.
		assertThrows( IllegalArgumentException.class, () -> new AllIncludeablesDialog( app, project, listener, file, null ) );
	}
}
