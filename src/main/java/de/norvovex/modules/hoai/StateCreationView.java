/*
 * Builds a dialog where the user enters new progress states for a list of projects and saves each
 * filled-in line as a State document. The constructor registers a session template for the line
 * document type, lays out the dialog, then fills one line per project with its newest and highest
 * billed state. The rows collection is shared by addLines, reloadRows and apply: reload refreshes
 * the read-only state columns, while apply validates every edited line, creates States for the
 * valid ones and keeps only untouched or invalid lines in the grid. Validation errors are
 * collected in a MemoryLog that is shown inside the dialog and as a log window.
 */
package de.norvovex.modules.hoai;

import com.infodesire.v20.J;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.common.constants.LogLevel;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentHelper;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.document.DuplicateValueException;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.template.Templates;
import com.infodesire.v20.document.template.impl.DocumentBasedTemplate;
import com.infodesire.v20.gui.Rows;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewComponent;
import com.infodesire.v20.gui.gui5.GUI5;
import com.infodesire.v20.gui.gui5.Gui5Application;
import com.infodesire.v20.gui.gui5.Gui5Ref;
import com.infodesire.v20.gui.gui5.views.NewDocumentLink;
import com.infodesire.v20.gui.view.ButtonComponent;
import com.infodesire.v20.gui.view.LabelComponent;
import com.infodesire.v20.gui.view.ParentComponent;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.log.MemoryLog;
import com.infodesire.v20.log.gui.LogView;
import com.infodesire.v20.log.gui.SimpleLogView;
import com.infodesire.v20.util.ActionListenerHelper;
import com.infodesire.v20.util.DateTime;

import de.norvovex.project.State;

import java.awt.Color;
import java.awt.event.ActionEvent;

public class StateCreationView extends View {


  /**
   * Grid model of the "States" list; each entry is one StateCreationViewDoc line, and apply
   * rebuilds it from the lines that were not saved.
   */
  private Rows rows;

  /**
   * The view's own document, holding ReportDateGlobal and the States list the grid is bound to.
   */
  private Document dialogDoc;

  /**
   * Project links passed in by the caller, one grid line is created per entry in addLines.
   */
  private ValueList projects;

  /**
   * Collects validation errors during apply; cleared at the start of every apply run.
   */
  private MemoryLog log;

  private LogView logView;


  public StateCreationView( Application application, ValueList projects ) {

    super( application );

    this.projects = projects;

    // The order below matters: the template must be registered before addLines calls
    // application.create for that type, and install must create rows before addLines fills it.
    setRef( new Gui5Ref( "StateCreationView", createUidRef().getEntity() ) );

    setActionListener( new ActionListenerHelper( this ) );

    createSessionTemplate();

    install();

    addLines();

    redisplay();

  }


  /**
   * Defines the StateCreationViewDoc line type: ReportDate, State and Note are editable, while
   * NewestState, BilledState, LastModified and Project are read-only columns (Enabled=0) that the
   * code fills in.
   */
  private void createSessionTemplate() {
    DocumentHelper dh = new DocumentHelper();
    dh.put( "DocumentType=StateCreationViewDoc" );
    dh.put( "FieldName=ReportDate IsKey=0 Type=DATETIME Descriptive=0" );
    dh.put( "FieldName=State IsKey=0 Type=FLOAT Unit=% Descriptive=0" );
    dh.put( "FieldName=Note IsKey=0 Type=STRING Size=255 Descriptive=0" );
    dh.put( "FieldName=NewestState IsKey=0 Type=FLOAT Unit=% Enabled=0 Descriptive=0" );
    dh.put( "FieldName=BilledState IsKey=0 Type=FLOAT Unit=% Enabled=0 Descriptive=0" );
    dh.put( "FieldName=LastModified Caption=LastModified2 IsKey=0 Type=DATE Enabled=0 Descriptive=0" );
    dh.put( "FieldName=Project IsKey=0 Type=DOCUMENT_LINK AllowedDocumentType=Project Enabled=0 Descriptive=0" );
    // Registered as the session template "Default" so that application.create can build documents
    // of this type for the grid lines.
    Document template = dh.getDocument( application );
    Templates.addSessionTemplate( application, "Default",
        new DocumentBasedTemplate( template, "Default", false ) );
  }


  /**
   * Adds the dialog's own fields to the view document and places labels, the embedded log, the
   * States grid and the Apply and Refresh buttons row by row.
   */
  private void install() {

    dialogDoc = getDocument();

    log = new MemoryLog( application );

    clear();

    setName( application.getCaption( "Menu", "StateCreation" ) );

    setCaption( application.getCaption( "Menu", "StateCreation" ) );

    setComponentSpacing( 5 );

    // rows is only created if every field was added without a DuplicateValueException; the
    // exception is logged, not rethrown.
    try {
      dialogDoc.addValue( "ReportDateGlobal", ( byte ) 5,
          false );
      dialogDoc.setValue( "ReportDateGlobal", new DateTime() );
      dialogDoc.addValue( "States", ( byte ) 7, false );
      dialogDoc.setProperty( "States", "ShowListTag", new Value( true ) );
      dialogDoc.setProperty( "States", "DefaultType",
          new Value( "DOCUMENT_LINK" ) );
      dialogDoc.setProperty( "States", "AllowedDocumentType",
          new Value( "StateCreationViewDoc" ) );
      dialogDoc.setProperty( "States", "ShowNew", new Value( false ) );
      dialogDoc.setProperty( "States", "ShowCopy", new Value( false ) );
      dialogDoc.setProperty( "States", "ShowCut", new Value( false ) );
      dialogDoc.setProperty( "States", "ShowPaste", new Value( false ) );
      dialogDoc.setProperty( "States", "ShowGoto", new Value( false ) );
      dialogDoc.setProperty( "States", "DefaultExpanded", new Value( true ) );
      dialogDoc.setProperty( "States", "FullWidth", new Value( true ) );
      dialogDoc.setProperty( "States", "ShowRemove", new Value( false ) );
      // Fixes the order of the grid columns; the names must match the field names of the line
      // template.
      dialogDoc.setProperty( "States", "ColumnConfig", new Value(
          "ReportDate, State, Note, Project, NewestState, BilledState, LastModified" ) );
      rows = new Rows( getRef(), "States", application.gui5() );
    } catch( DuplicateValueException ex ) {
      application.log( ex );
    }


    int row = 1;
    // Components span one column in GUI5 and two otherwise, so the Refresh button at column 1
    // shares the Apply button's line.
    int width = application.gui5() ? 1 : 2;
    ViewComponent c =
        createViewComponent( ( byte ) 1, "States_ReportDateGlobal", 0, row, width, 1 );
    ( ( LabelComponent ) c ).setCaption( application.getCaption( "HOAI", "ReportDateGlobal" ) );
    row++;
    c = createViewComponent( ( byte ) 3, "ReportDateGlobal", 0, row, width, 1 );


    row++;
    c = createViewComponent( ( byte ) 1, "States_Label", 0, row, width, 1 );
    ( ( LabelComponent ) c ).setCaption( application.getCaption( "Document", "States" ) );


    if( log != null ) {

      row++;

      logView = new SimpleLogView( application, log, false );

      Color shaded2 =
          application.getSystemProperty( "Shaded2" ).colorValue();

      c = createViewComponent( ( byte ) 4, "MemoryLog", 0, row, width, 1 );

      ( ( ParentComponent ) c ).setSubView( logView );

      c.setBackgroundColor( shaded2 );

    }



    row += 2;
    c = createViewComponent( ( byte ) 3, "States", 0, row, width, 1 );


    row++;
    // The Apply and Refresh buttons name the actions Apply and Reload, which match the public
    // apply and reload methods below, both taking (ActionEvent, View).
    c = createViewComponent( ( byte ) 2, "Button_Apply", 0, row, width, 1 );
    ( ( LabelComponent ) c ).setCaption( application.getCaption( "Application", "Apply" ) );
    ( ( ButtonComponent ) c ).setOnAction( "actionEvent:Apply" );


    c = createViewComponent( ( byte ) 2, "Button_Refresh", 1, row, width, 1 );
    ( ( LabelComponent ) c ).setCaption( application.getCaption( "Application", "Refresh" ) );
    ( ( ButtonComponent ) c ).setOnAction( "actionEvent:Reload" );


  }


  /**
   * Creates one line per selected project and binds the finished list to the States field of the
   * dialog document.
   */
  private void addLines() {

    // One try block covers the whole loop, so a project that cannot be loaded stops the remaining
    // projects, but the lines added so far are still bound below.
    try {

      for( Value project : projects ) {

        Document stateCreationViewDoc = application.create( "StateCreationViewDoc" );

        DocumentLink projectLink = project.documentLinkValue();
        Document projectDoc = application.load( projectLink );

        Document newestStateDoc = State.getNewestStateDoc( application, projectDoc );

        // Defaults are fresh empty values, used when the project has no State yet, so those
        // columns stay blank.
        Value lastModified = new Value( ( byte ) 4 );
        Value newestState = new Value( ( byte ) 2 );

        if( newestStateDoc != null ) {
          lastModified = newestStateDoc.getValue( "LastModified" );
          newestState = newestStateDoc.getValue( "State" );
        }

        stateCreationViewDoc.setValue( "Project", projectLink );
        stateCreationViewDoc.setValue( "NewestState", newestState );
        stateCreationViewDoc
                .setValue( "BilledState", State.getHighestBilledState( application, projectDoc ) );

        stateCreationViewDoc.setValue( "LastModified", lastModified );
        rows.addRow( stateCreationViewDoc );

      }

    } catch( DataNotFoundException e ) {
      application.log( e );
    }

    dialogDoc.set( "States", rows.getList() );

  }


  /**
   * Action handler of the Refresh button: refreshes the state columns of every line and redraws
   * the calling view.
   */
  public void reload( ActionEvent actionEvent, View view ) {

    reloadRows();

    view.redisplay();

  }


  /**
   * Re-reads NewestState and BilledState for each line from its project; LastModified and the
   * user's entries are left as they are.
   */
  private void reloadRows() {

    for( Document rowDoc : rows ) {
      // The try is per line, so a project that cannot be loaded is logged and the other lines are
      // still refreshed.
      try {

        Document projectDoc = application.load( rowDoc.documentLinkValue( "Project" ) );

        rowDoc.setValue( "NewestState", State.getNewestState( application, projectDoc ) );
        rowDoc.setValue( "BilledState", State.getHighestBilledState( application, projectDoc ) );

      } catch( DataNotFoundException e ) {
        application.log( e );
      }


    }

  }


  /**
   * Action handler of the Apply button: saves a State for each valid edited line and removes saved
   * lines from the grid, keeping untouched and invalid lines.
   */
  public void apply( ActionEvent actionEvent, View view ) {

    String infoText = "";

    CollectionDocument newRows = new CollectionDocument( application );

    DateTime reportDateGlobal = view.getDocument().dateTimeValue( "ReportDateGlobal" );

    log.clear();

    // Refreshing first makes the BilledState comparison below use current data.
    reloadRows();

    for( Document rowDoc : rows ) {

      DocumentValidity validity = new DocumentValidity( rowDoc );

      // A line with ReportDate, State and Note all empty counts as untouched and is kept without
      // validation.
      if( !( J.isNull( rowDoc.getValue( "ReportDate" ) ) &&
          J.isNull( rowDoc.getValue( "State" ) ) &&
          J.isNull( rowDoc.getValue( "Note" ) ) ) ) {

        // The global report date only fills a blank ReportDate; a date typed into the line wins.
        if( reportDateGlobal != null &&
            J.isNull( rowDoc.getValue( "ReportDate" ) ) ) {
          rowDoc.setValue( "ReportDate", reportDateGlobal );
        }

        if( J.isNull( rowDoc.getValue( "ReportDate" ) ) ) {
          log.log( LogLevel.ERROR, new LocalizedString( "Error", "Field '$0' may not be empty",
              application.getCaption( "Document", "ReportDate" ) ) );
          validity.invalidateField( "ReportDate", ( byte ) 2,
              new LocalizedString( "Error",
                  "Field '$0' may not be empty", application.getCaption( "Document", "ReportDate" ) ) );
        }

        if( J.isNull( rowDoc.getValue( "State" ) ) ) {
          log.log( LogLevel.ERROR, new LocalizedString( "Error", "Field '$0' may not be empty",
              application.getCaption( "Document", "State" ) ) );
          validity.invalidateField( "State", ( byte ) 2,
              new LocalizedString( "Error",
                  "Field '$0' may not be empty", application.getCaption( "Document", "State" ) ) );
        } else if( rowDoc.doubleValue( "State" ) > 100.0 ||
            rowDoc.doubleValue( "State" ) < 0.0 ) {
          log.log( LogLevel.ERROR,
              new LocalizedString( "HOAI", "Value must not be less than 0% or more than 100%!" ) );
          validity.invalidateField( "State", ( byte ) 2,
              new LocalizedString( "HOAI", "Value must not be less than 1% or more than 100%!" ) );
        } else if( rowDoc.doubleValue( "BilledState" ) > rowDoc.doubleValue( "State" ) ) {
          log.log( LogLevel.ERROR,
              new LocalizedString( "HOAI",
                  "The performance level is lower than the highest billed performance level" ) );
          validity.invalidateField( "State", ( byte ) 2,
              new LocalizedString( "HOAI",
                  "The performance level is lower than the highest billed performance level" ) );
        }

        // Validity 2 is the code every check above passes to invalidateField, so any failed check
        // keeps the line in the grid instead of saving it.
        if( validity.getValidity() != 2 ) {
          try {
            Document project = application.load( rowDoc.documentLinkValue( "Project" ) );
            Document state = State.createState( application, project, rowDoc.doubleValue( "State" ),
                true );

            // The line's report date is used as both the creation time and the report date of the
            // new State.
            state.setValue( "CreateDateTime", rowDoc.getValue( "ReportDate" ) );
            state.setValue( "ReportDate", rowDoc.getValue( "ReportDate" ) );
            state.setValue( "Note", rowDoc.getValue( "Note" ) );

            state.save( true, false );
            infoText +=  ( state.getDescription( false ).toString() ) + "\n" ;
          } catch( DatastoreException e ) {
            // If loading or saving fails, the error is only logged and the line is not added to
            // newRows, so it still leaves the grid.
            application.log( e );
          } catch( ApplicationException e ) {
            application.log( e );
          }
        } else {
          newRows.addDocument( rowDoc );
        }
      } else {
        newRows.addDocument( rowDoc );
      }


    }

    // Builds position-indexed links for the old and new line sets so the grid can be updated by
    // comparing them; e.g. three lines with the middle one saved give three old links and two new
    // ones.
    int lineIndex = 0;
    ValueList newList = new ValueList();
    ValueList oldList = new ValueList();
    for( Document row : rows ) {
      oldList.add( new NewDocumentLink( "States", lineIndex, getRef(), row ) );

      lineIndex++;
    }

    lineIndex = 0;
    for( Document row : newRows ) {
      newList.add( new NewDocumentLink( "States", lineIndex, getRef(), row ) );
      lineIndex++;
    }

    // Grid, dialog document and info message are only updated when the two link lists differ.
    if( !oldList.equals( newList ) ) {

      rows.clear();
      for( Document row : newRows ) {
        rows.addRow( row );
      }

      GUI5.updateGrid( ( Gui5Application ) application, this, "States", oldList, newList,
          true );

      dialogDoc.setValue( "States", newList );
      view.redisplay( true );

      if (infoText != null && !infoText.isEmpty()) {
        view.showInfo( application.getCaption("HOAI", "Created documents")  + ": " + "\n" + infoText);
      }
    }


    // The log is shown whenever any check failed, whether or not the grid changed.
    if( !log.isEmpty() ) {
      view.showLog( log, false );
    }

  }


}
