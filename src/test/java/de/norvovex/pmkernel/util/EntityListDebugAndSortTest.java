/*
 * Checks two helpers over lists of Entity wrappers from the example data. EntityDateComparator
 * orders milestones by their time point, and FlatListUtils.debugFlatList writes one numbered line
 * per entity ending in its date.
 */
package de.norvovex.pmkernel.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.host.Launcher;

import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.document.DeadlineDocument;
import de.norvovex.pmkernel.document.MilestoneDocument;

class EntityListDebugAndSortTest {

	/** Milestones sort by their time point (date and time). */
	@Test
	void sortsMilestonesByDate() throws Exception {
		Application app = Launcher.start( "include example/kernel.data" );
		List<Entity> list = new ArrayList<Entity>();
		list.add( new MilestoneDocument( app.getDocument( new DocumentLink( "Milestone:KM1" ) ) ) );
		list.add( new MilestoneDocument( app.getDocument( new DocumentLink( "Milestone:KM2" ) ) ) );
		// After sorting, KM2 comes first, so its time point is the earlier of the two.
		list.sort( new EntityDateComparator() );
		assertEquals( "KM2", list.get( 0 ).getId() );
		assertEquals( "KM1", list.get( 1 ).getId() );
	}

	/** The debug dump prints a deadline with its milestone date, a milestone with its date. */
	@Test
	void dumpsDeadlinesWithTheirDate() throws Exception {
		// The added deadline has a MilestoneDate and a different ReportDate, so the dump shows
		// which of the two it prints.
		Application app = Launcher.start( """
			include example/kernel.data
			doc Deadline
			  Deadline = KD1
			  MilestoneDate = 2026-05-11
			  ReportDate = 2026-03-02
			""" );
		List<Entity> list = new ArrayList<Entity>();
		list.add( new MilestoneDocument( app.getDocument( new DocumentLink( "Milestone:KM2" ) ) ) );
		list.add( new DeadlineDocument( app.getDocument( new DocumentLink( "Deadline:KD1" ) ) ) );
		// The dump has one line per entity, counting from 0, each ending with a date in
		// day.month.year form.
		String dump = FlatListUtils.debugFlatList( list );
		String[] lines = dump.split( "\n" );
		assertEquals( 2, lines.length, dump );
		assertEquals( true, lines[ 0 ].startsWith( "0: " ) && lines[ 0 ].endsWith( " 20.04.2026" ), dump );
		// The deadline's line ends with its MilestoneDate, not its ReportDate.
		assertEquals( true, lines[ 1 ].startsWith( "1: " ) && lines[ 1 ].endsWith( " 11.05.2026" ), dump );
	}
}
