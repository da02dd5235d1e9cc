/*
 * Collects the parameters for the assessable time view in a dialog, then opens that view. perform
 * reads the TrackAssessableTimeSettings component and the TimeTracker configuration. It builds an
 * in-memory Document whose fields and field properties depend on those settings, refills the
 * shared "AnzeigeOption" collection and shows a SimpleInputDialog. The dialog's listener reads the
 * same field names back: on "ConfirmChartPeriod" it recomputes the dates, and otherwise it turns
 * the selections into collections and passes them to TrackAssessableTimeView. Any field renamed in
 * perform must be renamed in the listener too.
 */
package de.norvovex.util;

import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.application.GeneralAction;
import com.infodesire.v20.common.constants.NamedPeriod;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DuplicateValueException;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.base.ValueListImpl;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.gui.SimpleInputDialog;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.locale.LocalizeableObject;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.locale.Phrase;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.DateUtils;
import com.infodesire.v20.util.TimePeriod;

import de.norvovex.projectile.Projectile;
import de.norvovex.projectile.TimeTracker;
import de.norvovex.tracking_2.config.TTConfigAdapter;

import java.awt.event.ActionEvent;
import java.util.Calendar;

/**
 *   Shows a dialog for the parameters of the assessable time view and opens that view
 */
public class TrackAssessableTimeViewStarter
    extends GeneralAction {



    /**
     * Check filter handed to the view when the "Time Checked" field is empty; the listener
     * otherwise passes that field's string unchanged.
     */
    public final static String ALL = "all";
    public final static String CHECKED = "checked";
    public final static String UNCHECKED = "unchecked";


    /**
     * Builds the parameter document, whose fields depend on the settings, then shows it in a
     * dialog. The listener handles three commands: ConfirmChartPeriod refills the dates, Cancel
     * closes the dialog, and any other command opens the view.
     */
    public void perform( final Object source ) {

        // The configuration decides below whether customers replace projects as the visible
        // filter.
        TTConfigAdapter configAdapter = (TTConfigAdapter)application.getComponentOfType( TTConfigAdapter.class );
        TimeTracker ttConfig = configAdapter.getConfig();

        TrackAssessableTimeSettings assessableTimeSettings = (TrackAssessableTimeSettings)application.getComponentOfType( TrackAssessableTimeSettings.class );
        Document data = new Document( application );

        // Default range is the whole previous month: if today is the 15th of month M, end goes to
        // the 1st of M and then back one day to the last day of M-1.
        DateTime end = new DateTime();
        end.set( Calendar.DAY_OF_MONTH, 1 );
        end.add( Calendar.DAY_OF_MONTH, -1 );
        DateTime start = new DateTime();
        // Setting the day to 1 before subtracting a month keeps start on the first day of M-1,
        // whatever today's day number is.
        start.set( Calendar.DAY_OF_MONTH, 1 );
        start.add( Calendar.MONTH, -1 );

        // A configured named period overrides both default dates.
        String defaultPeriod = assessableTimeSettings.getDefaultPeriod();
        try {
            // The period name is stored even when it is null, so the listener's stringValue lookup
            // always finds the field.
            data.addValue( "ChartPeriod", new Value( defaultPeriod ), false );
            if( defaultPeriod != null )
            {
                TimePeriod period = DateUtils.createPeriod( defaultPeriod );
                // For UNTIL_NOW, start becomes null, leaving Start empty, while end still comes
                // from the period.
                if( defaultPeriod.equals( NamedPeriod.UNTIL_NOW.toString() ) )
                {
                    start = null;
                }
                else
                {
                    start = period.getStart();
                }
                end   = period.getEnd();
            }

            ValueList chartPeriods = assessableTimeSettings.getChartPeriods();
            // Without a configured list the selector offers the full "ChartPeriods" collection;
            // otherwise the configured list is registered under "ChartPeriodsReduced" and the
            // field points to that name.
            if( chartPeriods == null )
            {
                data.setProperty( "ChartPeriod", "Collection", new Value( "ChartPeriods" ) );
            }
            else
            {
                String collectionName = "ChartPeriodsReduced";
                application.getCollectionManager().setCollection( collectionName, chartPeriods );
                data.setProperty( "ChartPeriod", "Collection", new Value( collectionName ) );
            }
            // Choosing a period fires "ConfirmChartPeriod", which the listener below uses to
            // refill Start and Ende.
            data.setProperty( "ChartPeriod", "OnConfirm", new Value( "actionEvent:ConfirmChartPeriod" ) );

            // The two "Time Checked" blocks test opposite conditions, so the field is added
            // exactly once: here, before the dates, in single-project mode, and after
            // "AnzeigeOption" otherwise.
            if( assessableTimeSettings.getSingleProjectFilter() )
            {
                data.addValue( "Time Checked", new Value( assessableTimeSettings.getPresetCheckMode() ), false );
                data.setProperty( "Time Checked", "Collection", new Value( "TimeCheckedOption" ) );
                data.setProperty( "Time Checked", "CaptionsCategory", new Value( "TrackAssessableTimeView" ) );
            }

            // A hidden date field still carries its value, because the listener reads Start and
            // Ende regardless of visibility.
            data.addValue( "Start", new Value( start, (byte) 4 ), false );
            if( !assessableTimeSettings.getShowBeginDateField() )
            {
                data.setProperty( "Start", "Visible", new Value( "0" ) );
            }
            data.addValue( "Ende", new Value( end, (byte) 4 ), false );
            if( !assessableTimeSettings.getShowEndDateField() )
            {
                data.setProperty( "Ende", "Visible", new Value( "0" ) );
            }



            // when filtering for projects, add filters for projects
            if( !assessableTimeSettings.getSingleProjectFilter() )
            {
                // The multi-project filter starts as an empty list of document links restricted to
                // Project documents.
                data.addValue( "Projekte", new Value( new ValueListImpl( application ) ), false );
                data.setProperty( "Projekte", "DefaultType", new Value("DOCUMENT_LINK") );
                data.setProperty( "Projekte", "AllowedDocumentType", new Value("Project") );

                // when filtering by customers, hide project filter, show customer filter instead
                if( ttConfig.getFilterCustomerAssessableTime() )
                {
                    // hide the "projects" field (we will also have the customers field)
                    data.setProperty( "Projekte", "Visible", new Value( "0" ) );

                    // In customer mode the projects list stays empty and hidden, so the view gets
                    // its restriction from the customers collection.
                    data.addValue( "Customers", new Value( new ValueListImpl( application ) ), false );
                    data.setProperty( "Customers", "Query", new Value( "Customers" ) );

                    // this is to make sure that we are actually using a document link value
                    data.setProperty( "Customers", "DefaultType", new Value("DOCUMENT_LINK") );
                    data.setProperty( "Customers", "IsSelectBox", new Value("1") );
                }

                // otherwise, show project filter, and hide customer filter
                else
                {
                    // use the template's collection of assessable-time projects, if there is one
                    DocumentTemplate projectTemplate = application.getTemplate( "Default", "Project");
                    // A template property "Collection_Projects_AssessableTime", when present,
                    // supplies the selectable projects; otherwise the "TopProjects_AssessableTime"
                    // query does.
                    if( projectTemplate != null && projectTemplate.getProperty( "Collection_Projects_AssessableTime" ) != null )
                    {
                        data.setProperty( "Projekte", "Collection", projectTemplate.getProperty( "Collection_Projects_AssessableTime" ) );
                    }
                    else
                    {
                        data.setProperty( "Projekte", "Query", new Value("TopProjects_AssessableTime") );
                    }
                    data.setProperty( "Projekte", "IsSelectBox", new Value("1") );

                    // add hidden field for customers
                    data.addValue( "Customers", new Value( new ValueListImpl( application ) ), false );
                    // The hidden empty list makes the listener pass an empty customers collection
                    // in project mode.
                    data.setProperty( "Customers", "Visible", new Value( "0" ) );
                }
            }

            // Without this field the listener passes an empty employees collection.
            if( !assessableTimeSettings.getHideEmployeeFilter() )
            {
                // add filter for employees
                data.addValue( "Employees", new Value( new ValueListImpl( application ) ), false );
                data.setProperty( "Employees", "Query", new Value("Employees") );

                // this is to make sure that we are actually using a document link value
                data.setProperty( "Employees", "DefaultType", new Value("DOCUMENT_LINK") );
                data.setProperty( "Employees", "AllowedDocumentType", new Value("Employee") );
                data.setProperty( "Employees", "IsSelectBox", new Value("1") );
            }

            // the option to select between showing
            // summary of per-employee working times
            // or the "raw", single working periods
            data.addValue( "AnzeigeOption", new Value( assessableTimeSettings.getPresetedTimeDataMode() ), false );
            // The choices come from the "AnzeigeOption" collection, which is cleared and refilled
            // after this block.
            data.setProperty("AnzeigeOption", "Collection", new Value("AnzeigeOption") );
            data.setProperty("AnzeigeOption", "CaptionsCategory", new Value("TrackAssessableTimeView") );

            // Same three properties as the single-project block above, so the field behaves alike
            // in both modes.
            if( !assessableTimeSettings.getSingleProjectFilter() )
            {
                data.addValue( "Time Checked", new Value( assessableTimeSettings.getPresetCheckMode() ), false );
                data.setProperty( "Time Checked", "Collection", new Value( "TimeCheckedOption" ) );
                data.setProperty( "Time Checked", "CaptionsCategory", new Value( "TrackAssessableTimeView" ) );
            }

            // optionally take the price from the period occupation
            if( assessableTimeSettings.getOptionTakePriceFromPeriodOccupation() )
            {
                // The view gets true only when this field exists; otherwise the listener passes
                // null.
                data.addValue( "TakePriceFromPeriodOccupation", new Value( true ), false );
                // Confirming "Time Checked" then also triggers "ConfirmChartPeriod", which
                // recomputes the dates from the period and resets the project selections.
                data.setProperty( "Time Checked", "OnConfirm", new Value( "actionEvent:ConfirmChartPeriod" ) );
            }

            // the option to select how times shall be sorted
            data.addValue( "TimeSortingMode", new Value( assessableTimeSettings.getTimeSortingMode() ), false );
            if( assessableTimeSettings.getShowSortingMode() )
            {
                data.setProperty("TimeSortingMode", "Collection", new Value( "AssesableTimeSorting" ) );
                data.setProperty( "TimeSortingMode", "Visible", new Value( "1" ) );
            }
            else
            {
                data.setProperty( "TimeSortingMode", "Visible", new Value( "0" ) );
            }

            // filter for only one project
            if( assessableTimeSettings.getSingleProjectFilter() )
            {
                // Project starts empty; the listener refuses to open the view while it stays
                // empty.
                data.addValue( "Project", new Value( (byte) 8 ), false );
                data.setProperty( "Project", "AllowedDocumentType", new Value( "Project" ) );
                data.setProperty( "Project", "ShowNew", new Value( "0" ) );
                data.setProperty( "Project", "FilterCombo", new Value( "0" ) );

                // use the template's collection of assessable-time projects, if there is one
                DocumentTemplate projectTemplate = application.getTemplate( "Default", "Project");
                if( projectTemplate != null && projectTemplate.getProperty( "Collection_Projects_AssessableTime" ) != null )
                {
                    data.setProperty( "Project", "Collection", projectTemplate.getProperty( "Collection_Projects_AssessableTime" ) );
                }
                else
                {
                    data.setProperty( "Project", "Query", new Value( "TopProjects_AssessableTime") );
                }

                // add hidden field for projects, cleared when the chart period is confirmed
                data.addValue( "TempProjekte", new Value( new ValueListImpl( application ) ), false );
                // Nothing else in this class reads this field.
                data.setProperty( "TempProjekte", "Visible", new Value( "0" ) );
            }

        }
        catch( DuplicateValueException ex ) {
            // will never reach this
        }

        // The collection is global to the collection manager, so it is cleared and refilled on
        // every run to match the current settings.
        ValueList actions = application.getCollectionManager().getCollection( "AnzeigeOption" );
        actions.clear();
        if( assessableTimeSettings.getTimeDataModes() == null )
        {
            // Default choices; the listener maps "Summen" to type 1 and every other value to type
            // 2.
            actions.add( new Value( "Summen" ) );
            actions.add( new Value( "Zeitschnipsel" ) );
        }
        else
        {
            actions.add( assessableTimeSettings.getTimeDataModes(), true );
        }

        // Each caption is looked up in the "TrackAssessableTimeView" category, with the given text
        // as the default.
        String header = application.getCaption(
            "TrackAssessableTimeView",
            "Fakturierbare Zeiten eingeben" );

        String caption = application.getCaption(
            "TrackAssessableTimeView",
            "Bitte geben Sie Start- und Endedatum sowie Projekte ein." );

        // The dialog text is HTML: the header in bold, a line break, then the caption.
        SimpleInputDialog dialog = new SimpleInputDialog(
            "<STRONG>" + header + "</STRONG><BR>" + caption, data, new ExtendedActionListener() {

                @Override
                public void actionPerformed( final ActionEvent e )
                    throws Exception
                {
                    // The event source is the dialog's view, whose document is the one built in
                    // perform.
                    View view = (View)e.getSource();
                    Document data = view.getDocument();

                    // Cancel closes the dialog without opening the view.
                    if( e.getActionCommand().equals( "Cancel" ) )
                    {
                        application.close( view );
                        return;
                    }
                    if( e.getActionCommand().equals("ConfirmChartPeriod") )
                    {
                        View parameterView = (View)e.getSource();

                        // parameterData and data are the same document, so every change below
                        // lands in one document before redisplay.
                        Document parameterData = parameterView.getDocument();

                        // With no period selected the dates stay as they are, but the project
                        // selections are still reset.
                        String periodName = parameterData.stringValue( "ChartPeriod" );
                        if( periodName != null )
                        {
                            // "LastYear" is passed to createPeriod as "LastCalendarYear"
                            if( periodName.equals( "LastYear" ) )
                            {
                                periodName = "LastCalendarYear";
                            }
                            TimePeriod period = DateUtils.createPeriod( periodName );
                            // Unlike perform, no period is special-cased here: UNTIL_NOW also sets
                            // Start from the period's start.
                            parameterData.setValue( "Start", period.getStart() );
                            parameterData.setValue( "Ende", period.getEnd() );
                        }

                        // A changed period clears the single project and the hidden project list,
                        // so the user picks again.
                        if( data.hasValue( "Project" ) )
                        {
                            data.setValue( "Project", new Value( (byte) 8 ) );
                        }
                        if( data.hasValue( "TempProjekte" ) )
                        {
                            data.collectionValue( "TempProjekte" ).clear();
                        }

                        // Redisplay shows the recomputed dates and cleared fields in the open
                        // dialog.
                        parameterView.redisplay();
                    }
                    else
                    {
                        // Every command other than Cancel and ConfirmChartPeriod opens the view.
                        Projectile projectile = (Projectile)application.getComponentOfType( Projectile.class );
                        Document config = projectile.getCustomization( "Projectile" );

                        // Defaults: 20 entries per tab and no forced input; the "Projectile"
                        // customization document overrides each one only when its key is present.
                        int entriesPerTab = 20;
                        boolean forceInputData = false;
                        if( config != null )
                        {
                            // Forced input is on only when the key exists and is true.
                            forceInputData = config.hasValue( "AssessableTime_ForceInputData" ) && config.booleanValue( "AssessableTime_ForceInputData" );
                            if( config.hasValue( "AssessableTime_Entries_Tab" ) )
                            {
                                entriesPerTab = config.intValue( "AssessableTime_Entries_Tab" );
                            }
                        }

                        Document topProject = null;

                        // Starts empty; it becomes the "Projekte" list in multi-project mode, or
                        // holds the one linked project in single-project mode.
                        CollectionDocument projects = new CollectionDocument( application );
                        if( data.hasValue( "Projekte" ) )
                        {
                            projects = new CollectionDocument( application, "", data.collectionValue( "Projekte" ), false );
                        }
                        else if( data.hasValue( "Project" ) )
                        {
                            // An empty single-project field shows a message and returns, so the
                            // dialog stays open.
                            if( data.getValue( "Project" ).isNull() )
                            {
                                application.getCurrentView().showMessage(
                                              application.getCaption( "TrackAssessableTimeView", "One project has to be selected" ) );
                                return;
                            }
                            try {
                                // If the link lookup fails, the error is logged, projects stays
                                // empty and topProject stays null, and the view can still open.
                                Document project = data.followLink( "Project", false );
                                if( project != null )
                                {
                                    projects.addDocument( project );
                                    // topProject is set only in single-project mode.
                                    topProject = project;
                                }
                            }
                            catch( DatastoreException ex )
                            {
                                application.log( ex );
                            }
                        }

                        // Check and transform the customers list as well
                        CollectionDocument customers = new CollectionDocument( application );
                        // The field exists in both customer and project mode; only the
                        // single-project mode omits it.
                        if( data.hasValue( "Customers" ) )
                        {
                            customers = new CollectionDocument( application, "", data.collectionValue( "Customers" ), false );
                        }

                        // Check and transform the employees list as well
                        CollectionDocument employees = new CollectionDocument( application );
                        if( data.hasValue( "Employees" ) )
                        {
                            employees = new CollectionDocument( application, "", data.collectionValue( "Employees" ), false );
                        }


                        String checked = ALL;
                        // "Time Checked" is added in every mode, so getValue finds it; an empty
                        // value falls back to ALL.
                        if( !data.getValue( "Time Checked" ).isNull() )
                        {
                            checked = data.stringValue( "Time Checked" );
                        }

                        // 1 = sums, 2 = single time entries
                        int type = 2;
                        // Example: "Summen" gives 1, while "Zeitschnipsel", any other string or a
                        // null value gives 2.
                        if( data.stringValue( "AnzeigeOption" ) != null )
                        {
                            if( data.stringValue( "AnzeigeOption" ).equals( "Summen" ) )
                            {
                                type = 1;
                            }
                        }

                        // A boxed Boolean lets the view tell "option not offered" (null) from an
                        // explicit false.
                        Boolean takePriceFromPeriodOccupation = null;
                        if( data.hasValue( "TakePriceFromPeriodOccupation" ) )
                        {
                            takePriceFromPeriodOccupation = data.booleanValue( "TakePriceFromPeriodOccupation" );
                        }

                        // the sorting mode code as a string
                        String sortingMode = "0";
                        // An empty sorting field falls back to mode "0".
                        if( !data.getValue( "TimeSortingMode" ).isNull() )
                        {
                            sortingMode = data.stringValue( "TimeSortingMode" );
                        }

                        // Customers are not counted: with forced input, empty projects and empty
                        // employees show "Project or Employee must not be empty" and keep the
                        // dialog open.
                        if( forceInputData && projects.getDocumentCount()==0 && employees.getDocumentCount()==0 )
                        {
                            application.getCurrentView().showMessage(
                                Phrase.mustNotBeEmpty( Phrase.or( new LocalizeableObject[] { new LocalizedString("Document","Project"), new LocalizedString("Document","Employee") } ) ) );
                            return;
                        }

                        // Start may be null here, for example after an UNTIL_NOW default period.
                        application.showView( new TrackAssessableTimeView( application, data.dateValue( "Start" ), data.dateValue( "Ende" ), topProject, projects, customers, employees, type, entriesPerTab, checked, takePriceFromPeriodOccupation, sortingMode ) );
                    }
                }
            } );

        // The listener runs later, on the user's commands, and re-reads every value from the
        // dialog's document, not from the local variables of perform.
        application.show( dialog );
    }
}
