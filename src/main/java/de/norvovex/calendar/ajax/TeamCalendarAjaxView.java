/*
 * Builds a flat, read-only list from a new TeamCalendarModel over the range of the application's
 * shared TeamCalendarConfig, with the Projectile component supplying the team. Lines run employee
 * by employee and, for each employee, day by day.
 */
package de.norvovex.calendar.ajax;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentImpl;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewComponent;
import com.infodesire.v20.gui.view.LabelComponent;
import com.infodesire.v20.util.DateTime;

import de.norvovex.calendar.TeamCalendarConfig;
import de.norvovex.calendar.TeamCalendarModel;
import de.norvovex.projectile.Projectile;

import java.util.List;

/**
 * The improved team calendar: one line per employee and day that has entries, in the range of
 * the application's TeamCalendarConfig.
 */
public class TeamCalendarAjaxView extends View {

	public TeamCalendarAjaxView( Application application ) {
		super( application );
		Projectile projectile = application.getComponentOfType( Projectile.class );
		TeamCalendarConfig config = application.getComponentOfType( TeamCalendarConfig.class );
		// The model loads in its constructor, so the view shows the range as it stands at this
		// moment and does not follow later changes.
		TeamCalendarModel model = new TeamCalendarModel( projectile, config );

		setDocument( new DocumentImpl( application ) );
		setCaption( application.getCaption( "Appointments", "Team calendar" ) + " "
			+ config.getStart().getDateString() + " - " + config.getEnd().getDateString() );

		int row = 0;
		List<DateTime> days = model.getDays();
		for ( Document employee : model.getEmployees() ) {
			for ( int d = 0; d < days.size(); d++ ) {
				List<String> entries = model.getEntries( employee, d );
				if ( entries.isEmpty() )
					continue;
				// row counts only the lines written, so names run Line_0, Line_1 and so on without
				// gaps for empty days.
				ViewComponent component = createViewComponent( (byte) 1, "Line_" + row, 0, row, 1, 1 );
				( (LabelComponent) component ).setCaption( days.get( d ).getDateString() + " "
					+ employee.getDisplayName() + ": " + String.join( ", ", entries ) );
				install( component );
				row++;
			}
		}
	}
}
