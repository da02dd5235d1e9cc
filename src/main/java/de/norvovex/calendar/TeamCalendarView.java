/*
 * Draws the TeamCalendarModel into this View as a grid and rebuilds it from scratch whenever the
 * model changes. prepare connects a TeamCalendarController, whose Previous and Next commands shift
 * the model and then call build and redisplay. The caption shows the range from the shared config.
 */
package de.norvovex.calendar;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentImpl;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewComponent;
import com.infodesire.v20.gui.view.ButtonComponent;
import com.infodesire.v20.gui.view.LabelComponent;
import com.infodesire.v20.util.DateTime;

import de.norvovex.projectile.Projectile;

import java.util.List;

/**
 * The team calendar as a grid: a column per day, a row per employee, each cell listing the
 * employee's appointments and absences. Buttons Previous and Next move the range.
 */
public class TeamCalendarView extends View {

	private final TeamCalendarModel model;

	private final TeamCalendarConfig config;

	public TeamCalendarView( Projectile projectile, TeamCalendarModel model, TeamCalendarConfig config ) {
		super( config.getApplication() );
		this.model = model;
		this.config = config;
	}

	/**
	 * Connects the controller and lays out the grid.
	 */
	public void prepare( TeamCalendarController controller ) {
		setActionListener( controller );
		build();
	}

	/**
	 * Lays out the grid for the model's current content.
	 */
	public void build() {
		// clear and a new empty document drop the previous grid, so build can run again after each
		// shift.
		clear();
		setDocument( new DocumentImpl( getApplication() ) );
		setCaption( getApplication().getCaption( "Appointments", "Team calendar" ) + " "
			+ config.getStart().getDateString() + " - " + config.getEnd().getDateString() );

		// Row 0 holds the two buttons and row 1 the day headers from column 1; each employee then
		// takes row e + 2, with the name in column 0.
		ViewComponent component = createViewComponent( (byte) 2, "Previous", 0, 0, 1, 1 );
		( (LabelComponent) component ).setCaption( getApplication().getCaption( "Application", "Previous" ) );
		( (ButtonComponent) component ).setOnAction( "actionEvent:Previous" );
		install( component );
		component = createViewComponent( (byte) 2, "Next", 1, 0, 1, 1 );
		( (LabelComponent) component ).setCaption( getApplication().getCaption( "Application", "Next" ) );
		( (ButtonComponent) component ).setOnAction( "actionEvent:Next" );
		install( component );

		List<DateTime> days = model.getDays();
		for ( int d = 0; d < days.size(); d++ ) {
			component = createViewComponent( (byte) 1, "Day_" + d, d + 1, 1, 1, 1 );
			( (LabelComponent) component ).setCaption( days.get( d ).getDateString() );
			install( component );
		}
		List<Document> employees = model.getEmployees();
		for ( int e = 0; e < employees.size(); e++ ) {
			Document employee = employees.get( e );
			component = createViewComponent( (byte) 1, "Employee_" + e, 0, e + 2, 1, 1 );
			( (LabelComponent) component ).setCaption( employee.getDisplayName() );
			install( component );
			for ( int d = 0; d < days.size(); d++ ) {
				List<String> entries = model.getEntries( employee, d );
				// Empty cells get no component, so only days with entries show text.
				if ( entries.isEmpty() )
					continue;
				// Names carry both indices, e.g. Entry_2_5 for the third employee on the sixth
				// day, so each is unique within one build.
				component = createViewComponent( (byte) 1, "Entry_" + e + "_" + d, d + 1, e + 2, 1, 1 );
				( (LabelComponent) component ).setCaption( String.join( ", ", entries ) );
				install( component );
			}
		}
	}
}
