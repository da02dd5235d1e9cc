/*
 * First step of state creation: lets the user pick projects from a filtered selection list and
 * then opens StateCreationView for them. install builds an ad hoc document whose multi-select
 * "Projects" field draws its choices from a query, and lays out a short form around it. The
 * Confirm button calls confirm, which closes this view and opens the creation view with the
 * selected project links.
 */
package de.norvovex.modules.hoai;

import com.infodesire.v20.J;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DuplicateValueException;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewComponent;
import com.infodesire.v20.gui.gui5.Gui5Ref;
import com.infodesire.v20.gui.view.ButtonComponent;
import com.infodesire.v20.gui.view.LabelComponent;
import com.infodesire.v20.gui.view.LocalizeableComponent;
import com.infodesire.v20.util.ActionListenerHelper;

import java.awt.Color;
import java.awt.event.ActionEvent;

public class StateCreationViewStarter extends View {


  public StateCreationViewStarter( Application application ) {

    super( application );

    setRef( new Gui5Ref( "StateCreationViewStarter", createUidRef().getEntity() ) );

    setActionListener( new ActionListenerHelper( this ) );

    install();

    redisplay();

  }


  private void install() {

    // A plain Document without template; its single Projects field is added by hand below.
    Document data = new Document( application );
    setDocument( data );

    clear();

    setName( application.getCaption( "Menu", "StateCreation" ) );

    setCaption( application.getCaption( "Menu", "StateCreation" ) );

    setComponentSpacing( 5 );

    // Offers only projects whose Active field equals "Active"; with the HOAI module present, it
    // also excludes PerformanceLevel "100" and keeps only HOAIType "WorkStage" or an empty
    // HOAIType.
    Query projectQuery = Query.create( false, "Project" );
    projectQuery.add( Query.exp( "Active", "=", new Value( "Active" ) ) );
    if( application.hasModule( HOAIModule.MODULE_NAME ) ) {
      projectQuery.add( Query.exp( "PerformanceLevel", "!=", new Value( "100" ) ) );
      projectQuery.add(
          Query.or( Query.exp( "HOAIType", "=", new Value( "WorkStage" ) ),
              Query.exp( "HOAIType", "=", new Value( "" ) ) ) );
    }

    try {
      data.addValue( "Projects", ( byte ) 7, false );
      data.setProperty( "Projects", "ShowListTag", new Value( true ) );
      data.setProperty( "Projects", "IsSelectBox", new Value( true ) );
      data.setProperty( "Projects", "DefaultType", new Value( "DOCUMENT_LINK" ) );
      data.setProperty( "Projects", "AllowedDocumentType", new Value( "Project" ) );
      // The query is stored in IDQL form with the "idql: " prefix as the source of the selectable
      // entries.
      data.setProperty( "Projects", "Query", new Value( "idql: " + projectQuery.toIdql() ) );
      data.setProperty( "Projects", "ShowNew", new Value( false ) );
      data.setProperty( "Projects", "ShowCopy", new Value( false ) );
      data.setProperty( "Projects", "ShowCut", new Value( false ) );
      data.setProperty( "Projects", "ShowPaste", new Value( false ) );
      data.setProperty( "Projects", "ShowGoto", new Value( false ) );
      data.setProperty( "Projects", "DefaultExpanded", new Value( true ) );
      data.setProperty( "Projects", "ShowRemove", new Value( true ) );
    } catch( DuplicateValueException ex ) {
      // Nothing to do as values should be unique.
    }


    int row = 1;
    int width = application.gui5() ? 1 : 2;
    Color shaded2 = application.getSystemProperty( "Shaded2" ).colorValue();
    ViewComponent c =
        createViewComponent( ( byte ) 1, "Label_Message", 0, row, width, 1 );
    ( ( LabelComponent ) c ).setCaption( application.getCaption( "Application", "Please select" ) );
    ( ( LabelComponent ) c ).setFontSize( 2 );
    c.setBackgroundColor( shaded2 );
    ( ( LocalizeableComponent ) c ).setAutoTranslate( false );


    row++;
    c = createViewComponent( ( byte ) 1, "Project_Label", 0, row, width, 1 );
    ( ( LabelComponent ) c ).setCaption( application.getCaption( "Document", "Projects" ) );


    row++;
    c = createViewComponent( ( byte ) 3, "Projects", 0, row, width, 1 );


    row++;
    c = createViewComponent( ( byte ) 2, "Button_Apply", 0, row, width, 1 );
    ( ( LabelComponent ) c ).setCaption( application.getCaption( "Tooltip", "Confirm" ) );
    ( ( ButtonComponent ) c ).setOnAction( "actionEvent:Confirm" );

  }


  /**
   * Action handler of the Confirm button; reads the application and the entered document from the
   * view before closing it.
   */
  public void confirm( ActionEvent actionEvent, View view ) {

    Application application = view.getApplication();

    Document document = view.getDocument();

    view.close();

    // With no selection the view is simply closed and nothing is opened.
    if( J.notNull( document.getValue( "Projects" ) ) ) {
      application.show( new StateCreationView( application, document.collectionValue( "Projects" ) ) );
    }

  }


}
