/*
 * Menu action that opens a parameter view in which the user selects employees and/or units and a
 * date range, defaulting to the current month. The constructor calls installParameters, which
 * creates a fresh document, declares the fields, lays out labels and inputs, and installs the
 * listener. On Start the listener gathers every validation failure; if none are found it opens
 * EnterTimeTrackings_View with the same parameter document. Exceptions while opening the view are
 * swallowed.
 */
package de.norvovex.util;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.application.GeneralAction;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentImpl;
import com.infodesire.v20.document.DuplicateValueException;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.base.ValueListImpl;
import com.infodesire.v20.gui.BasicView;
import com.infodesire.v20.gui.ViewComponent;
import com.infodesire.v20.gui.ViewDialog;
import com.infodesire.v20.gui.view.ButtonComponent;
import com.infodesire.v20.gui.view.LabelComponent;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.StringList;

import de.norvovex.projectile.Projectile;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.Calendar;

public class EnterTimeTrackings_ViewStarter extends GeneralAction
{
	public void perform( Object source )
	{
		try
		{
			// Any exception here is swallowed, so a failure to open the view shows nothing.
			application.showView( new ParameterView(application) );
		}
		catch ( Exception ex )
		{
		}
	}

	public class ParameterView extends BasicView
	{
		public ParameterView( Application application )
		{
			super( application );
			// Runs from the constructor, so fields, layout and listener exist before the view is
			// shown.
			installParameters();
		}

		protected void installParameters()
		{
			// A fresh document on every open means earlier selections are not kept.
			setDocument(new DocumentImpl(application));
			setName(application.getCaption("EnterTimeTrackingsView", "Enter Time Trackings Parameter"));
			setCaption(application.getCaption("EnterTimeTrackingsView", "Enter Time Trackings Parameter"));
			redisplay();
			clear();

			// Example: on any day in March, Begin becomes 1 March; End moves on one month to 1
			// April and back one day to 31 March.
			DateTime defaultBegin = new DateTime();
			defaultBegin.setMidnight(false);
			defaultBegin.set( Calendar.DAY_OF_MONTH, 1 ); // first day of the month

			// End is copied from Begin so that adjusting End leaves Begin untouched; in a non-leap
			// February the range runs from 1 to 28 February.
			DateTime defaultEnd = new DateTime(defaultBegin);
			defaultEnd.add( Calendar.MONTH, 1 ); // advance by 1 month
			defaultEnd.add( Calendar.DAY_OF_MONTH, -1); // move one day back

			try
			{
				document.addValue( "Employees", new Value( new ValueListImpl( application ) ), false );
				String employeesQuery = "Employees";
				Projectile projectile = (Projectile) application.getComponentOfType( Projectile.class );
				// The "IntroTimeTrackerEmployees" customization replaces the default "Employees"
				// query only when the config exists, has the value and it is not null.
				Document projectileConfig = projectile.getCustomization("Projectile");
				if (projectileConfig != null && projectileConfig.hasValue("IntroTimeTrackerEmployees") && !projectileConfig.getValue("IntroTimeTrackerEmployees").isNull())
					employeesQuery = projectileConfig.stringValue("IntroTimeTrackerEmployees");
				document.setProperty( "Employees", "Query", new Value( employeesQuery ) );
				// A select box of document links limited to Employee documents, without duplicates
				// or a "new" entry.
				document.setProperty( "Employees", "DefaultType", new Value("DOCUMENT_LINK") );
				document.setProperty( "Employees", "IsSelectBox", new Value( true ) );
				document.setProperty( "Employees", "AllowDuplicates", new Value( false ) );
				document.setProperty( "Employees", "ShowNew", new Value( false ) );
				document.setProperty( "Employees", "AutoTranslate", new Value( false ) );
				document.setProperty( "Employees", "AllowedDocumentType", new Value( "Employee" ) );
				// Units are configured the same way as employees, limited to Unit documents.
				document.addValue( "Units", new Value( new ValueListImpl( application ) ), false );
				document.setProperty( "Units", "Query", new Value( "Units" ) );
				document.setProperty( "Units", "DefaultType", new Value("DOCUMENT_LINK") );
				document.setProperty( "Units", "IsSelectBox", new Value( true ) );
				document.setProperty( "Units", "AllowDuplicates", new Value( false ) );
				document.setProperty( "Units", "ShowNew", new Value( false ) );
				document.setProperty( "Units", "AutoTranslate", new Value( false ) );
				document.setProperty( "Units", "AllowedDocumentType", new Value( "Unit" ) );
				document.addValue( "Begin", new Value( defaultBegin, (byte) 4 ), false );
				document.addValue( "End", new Value( defaultEnd, (byte) 4 ), false );
			}
			catch ( DuplicateValueException ex )
			{
			}

			Color shaded2 = application.getSystemProperty( "Shaded2" ).colorValue();

			// Row counter for the grid; the double increment after the header leaves one empty
			// row.
			int row = 0;

			ViewComponent component = createViewComponent( (byte) 1, "HeaderLabel", 0, row, 3, 1 );
			((LabelComponent) component).setCaption( application.getCaption( "EnterTimeTrackingsView", "<b>EnterTimeTrackingsView header text</b>" ) );
			component.setBackgroundColor( shaded2 );
			row++;
			row++;

			component = createViewComponent( (byte) 1, "Employees_Label", 0, row, 1, 1 );
			((LabelComponent) component).setCaption( application.getCaption( "TrackEmployeePresencesView", "Employees" ) );
			// Labels sit in column 0 and inputs in column 2, while the header above spans three
			// columns.
			component = createViewComponent( (byte) 3, "Employees", 2, row, 1, 1 );
			row++;

			component = createViewComponent( (byte) 1, "Units_Label", 0, row, 1, 1 );
			((LabelComponent) component).setCaption( application.getCaption( "TrackEmployeePresencesView", "Units" ) );
			component = createViewComponent( (byte) 3, "Units", 2, row, 1, 1 );
			row++;

			component = createViewComponent( (byte) 1, "Begin_Label", 0, row, 1, 1 );
			((LabelComponent) component).setCaption( application.getCaption( "TrackEmployeePresencesView", "Begin" ) );
			component = createViewComponent( (byte) 3, "Begin", 2, row, 1, 1 );
			row++;

			component = createViewComponent( (byte) 1, "End_Label", 0, row, 1, 1 );
			((LabelComponent) component).setCaption( application.getCaption( "TrackEmployeePresencesView", "End" ) );
			component = createViewComponent( (byte) 3, "End", 2, row, 1, 1 );
			row++;

			component = createViewComponent( (byte) 2, "Button_Start", 0, row, 1, 3 );
			((LabelComponent) component).setCaption( application.getCaption( "TrackEmployeePresencesView", "Start" ) );
			((ButtonComponent) component).setOnAction( "actionEvent:Start" );

			setActionListener( new ExtendedActionListener()
				{
					public void actionPerformed( ActionEvent e ) throws Exception
					{
						if( e.getActionCommand().equals( "Start" ) )
						{

							// Failures are joined with newlines so that every problem is shown at
							// once; an empty result means the input is valid.
							StringList message = new StringList( "\n" );
							if( document.dateTimeValue( "Begin" ) == null )
							{
								message.add( application.getCaption( "TrackEmployeePresencesView", "Begin must be set" ) );
							}
							if( document.dateTimeValue( "End" ) == null )
							{
								message.add( application.getCaption( "TrackEmployeePresencesView", "End must be set" ) );
							}
							// Only both lists being empty is rejected; selecting both employees
							// and units is allowed.
							if( document.collectionValue( "Employees" ).size() == 0 && document.collectionValue( "Units" ).size() == 0 )
							{
								message.add( application.getCaption( "TrackEmployeePresencesView", "At least one Employee or Unit must be selected" ) );
							}

							// Checked only when both dates are set; equal dates pass, giving a
							// one-day range.
							if( document.dateTimeValue( "End" ) != null && document.dateTimeValue( "Begin" ) != null && document.dateTimeValue( "End" ).compare( document.dateTimeValue( "Begin" ) ) < 0 )
							{
								message.add( application.getCaption( "TrackEmployeePresencesView", "End must be after Begin" ) );
							}

							if( message.toString().length() > 0 )
							{
								showDialog( new ViewDialog( (byte) 2, message.toString(), null ) );
								return;
							}

							// The selected parameters are handed to the new view, and this view
							// stays open and is redisplayed.
							application.showView( new EnterTimeTrackings_View( getDocument() ) );
							redisplay();

						}
					}
				} );
		}
	}
}
