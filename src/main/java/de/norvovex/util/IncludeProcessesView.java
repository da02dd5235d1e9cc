/*
 * Shows a project's jobs in a selectable grid and turns the chosen ones into lines of an offer or
 * confirmation header. The constructor resolves the header's linked project. install then clears
 * the view, has fillDocuments collect the candidate jobs, and builds the grid, its row template
 * and its columns. fillDocuments takes every job whose TopProject is a top-level project, or else
 * a sub-project's own jobs, and drops those already named as a line's Source. actionPerformed
 * handles closing and including, and includeJobs creates and saves one line per selected row. The
 * fields jobs, headerDocument and project carry state between these steps.
 */
package de.norvovex.util;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueFormat;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.format.ValueBasedFormats;
import com.infodesire.v20.document.format.ValueFormatContainer;
import com.infodesire.v20.document.template.CollectionField;
import com.infodesire.v20.document.template.DocumentField;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.gui.Align;
import com.infodesire.v20.gui.ListStyle;
import com.infodesire.v20.gui.RapidView;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewDialog;
import com.infodesire.v20.gui.cgi.list.ColumnConfig;
import com.infodesire.v20.gui.cgi.list.ColumnType;
import com.infodesire.v20.gui.cgi.list.EditorType;
import com.infodesire.v20.gui.cgi.list.ListColumn;
import com.infodesire.v20.gui.cgi.list.RowDocument;
import com.infodesire.v20.gui.cgi.list.config.SimpleColumnConfig;
import com.infodesire.v20.gui.gui5.GUI5;
import com.infodesire.v20.gui.gui5.Gui5Application;
import com.infodesire.v20.gui.layouts.ListConfig;
import com.infodesire.v20.gui.view.FieldComponent;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.util.SortOrder;

import de.norvovex.pmkernel.cache.ComputationCache;
import de.norvovex.project.ConfirmationHeader;
import de.norvovex.project.ConfirmationLine;
import de.norvovex.project.OfferHeader;
import de.norvovex.project.OfferLine;
import de.norvovex.project.Project;
import de.norvovex.projectile.Projectile;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.HashSet;

public class IncludeProcessesView extends View implements ExtendedActionListener {

    /**
     * The header the view was opened with; its type decides which lines filter the candidates and
     * whether includeJobs creates offer lines or confirmation lines.
     */
    private Document headerDocument;

    /**
     * Project linked from the header; fillDocuments reads its ParentProject to choose how jobs are
     * collected.
     */
    private Document project;

    /**
     * Grid rows; fillDocuments replaces this reference with the filtered job collection, and
     * install stores it as the grid field's value.
     */
    private ValueList jobs;

    /**
     * Field name shared by the view document, getFromTab, the GUI5 update and includeJobs, which
     * reads the selection back under it.
     */
    private String editorGrid = "RowsIncludeProcesses";

    public IncludeProcessesView( Application application, Document data ) {
        super( application );
        try {
            // If following the link throws, the exception is only logged and construction goes on
            // with project and headerDocument unset.
            project = data.followLink( "Project", false );
            headerDocument = data;
        } catch ( Exception ex ) {
            application.log( ex );
        }
        jobs = new ValueList( application );
        // install reads project and headerDocument, so it runs after they are assigned; the view
        // then registers itself as its own action listener.
        install();
        setActionListener( this );
    }

    private void install() {
        clear();
        document.clear();
        clear();
        // Built from jobs before fillDocuments clears and reassigns it; GUI5.updateGrid receives
        // it as the previous list next to the new one.
        ValueList old = new ValueList( jobs );
        fillDocuments();
        // The grid field is declared before its value is set; in GUI5 mode it is then refreshed
        // from old and new lists and given a height property and full width.
        document.addValue( editorGrid, (byte) 7, false );
        document.setValue( editorGrid, jobs );    
        if ( application.gui5() ) {
            GUI5.updateGrid( (Gui5Application) application, this, editorGrid, old, jobs, true );
            document.setProperty( "_Height", 75 );
            document.setProperty( editorGrid, "FullWidth", true );
        }
                   
        // Configures the same grid field as an editor grid with every tool hidden.
        CollectionField collectionField = new CollectionField( document, editorGrid );
        collectionField.setStyle( ListStyle.EditorGrid );
        collectionField.hideAllTools();
        collectionField.setEnabled( true );
        RapidView rapidView = null;
        try {
            // The layout comes from IncludeProcesses.rav; a read failure is logged and rethrown
            // unchecked, so construction fails instead of showing a view without its layout.
            rapidView = new RapidView( application, this, "IncludeProcesses.rav", new HashSet<String>() );
        } catch ( IOException ex ) {
            application.log( ex );
            throw new RuntimeException("Cannot load rav file: IncludeProcesses.rav. Reason: " +ex.getMessage() );
        }
        rapidView.install( this );
        
        // Template for one job row; generateColumnConfig turns each of its fields into one column.
        RowDocument row = new RowDocument( application );
        row.setType( "Job" );
        
        // Every row field is disabled, and generateColumnConfig never sets editField, so no column
        // becomes editable.
        //Generate the row document.
        Value value = new Value( (byte) 0);
        row.addValue( "ProcessNumber", value );
        row.setEnabled( "ProcessNumber", false );
        value = new Value( (byte) 0);
        row.addValue( "Description", value );
        row.setEnabled( "Description", false );
        value = new Value( (byte) 2);
        row.addValue( "EstimatedTime", value );
        row.setEnabled( "EstimatedTime", false );
        value = new Value( (byte) 2);
        row.addValue( "TimeCommissioned", value );
        row.setEnabled( "TimeCommissioned", false );
        value = new Value( (byte) 2);
        row.addValue( "TimeOffered", value );
        row.setEnabled( "TimeOffered", false );
        value = new Value( (byte) 8);
        row.addValue( "Employee", value );
        row.setEnabled( "Employee", false );
        value = new Value( (byte) 8);
        row.addValue( "Employer", value );
        row.setEnabled( "Employer", false );
        value = new Value( (byte) 2);
        row.addValue( "ValidExternalPrice", value );
        row.setEnabled( "ValidExternalPrice", false );
        value = new Value( (byte) 3);
        row.addValue( "External", value );
        row.setEnabled( "External", false );
        value = new Value( (byte) 8);
        row.addValue( "Project", value );
        row.setEnabled( "Project", false );
        value = new Value( (byte) 0);
        row.addValue( "CurrentProjectActivity", value );
        row.setEnabled( "CurrentProjectActivity", false );
        row.setProperty("CurrentProjectActivity", "Collection", new Value("Activity"));     
        row.setProperty("CurrentProjectActivity", "CaptionsCategory", new Value("Value.Active"));   
        row.setProperty("CurrentProjectActivity", "ValueBasedFormats", new Value( "ProjectActivity" ) );

        // Fetched after the layout is installed; the list and column configuration built below are
        // attached to this component.
        FieldComponent gridField = (FieldComponent) getFromTab( null, editorGrid );

        ListConfig listConfig = new ListConfig();
        // Rows can be ticked by checkbox but not added; rows group on ProcessNumber and a sum row
        // is shown for columns that enable it.
        listConfig.setAllowAddRow( false );
        collectionField.setShowSort( true );
        listConfig.setRowsClickable( true );
        listConfig.setShowCheckBox( true );
        listConfig.setStartCollapsed( true );
        listConfig.setShowIcon( false );
        listConfig.setShowIndex( true );
        listConfig.setGroupSummary( false );
        listConfig.setShowSum( true );
        listConfig.setShowPagingControls( false );
        listConfig.setShowQuicksearch( false );
        listConfig.setGroupField("ProcessNumber");
        // Height grows with the row count: 5 jobs give 5*40+120 = 320, 50 jobs give 50*40+70 =
        // 2070, and 100 or more are fixed at 2200.
        if ( jobs.size() < 10 ) {
            listConfig.setHeight( jobs.size() *40 +120 );
        } else if ( jobs.size() < 100 ) {
            listConfig.setHeight( jobs.size() *40 +70 );
        } else {
            listConfig.setHeight( 2200 );
        }
        
        gridField.setListConfig( listConfig );
        gridField.setColumnConfig( generateColumnConfig(row));
        // Redisplays once the list and column configuration are both attached.
        redisplay();
    }

    /**
     * Rebuilds the candidate list for install; the earlier contents of jobs are cleared first.
     */
    private void fillDocuments() {
        jobs.clear();
        CollectionDocument jc = new CollectionDocument(application);
        //For a top project get all jobs below it recursively.
        //Otherwise get the jobs of the chosen project.
        if (project.getValue("ParentProject").isNull()) {
            // Jobs are matched by a TopProject link equal to this project and sorted by Number.
            Query query = Query.create(false, "Job");
            query.add("TopProject", "=", new Value( project.createDocumentLink() ) );
            query.sort("Number", true);
            jc = application.performQuery(query);
        } else {
            // A sub-project supplies its jobs through the Project helper instead of a query.
            Project projectUtil = new Project( project );
            jc = projectUtil.getJobs( true, false );
        }
        ValueList temp = jc.getCollection();
        //Check if jobs has a link to a offer or confirmation jobs line.
        //If so, remove these jobs from the collection.
        if (headerDocument.getType().equals("OfferHeader")) {
            OfferHeader offUtil = new OfferHeader( headerDocument );
            CollectionDocument lines = offUtil.getLines();
            for ( int l = 0; l < lines.getDocumentCount(); l++) {
                Document line = lines.getDocument( l );
                // Lines without a Source are skipped; each Source value is removed from temp, so a
                // job already linked from a line of this header is not offered again.
                if(!line.getValue("Source").isNull()) {
                    temp.remove( line.getValue("Source") );
                }
            } 
       } else if (headerDocument.getType().equals("ConfirmationHeader")) {
            ConfirmationHeader confUtil = new ConfirmationHeader( headerDocument );
            CollectionDocument lines = confUtil.getLines();
            for ( int l = 0; l < lines.getDocumentCount(); l++) {
                Document line = lines.getDocument( l );
                if(!line.getValue("Source").isNull()) {
                    temp.remove( line.getValue("Source") );
                }
            }
        }
        // Each job that has CurrentProjectActivity gets its project's Active value and is marked
        // unchanged, so this filled-in value does not count as a change to the job.
        for ( int j = 0; j < jc.getDocumentCount(); j++ ) {
            Document job = jc.getDocument( j );
            if ( job.hasValue( "CurrentProjectActivity" ) ) {
                job.setValue( "CurrentProjectActivity", job.getLinked( "Project.Active", false ) );
                job.getValue( "CurrentProjectActivity" ).setUnchanged();
            }
        }
        // jobs now points at the filtered collection; the list object it held before is not
        // reused.
        jobs = temp;
    }

    @Override
    public void actionPerformed( ActionEvent e ) throws Exception {
        // Close, ReallyCloseYes and Include are handled; other commands are ignored.
        String command = e.getActionCommand();
        if ( command.equals( "Close" ) ) {
            if ( checkUnsavedData() ) {
                application.close( this );
            } else {
                // The dialog's command ReallyClose pairs with the ReallyCloseYes branch below.
                showDialog( new ViewDialog( (byte) 4,
                        application.getCaption( "Mail",
                                "There is unsaved data. Really close?" ),
                        "actionEvent:ReallyClose",
                        ViewDialog.yesNoOptions(),
                        ViewDialog.yesNoCaptions( application ) ) );
            }
        } else if ( command.equals( "ReallyCloseYes" ) ) {
            application.close( this );
        } else if ( command.equals( "Include" ) ) {
            //Add the selected jobs as lines of the header document.
            includeJobs();
            // The view closes after including even if some lines failed, since includeJobs only
            // logs errors.
            application.close( this );
        }
    }
    
    /**
     * Walks the grid rows read back from the view document and includes only ticked ones, using
     * the projectile component's computation cache for the new lines.
     */
    private void includeJobs() {
        ValueList list = document.collectionValue( editorGrid );
        Projectile projectile = (Projectile) application.getComponentOfType( Projectile.class );
        ComputationCache recalculateCache = projectile.getComputationCache();
        for ( int j = 0; j < list.size(); j++ ) {
            if ( list.isSelected( j ) ) {
                // A row whose link cannot be resolved to a document yields null and is skipped.
                Document jobDoc = list.get( j ).documentLinkValue().checkDocument();
                if ( jobDoc != null ) {
                    try {
                        // Other header types create nothing; an exception for one job is logged
                        // and the loop moves on to the next selected row.
                        if ( headerDocument.getType().equals( "OfferHeader" ) ) {
                            OfferLine offerLine = new OfferLine( headerDocument, jobDoc, (byte) 0, recalculateCache );
                            Document line = offerLine.getDocument();
                            line.save( true, false );
                        } else if ( headerDocument.getType().equals( "ConfirmationHeader" ) ) {
                            ConfirmationLine confLine = new ConfirmationLine( headerDocument, jobDoc, (byte) 0, recalculateCache );
                            Document line = confLine.getDocument();
                            line.save( true, false );
                        }
                    } catch ( Exception ex ) {
                        application.log( ex );
                    }
                }
            }
        }
    }

    private boolean checkUnsavedData() {
        return true;

    }

    @Override
    public ExtendedActionListener getActionListener() {
        // Returns the listener the constructor set, which is this view.
        return actionListener;
    }

    @Override
    public void setActionListener( ExtendedActionListener actionListener ) {
        this.actionListener = actionListener;
    }
    
    /**
     * Builds one server-side column per row field, with captions from the Document category.
     */
    private ColumnConfig generateColumnConfig( RowDocument row ) {
        SimpleColumnConfig scc = new SimpleColumnConfig( application );

        // The grid's stored column configuration is reloaded before the new one is built.
        reloadColumnConfiguration(editorGrid);
        boolean gui5 = application.gui5();
        
        // Repeats the properties install already set on this row.
        row.setProperty("CurrentProjectActivity", "Collection", new Value("Activity"));     
        row.setProperty("CurrentProjectActivity", "CaptionsCategory", new Value("Value.Active"));   
        row.setProperty("CurrentProjectActivity", "ValueBasedFormats", new Value( "ProjectActivity" ) );

        ValueFormatContainer valueFormatContainer = (ValueFormatContainer) application.getComponentOfType( ValueFormatContainer.class );
        
        DocumentTemplate jobTemplate = application.getTemplate("Default", "Job");
        for ( DocumentField field : row.getFields() ) {
            String name = field.getName();
            ValueFormat valueFormat = null;
            boolean editField = false;
            LocalizedString caption = new LocalizedString("Document", name);
            boolean showSum = false;
            // Only the three time columns show a sum, and those columns are right-aligned below.
            if (name.equals("EstimatedTime") || name.equals("TimeCommissioned") || name.equals("TimeOffered")) {
            	showSum = true;
            }
            ValueBasedFormats formats = null;
            // Its visual formats come from the Job template's field, and its caption is
            // ProjectState.
            if ( name.equals("CurrentProjectActivity") ) {
                formats = valueFormatContainer.getVisualFormat( application, jobTemplate, "CurrentProjectActivity" );  
                caption = new LocalizedString( "Document", "ProjectState" );
            }
            // editField stays false, so a column gets an editor type only in GUI5 mode and is
            // always disabled.
            ListColumn column = new ListColumn( name, caption, SortOrder.UNSORTED, valueFormat, formats, ColumnType.VALUE, null, showSum,  gui5 || editField ?
                    EditorType.forField( field, gui5 ) : null, null );
            if ( showSum ) {
                column.setAlign( Align.Right );
            }
            column.setServerSide( true );
            column.setEnabled( editField );
            scc.add( column );          
        }
        return scc;
    }
}
