/*
 * Turns the Previous and Next commands of the team calendar view into a model shift, then rebuilds
 * and redisplays the view; other commands are ignored.
 */
package de.norvovex.calendar;

import com.infodesire.v20.application.ExtendedActionListener;

import de.norvovex.projectile.Projectile;

import java.awt.event.ActionEvent;

/**
 * Handles the buttons of the team calendar: Previous and Next move the range by its length and
 * show the grid again.
 */
public class TeamCalendarController implements ExtendedActionListener {

	private final TeamCalendarModel model;

	private final TeamCalendarView view;

	public TeamCalendarController( Projectile projectile, TeamCalendarModel model, TeamCalendarView view ) {
		this.model = model;
		this.view = view;
	}

	@Override
	public void actionPerformed( ActionEvent e ) throws Exception {
		String command = e.getActionCommand();
		if ( command.equals( "Previous" ) || command.equals( "Next" ) ) {
			// The model reloads inside shift, so build must come after it to show the new range.
			model.shift( command.equals( "Next" ) );
			view.build();
			view.redisplay();
		}
	}
}
