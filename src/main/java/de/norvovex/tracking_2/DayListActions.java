/*
 * Handles commands from the time tracker's day list view. Command strings carry day, row or entry
 * indexes after underscores. Before most commands act, the edited field values are written back
 * into the shared model through DayListView.storeFieldValues. Then one branch switches the active
 * day, copies or checks a day, confirms a deletion, or fills occupation or location fields from a
 * chosen job. Commands matched by no branch go to an ActionListenerHelper built on this instance.
 * After a change, the view is rebuilt, and the enclosing time tracker view is told through a
 * SubEvent_DayListView action.
 */
package de.norvovex.tracking_2;

import com.infodesire.v20.BSM;
import com.infodesire.v20.J;
import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.ajax.ActionReply;
import com.infodesire.v20.ajax.ReloadInfo;
import com.infodesire.v20.ajax.Severity;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.common.constants.LogLevel;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.base.ValueListImpl;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewDialog;
import com.infodesire.v20.gui.cgi.list.CurrentlyOpenedEntry;
import com.infodesire.v20.gui.dialog.AnswerListener;
import com.infodesire.v20.locale.Loc;
import com.infodesire.v20.locale.LocalizeableChain;
import com.infodesire.v20.locale.Phrase;
import com.infodesire.v20.log.MemoryLog;
import com.infodesire.v20.log.base.SimpleMemoryLog;
import com.infodesire.v20.util.ActionListenerHelper;
import com.infodesire.v20.util.BaseException;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.StringUtils;
import com.infodesire.v20.util.TimePeriod;

import de.norvovex.modules.dayEmployeeCheck.DayCheckUtils;
import de.norvovex.pmkernel.WorkingTimeType;
import de.norvovex.tracking_2.timeTrackerCopyDays.CopyDayView;
import de.norvovex.tracking_2.timeTrackerCopyDays.TimeTrackerBasedModel;
import de.norvovex.util.TimeTrackerUtils;

import java.awt.event.ActionEvent;

/**
 * Actions for the DayListView.
 */
public class DayListActions implements ExtendedActionListener,
                                       TimeTrackerConstants {


    /**
     * Receives every command that the else-if chain in actionPerformed does not match.
     */
    private ActionListenerHelper actionHelper;


    /**
     * Model and view are shared by all handlers. The view also supplies the job-name-to-id map and
     * the row-to-day mapping.
     */
    private TimeTrackerBase model;
    private DayListView dayListView;


    public DayListActions( TimeTrackerBase model, DayListView dayListView ) {
        this.model = model;
        this.dayListView = dayListView;

        actionHelper = new ActionListenerHelper( this );
    }


    /**
     * The leading if blocks run one after another, and the else-if chain runs after them. So
     * parsing, the unsaved-data check and field storing all happen before the command-specific
     * work.
     */
    public void actionPerformed( java.awt.event.ActionEvent e )
                throws Exception {
		
		// Read once here because both job-selection branches of OnConfirm_ use it.
		boolean onlyOccupationsUsedInProject = model.getConfig().getOnlyOccupationsUsedInProject();

        String cmd = e.getActionCommand();
        // -1 means no row is pending deletion. These values are handed to storeFieldValues below.
        int deleteDay = -1,
                deleteId = -1;

        // "DeleteYes_" is 10 characters long. For "DeleteYes_3_7", substring(10, i) yields day 3
        // and the text after the last underscore yields id 7.
        if ( cmd.startsWith( "DeleteYes_" ) ) {
            int i = cmd.lastIndexOf( "_" );

            deleteDay = Value.toInt( cmd.substring( 10, i ) );
            deleteId = Value.toInt( cmd.substring( i + 1 ) );
        }

        // Delete-row commands are refused while the tracker view holds unsaved data. Any pending
        // model messages are shown first.
        if ( cmd.startsWith( "DayListView_DeleteRow" ) ) {
            View v = model.getTimeTrackerView();
            boolean unsaved = v.hasUnsavedData( true );

            MemoryLog log = model.getMessages();
            if ( log != null ) {
                v.showLog( log, false, true );
            }

            if ( unsaved ) {
                Application app = model.getApplication();
                v.showDialog( new ViewDialog( (byte) 1,
                                              app.getCaption( "System", "Please save the Document before performing Actions with it" ),
                                              null ) );
                // Returning here skips the field storing and the delete handling further down.
                return;
            }

        }

        // "RequestDelete_" is 14 characters long, so "RequestDelete_2_5" gives day 2 and position
        // 5. The event source must be a View, or the cast fails.
        if ( cmd.startsWith( "RequestDelete_" ) ) {
            Application app = model.getApplication();
            int day = Value.toInt( cmd.substring( 14, cmd.lastIndexOf( "_" ) ) );
            int position = Value.toInt( cmd.substring( cmd.lastIndexOf( "_" ) + 1 ) );
            View view = (View) e.getSource();

            requestDelete( app, view, day, position );
        }

        // These three commands skip storing field values. Every other command first writes the
        // edited fields back into the model.
        if ( !cmd.startsWith( "OnConfirm_" ) &&
             !cmd.startsWith( "Button_Select_" ) &&
             !cmd.startsWith( "RequestDelete_" ) ) {
            DayListView.storeFieldValues( model, dayListView,
                                          deleteDay, deleteId, false );
            // Storing may add new messages, so the log is shown again for delete-row commands.
            if ( cmd.startsWith( "DayListView_DeleteRow" ) ) {
                MemoryLog log = model.getMessages();
                if ( log != null ) {
                    model.getTimeTrackerView().showLog( log, false, true );
                }
            }

            // Saves before the helper later handles MoreNewRows, because that command matches no
            // branch of the chain below.
            if ( cmd.equals( "MoreNewRows" ) ) {
                model.save( false );
            }
        }

        if ( cmd.startsWith( "CurrentDay_" ) ) {
            // Update the active day
            int day = Value.toInt( cmd.substring( cmd.indexOf( "_" ) + 1 ) );
            // For example, "CurrentDay_4" makes day 4 active and refreshes the parent view.
            setCurrentDay( day );
        }

        else if ( cmd.startsWith( "GroupSetActiveDay_" ) ) {
            // Update the active day
            int index = Value.toInt( J.after( cmd, "GroupSetActiveDay_" ) );
            // Group commands carry a list row index, which the view maps to a day index.
            int day = dayListView.getDayForRow( index );
            setCurrentDay( day );
        }

        else if ( cmd.startsWith( "DeleteYes_" ) ) {
            // The row parsed from this command was already passed to storeFieldValues. This branch
            // only notifies the parent view.
            notifyParentView();
        }

        else if ( cmd.startsWith( "CopyDay_" ) ) {
            // Really copy
            int day = Value.toInt( cmd.substring( cmd.indexOf( "_" ) + 1 ) );
            copyDay( model, day );
        }

        else if ( cmd.startsWith( "GroupCopyDay_" ) ) {
            // Really copy
            int index = Value.toInt( J.after( cmd, "GroupCopyDay_" ) );
            int day = dayListView.getDayForRow( index );
            copyDay( model, day );
        }

        else if ( cmd.startsWith( "CheckDay_" ) ) {
            int day = Value.toInt( cmd.substring( cmd.indexOf( "_" ) + 1 ) );
            // The model's day index is turned into its date before the check runs, and the view is
            // rebuilt afterwards.
            DateTime dt = model.getDay( day ).getDay();

            DayCheckUtils.checkDay( dt, model.getEmployee() );

            dayListView.reinstall();
        }

        else if ( cmd.startsWith( "GroupCheckDay_" ) ) {
            int index = Value.toInt( J.after( cmd, "GroupCheckDay_" ) );
            int day = dayListView.getDayForRow( index );
            DateTime dt = model.getDay( day ).getDay();

            DayCheckUtils.checkDay( dt, model.getEmployee() );

            dayListView.reinstall();
        }

        else if ( cmd.startsWith( "OnConfirm_" ) ) {
            // Set corresponding occupation id

            String day = cmd.substring( cmd.indexOf( "_" ) + 1,
                                        cmd.lastIndexOf( "_" ) );
            // For example, "OnConfirm_3_12" gives day "3" and period "12". Both stay strings and
            // name fields such as Field_NewWhat_3_12.
            String timePeriodID = cmd.substring( cmd.lastIndexOf( "_" ) + 1 );

            Application app = model.getApplication();

            // The view is redisplayed only when at least one field was actually set.
            boolean redisplay = false;

            // Job was selected
            View view = (View) e.getSource();
            if ( view != null ) {
                Document doc = view.getDocument();
                if ( doc != null ) {
                    // Handles the new-entry row: when a known job is typed in its What field, the
                    // job's Occupation is copied into the row.
                    if ( doc.hasValue( "Field_NewWhat_" + day + "_" + timePeriodID ) &&
                         doc.hasValue( "Field_NewOccupation_" + day + "_" + timePeriodID ) ) {

                        if ( !doc.getValue( "Field_NewWhat_" + day + "_" + timePeriodID )
                                    .isNull() ) {
                            String what = doc.stringValue( "Field_NewWhat_" + day +
                                                           "_" + timePeriodID );

                            // The job text, trimmed of spaces, must be a key of the view's job
                            // map. Unknown text changes nothing.
                            if ( dayListView.jobIds.containsKey( StringUtils
                                         .trimAll( what, " " ) ) ) {
                                String docId = dayListView.jobIds.get(
                                            StringUtils.trimAll( what, " " ) );
                                DocumentLink link = new DocumentLink( "Default",
                                                                      "Job", new Value( docId ) );
                                // This job lookup is made with access control switched off.
                                link.setAccessControl( false );

                                try {
                                    Document job = app.getDocument( link );
                                    if ( job != null ) {
                                        doc.setValue( "Field_NewOccupation_" +
                                                      day + "_" + timePeriodID,
                                                      job.getValue( "Occupation" ) );

										// Restricts the occupation choices to the job's project.
										// The list is registered as collection
										// Occupations_Of_<job>, and the field's Collection
										// property points to it.
										if ( onlyOccupationsUsedInProject ) {
											String jobKey = job.stringValue( "Job" );
											ValueList occs = TimeTrackerUtils.getProjectOccupations( jobKey, app );
											String colName = "Occupations_Of_" + jobKey;
											app.getCollectionManager().setCollection( colName, occs );
											doc.setProperty( "Field_NewOccupation_" + day + "_" + timePeriodID, "Collection", new Value( colName ) );
										}

                                        redisplay = true;
                                    }
                                }
                                catch ( DatastoreException ex ) {
                                    app.log( ex );
                                }
                                catch ( AccessException ex2 ) {
                                    // Nothing to do
                                }
                            }
                        }
                    }

                    // Same lookup for an existing entry row, filling Field_Occupation.
                    if ( doc.hasValue( "Field_What_" + day + "_" + timePeriodID ) &&
                         doc.hasValue( "Field_Occupation_" + day + "_" + timePeriodID ) ) {
                        if ( !doc.getValue( "Field_What_" + day + "_" + timePeriodID )
                                    .isNull() ) {
                            String what = doc.stringValue( "Field_What_" + day +
                                                           "_" + timePeriodID );

                            if ( dayListView.jobIds.containsKey( StringUtils
                                         .trimAll( what, " " ) ) ) {
                                String docId = dayListView.jobIds.get(
                                            StringUtils.trimAll( what, " " ) );
                                DocumentLink link = new DocumentLink( "Default",
                                                                      "Job", new Value( docId ) );
                                link.setAccessControl( false );

                                try {
                                    Document job = app.getDocument( link );
                                    if ( job != null ) {
                                        doc.setValue( "Field_Occupation_" +
                                                      day + "_" + timePeriodID,
                                                      job.getValue( "Occupation" ) );

										if ( onlyOccupationsUsedInProject ) {
											String jobKey = job.stringValue( "Job" );
											ValueList occs = TimeTrackerUtils.getProjectOccupations( jobKey, app );
											String colName = "Occupations_Of_" + jobKey;
											app.getCollectionManager().setCollection( colName, occs );
											doc.setProperty( "Field_Occupation_" + day + "_" + timePeriodID, "Collection", new Value( colName ) );
										}

                                        redisplay = true;
                                    }
                                }
                                catch ( DatastoreException ex ) {
                                    app.log( ex );
                                }
                                catch ( AccessException ex2 ) {
                                    // Nothing to do
                                }
                            }
                        }

                    }
                    else if ( doc.hasValue( "Field_NewWhat_" + day + "_" + timePeriodID ) &&
                              doc.hasValue( "Field_NewLocation_" + day + "_" + timePeriodID ) ) {
                        // This else belongs to the Field_What check above. So a new row's location
                        // is filled only when the existing-row fields are absent.
                        if ( !doc.getValue( "Field_NewWhat_" + day + "_" + timePeriodID )
                                    .isNull() ) {
                            String what = doc.stringValue( "Field_NewWhat_" + day +
                                                           "_" + timePeriodID );

                            if ( dayListView.jobIds.containsKey( StringUtils
                                         .trimAll( what, " " ) ) ) {
                                String docId = dayListView.jobIds.get(
                                            StringUtils.trimAll( what, " " ) );
                                DocumentLink link = new DocumentLink( "Default",
                                                                      "Job", new Value( docId ) );
                                link.setAccessControl( false );

                                try {
                                    Document job = app.getDocument( link );
                                    if ( job != null ) {
                                        // The location is copied only when the job has a non-null
                                        // JobLocation.
                                        if ( job.hasValue( "JobLocation" ) && !job.getValue( "JobLocation" )
                                                    .isNull() ) {

                                            doc.setValue(
                                                        "Field_NewLocation_" +
                                                        day + "_" +
                                                        timePeriodID,
                                                        job.getValue( "JobLocation" ) );
                                            redisplay = true;
                                        }
                                    }
                                }
                                catch ( DatastoreException ex ) {
                                    app.log( ex );
                                }
                                catch ( AccessException ex2 ) {
                                    // Nothing to do
                                }
                            }
                        }

                    }

                    // A single redisplay covers any of the three branches.
                    if ( redisplay ) {
                        dayListView.redisplay();
                    }
                }
            }

        }

        else if ( cmd.equals( "DayListView_DeleteRow" ) ) {
			// Acts on the entry document currently opened in the list. Its Deletable flag,
			// DayIndex and EntryIndex decide whether, and which, period is offered for deletion.
			Application app = model.getApplication();
			Value value = CurrentlyOpenedEntry.getValue( app );

			Document doc = value.documentLinkValue().checkDocument();
			if ( doc != null ) {
				if ( doc.booleanValue( "Deletable" ) ) {
					int day = doc.intValue( "DayIndex" );
					int position = doc.intValue( "EntryIndex" );

					View view = (View) e.getSource();

					requestDelete( app, view, day, position );
					// After the confirmation dialog is queued, the reply tells the client to
					// submit.
					app.setActionReply( new ActionReply( ReloadInfo.Submit, null, Severity.Info ) );
				} else {
					dayListView.showMessage( Phrase.notAllowed( Phrase.delete( Loc.name( "Entry" ) ) ) );
				}
			}
        }

        else {
            // Includes MoreNewRows and any command bound to the public handler methods below.
            actionHelper.handle( e );
        }

    }


    /**
     * Copies the specified day by displaying a CopyDayView.
     */
    public static void copyDay( TimeTrackerBase model, int day ) {

        // Stops with a warning and no reload when the chosen day has no time entries.
        Application app = model.getApplication();

        // Determine the number of records to copy
        TimeTrackerBasedModel dayModel = new TimeTrackerBasedModel( model, day );
        int elements = dayModel.getTimeEntriesCount();
        if ( elements < 1 ) {
            app.showMessage( app.getCaption( "Warning",
                                             "No time entries found for selected day" ) );
            return;
        }

        // The reload runs after dayModel has been built and counted, and before the copy view opens.
        model.reload( false, true );

        // The copy view works on the day model that was built before the reload.
        CopyDayView copyDay = new CopyDayView( app, dayModel );
        app.show( copyDay );

    }


    /**
     * Changes the model's active day, then asks the parent view to refresh.
     */
    private void setCurrentDay( int day ) throws Exception {
        model.setCurrentDay( day );
        notifyParentView();
    }


    /**
     * Shows nothing when the view is null or the model finds no period at that position.
     */
    private void requestDelete( Application app, View view,
                                int day, int position ) {
        if ( view != null ) {

            String[] answers = new String[2];
            TimePeriod period = model.getDay( day ).getPeriod( position, -2, true, true );

            if ( period != null ) {
                // A yes answer sends DeleteYes_<day>_<position> back through actionPerformed,
                // where the indexes are parsed at the top. The no answer sends nothing.
                answers[ 0 ] = "actionEvent:DeleteYes_" + day + "_" + position;
                answers[ 1 ] = "";

                String periodName = "";
                // The period text is added to the question only when the config asks for it.
                if ( model.getConfig().getShowPeriodOnDelete() ) {
                    periodName = period.toString();
                }
                view.showDialog( new ViewDialog( (byte) 4,
                                                 app.getCaption( "Application",
                                                                 "Really delete the time tracking" ) +
                                                 " " + periodName, null, answers,
                                                 ViewDialog.yesNoCaptions( app ) ) );
            }
        }
    }


    public void come( ActionEvent evt, View view )
                throws BaseException {
        model.come();
    }


    public void leave( ActionEvent evt, View view )
                throws BaseException {
        model.leave();
    }


    public void stop( ActionEvent evt, View view )
                throws BaseException {
        // Ends presence tracking as PRESENT at the application's current time.
        model.stop( TTType.PRESENCE, WorkingTimeType.PRESENT.toString(),
                    model.getApplication().now() );
    }


    /**
     * All collapse and expand handlers share one pattern: toggle the column, rebuild the view,
     * notify the parent. Exceptions from the notification are dropped, because these methods
     * declare only BaseException.
     */
    public void locationCollapse( ActionEvent evt, View view )
                throws BaseException {
        dayListView.expandLocation( false );
        dayListView.reinstall();
        try {
            notifyParentView();
        }
        catch ( Exception ex ) {}
    }


    /**
     * Shows the location column again and rebuilds the view.
     */
    public void locationExpand( ActionEvent evt, View view )
                throws BaseException {
        dayListView.expandLocation( true );
        dayListView.reinstall();
        try {
            notifyParentView();
        }
        catch ( Exception ex ) {}
    }


    public void occupationCollapse( ActionEvent evt, View view )
                throws BaseException {
        dayListView.expandOccupation( false );
        dayListView.reinstall();
        try {
            notifyParentView();
        }
        catch ( Exception ex ) {}
    }


    /**
     * Same pattern as the collapse handlers, for the occupation column.
     */
    public void occupationExpand( ActionEvent evt, View view )
                throws BaseException {
        dayListView.expandOccupation( true );
        dayListView.reinstall();
        try {
            notifyParentView();
        }
        catch ( Exception ex ) {}
    }


    public void customerCollapse( ActionEvent evt, View view )
                throws BaseException {
        dayListView.expandCustomer( false );
        dayListView.reinstall();
        try {
            notifyParentView();
        }
        catch ( Exception ex ) {}
    }


    /**
     * Same pattern for the customer column.
     */
    public void customerExpand( ActionEvent evt, View view )
                throws BaseException {
        dayListView.expandCustomer( true );
        dayListView.reinstall();
        try {
            notifyParentView();
        }
        catch ( Exception ex ) {}
    }


    public void contractCollapse( ActionEvent evt, View view )
                throws BaseException {
        dayListView.expandContract( false );
        dayListView.reinstall();
        try {
            notifyParentView();
        }
        catch ( Exception ex ) {}
    }


    /**
     * Same pattern for the contract column.
     */
    public void contractExpand( ActionEvent evt, View view )
                throws BaseException {
        dayListView.expandContract( true );
        dayListView.reinstall();
        try {
            notifyParentView();
        }
        catch ( Exception ex ) {}
    }


    public void costUnitCollapse( ActionEvent evt, View view )
                throws BaseException {
        dayListView.expandCostUnit( false );
        dayListView.reinstall();
        try {
            notifyParentView();
        }
        catch ( Exception ex ) {}
    }


    /**
     * Same pattern for the cost unit column.
     */
    public void costUnitExpand( ActionEvent evt, View view )
                throws BaseException {
        dayListView.expandCostUnit( true );
        dayListView.reinstall();
        try {
            notifyParentView();
        }
        catch ( Exception ex ) {}
    }


    public void internalNoteCollapse( ActionEvent evt, View view )
                throws BaseException {
        dayListView.expandInternalNote( false );
        dayListView.reinstall();
        try {
            notifyParentView();
        }
        catch ( Exception ex ) {}
    }


    /**
     * Same pattern for the internal note column.
     */
    public void internalNoteExpand( ActionEvent evt, View view )
                throws BaseException {
        dayListView.expandInternalNote( true );
        dayListView.reinstall();
        try {
            notifyParentView();
        }
        catch ( Exception ex ) {}
    }


    public void comeAndGo( ActionEvent evt, View view )
                throws BaseException {
        model.comeAndGo();
    }


    /**
     * Routes a SubEvent_DayListView action to the time tracker view so that it can react to
     * changes in the list.
     */
    private void notifyParentView() throws Exception {
        model.getApplication().performViewAction( model.getTimeTrackerView(),
                                                  "actionEvent:SubEvent_DayListView" );
    }


    /**
     * Only adjusts the row count in the view. No field values are stored here.
     */
    public void moreNewRows( ActionEvent evt, View view )
                throws BaseException {
        dayListView.moreNewRows();
    }


    public void fewerNewRows( ActionEvent evt, View view )
                throws BaseException {
        dayListView.fewerNewRows();
    }


    /**
     * Splits the selection into deletable and non-deletable saved entries. New entries are
     * ignored. Errors are logged for the non-deletable entries, and confirmation is asked for the
     * rest.
     */
    public void removeEntries( ActionEvent evt, View view )
                throws BaseException {
        if ( view != null ) {
            final Application app = view.getApplication();
            final ValueList selected = dayListView.getSelectedEntries();
            final ValueList deletable = new ValueListImpl();
            final ValueList notDeletable = new ValueListImpl();

            for ( Value value : new ValueListImpl( selected ) ) {
				Document memTimeTrack = value.documentLinkValue().checkDocument();
				// Entries marked IsNewEntry fall into neither list.
				if ( !memTimeTrack.booleanValue( "IsNewEntry" ) ) {
					if ( memTimeTrack.booleanValue( "Deletable" ) ) {
						deletable.add( value );
					} else {
						notDeletable.add( value );
					}
				}
            }

            // Each refused entry gets one error line, named by its What text.
            if ( notDeletable.size() > 0 ) {
                MemoryLog log = new SimpleMemoryLog( app );
                for ( Value value : notDeletable ) {
                    String what = value.documentLinkValue().checkDocument().stringValue( "What" );
                    log.log( LogLevel.ERROR, Phrase.notAllowed( Phrase.delete( what ) ) );
                }
                dayListView.addLog( log, false, true );
            }

            if ( deletable.size() != 0 ) {
				// The question begins with the count and the singular or plural entry name, for
				// example "3 Entries:".
				LocalizeableChain loc = Loc.name( deletable.size(), "Entry" )
								   .prepend( Loc.untranslated( "" + deletable.size() ) );

                loc.append( Loc.untranslated( ":\n" ) );

                for ( int i = 0; i < deletable.size(); i++ ) {
                    // At most ten What names are listed. With 12 deletable entries, ten names
                    // appear, followed by "...".
                    if ( i == 10) {
                        loc.append( "\n", Loc.untranslated( "..." ) );
                        break;
                    }
                    Value value = deletable.get( i );
                    String what = value.documentLinkValue().checkDocument().stringValue( "What" );
                    loc.append( "\n", Loc.untranslated( what ) );
                }

                loc.append( Loc.untranslated( "\n\n" ) );

                BSM.answer( app, Phrase.reallyDelete( loc ),
                            new AnswerListener() {
                                // The answer arrives later, and only YES removes the entries
                                // collected in deletable.
                                public void afterAnswer( BSM.Answer a ) {
                                    if ( a == BSM.Answer.YES ) {
                                        dayListView.removeEntries( deletable );
                                    }
                                }
                            }, new BSM.Answer[] { BSM.Answer.YES, BSM.Answer.NO } );
                return;
            } else if( notDeletable.size() == 0 ) {
                // Reached only when the selection held no saved entries at all.
                dayListView.showMessage( Phrase.pleaseSelect( Loc.name( "Entries" ) ) );
            }
        }
    }


}
