/*
 * Shows a list of prebilled invoices in which the user sets a percentage per invoice, then either
 * books the resulting prebilled amounts through the Billex export or recalculates the amounts on
 * screen. The constructor takes the invoices picked in the starter dialog or, if none were picked,
 * runs a named query, and then `install` builds the grid. Each row's values live in the view's
 * document under keys suffixed with the row index, plus a `Count` entry. The Save and Reload
 * handlers later read those keys back. When there are more than `maxElementsPerTab` invoices the
 * rows are spread over tabs, and `currentTab` keeps the chosen tab across a rebuild.
 */
package de.norvovex.util;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.application.components.ConfigDatastore;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.CollectionDocumentImpl;
import com.infodesire.v20.document.DatedValue;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentImpl;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.gui.BasicView;
import com.infodesire.v20.gui.Geometry;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewComponent;
import com.infodesire.v20.gui.VisualConfig;
import com.infodesire.v20.gui.cgi.ServletApplication;
import com.infodesire.v20.gui.cgi.impl.SimpleDocumentLinkTag;
import com.infodesire.v20.gui.tabs.AllTab;
import com.infodesire.v20.gui.tabs.Tabs;
import com.infodesire.v20.gui.view.ButtonComponent;
import com.infodesire.v20.gui.view.ContainerComponent;
import com.infodesire.v20.gui.view.FieldComponent;
import com.infodesire.v20.gui.view.LabelComponent;
import com.infodesire.v20.util.DateTime;

import de.norvovex.modules.billex.BillexException;
import de.norvovex.modules.billex.BillexGuiSelection;
import de.norvovex.modules.billex.BillexGuiSelectionImpl;
import de.norvovex.modules.billex.BillexModule;
import de.norvovex.modules.billex.DocumentBasedBillexConfig;
import de.norvovex.modules.export.ExportContext;

import java.awt.event.ActionEvent;

public class PrebilledInvoicesView extends BasicView {


  /**
   * Invoices to list, set by the constructor and read through `getInvoices`, which creates an
   * empty collection if it is still null.
   */
  private CollectionDocument invoices;
  /**
   * Index of the tab to reselect after a rebuild; it is updated on Save from the tab selected at
   * that moment.
   */
  private int currentTab = 0;
  
  /**
   * Rows per tab; with more invoices than this the rows are split into tabs, and in tabbed mode
   * the buttons sit at row `START_ROW + maxElementsPerTab + 1` (16).
   */
  static final int maxElementsPerTab = 10;
  /**
   * First data row; the header always goes one row above, on row 4.
   */
  static final int START_ROW = 5;
  
  
  /**
   * Constructor of PrebilledInvoicesView
   */
  @SuppressWarnings("unchecked")
  public PrebilledInvoicesView( Application application, Document data ) {

    super( application );
    
    // This local shadows the field, so the field is only set through `setInvoices` below.
    CollectionDocument invoices = new CollectionDocumentImpl( application, "", data.collectionValue( "Invoices" ), false );
    
    // Read here but only used when no invoices were picked, as an upper bound on the invoice date.
    DateTime begin = data.dateTimeValue( "Start" );
    
    // An explicit selection takes precedence; the query runs only when the picked list is empty.
    if ( invoices!=null && invoices.getDocumentCount()>0 )
      setInvoices( invoices );
    else {
      // The query name comes from the "Query" property of the Invoices field, which the starter
      // sets on its dialog document.
      String invoiceQuery = data.getProperty( "Invoices", "Query" ).stringValue();
      Query query = application.getQueryManager().getQuery( application.getClientId(), invoiceQuery );
      // The named query is wrapped in a new Query before access control is switched off and the
      // date condition is added.
      query = new Query( query );
      query.setAccessControl( false );
      
      if ( begin!=null ) {
        // Keeps invoices dated on or before the start, e.g. a start of the 31st keeps an invoice
        // of the 31st and drops one of the 1st of the next month.
        query.add( Query.exp( "InvoiceDate", "<=", new Value( begin ) ) );
      }
      
      setInvoices( application.performQuery( query ) );
      
    }

    // Builds the grid only after `invoices` is set, because `install` reads the field directly.
    install();    

  }
  
  
  /**
   * Rebuilds the whole view from `invoices`: one row per loadable invoice, each followed by a
   * spacer column, then the header, the Save and Reload buttons and a listener that handles both
   * buttons.
   */
  private void install() {
    
    // Get current data if there are any
    Document document = getDocument( true );
    
    // Remove all view elements from previos installs
    clear();
    
    setCaption( application.getCaption( "PrebilledInvoicesView", "PrebilledInvoicesView" ) );
    
    if ( getInvoices().getDocumentCount()==0 ) {
      // If there are no Prebilled invoices in the selected time frame
      ViewComponent component = createViewComponent( (byte) 1, "msg", 0, 0, 1, 1 );  
      ((LabelComponent)component).setCaption( application.getCaption( "System", "No data found" ) );
    } else {

      ViewComponent component = null;

      int row = START_ROW;

      // Counts every entry, including ones that later fail to load, so the tab decision is based
      // on the raw size.
      int elementCounter = invoices.getDocumentCount();
      
      String tab = null;
      String tabCaption = null;
      
      if ( elementCounter>maxElementsPerTab ) {
        // The first tab gets the fixed name "a"; later tabs are named by element index.
        tab = "a";
        tabCaption = application.getCaption( "PrebilledInvoicesView", "Elements" ) + " " + 1 + "-" + maxElementsPerTab;
        VisualConfig visualConfig = (VisualConfig) application.getComponentOfType( VisualConfig.class );
        
        tabs = new Tabs( new DocumentImpl( application ), AllTab.NONE, this, visualConfig);
        tabs.addTab(tab, tabCaption);
      }
      
      // For all Invoices list them
      boolean colored = false;
      
      // Indices run over all entries even when a load fails, so the row keys can have gaps; the
      // null checks in Save and Reload skip those indices.
      for ( int actualElement = 0; actualElement<invoices.getDocumentCount(); actualElement++ ) {
        
        DocumentLink invoiceLink = invoices.getDocumentLink( actualElement );
        
        Document invoice = null;
          
        if ( invoiceLink != null ) {
          try {
            invoice = application.load( invoiceLink );
          } catch ( DataNotFoundException e ) {
            application.log( e );
          }
        }
  
        if ( invoice!=null ) {
            
          // Toggles only for invoices that loaded, so the stripes keep alternating past failed
          // loads; the first shown row gets Shaded2.
          colored = !colored;
  
          int bgColor = application.getSystemProperty( "Shaded1" ).intValue();
          
          if ( colored )
            bgColor = application.getSystemProperty( "Shaded2" ).intValue();
          
          
          int column = 0;
          
          // Link row
          SimpleDocumentLinkTag linkTag = new SimpleDocumentLinkTag( (ServletApplication) application, invoiceLink );
          linkTag.setShowDocumentType( false );
          linkTag.setShowIcon( false );
          component = createViewComponent( (byte) 11, "Invoice_" + actualElement, column++, row, 1, 1, tab );
          ( (ContainerComponent) component ).setData( linkTag );
          component.setBackgroundColor( bgColor );
          // The link is stored under the row index so that Save can tell which rows hold an
          // invoice.
          document.addValue( "Invoice_" + actualElement, new Value( invoiceLink ) );
  
          addSpace( new Geometry( 1, 1, column++, row ) );
          
          // Customer row
          Value value = null;
          try {
            // Follows the Project link to its Customer. When access is denied or the data is
            // missing, the error is logged and the cell stays empty.
            DatedValue dv = invoice.getLinkedValue( null, "Project.Customer", false, false, null, null, false );
            if ( dv!=null )
              value = dv.getValue();
          } catch ( AccessException e ) {
            // No access rights therefore ignored
            application.log( e.getMessage() );
          } catch ( DataNotFoundException e ) {
            // Not existent therefore ignored
            application.log( e.getMessage() );
          }
          
          if ( value != null ) {
            component = createViewComponent( (byte) 1, "Customer_" + actualElement, column++, row, 1, 1, tab );
            ( (LabelComponent) component ).setCaption( application.getCaption( value.documentLinkValue() ) );
            component.setBackgroundColor( bgColor );
          } else {
            // Skipping the column without a component keeps the following cells lined up under
            // their headers.
            column++;
          }
          
          addSpace( new Geometry( 1, 1, column++, row ) );
  
          // Project row
          value = null;
          try {
            DatedValue dv = invoice.getLinkedValue( null, "Project.Number", false, false, null, null, false );
            if ( dv!=null )
              value = dv.getValue();
          } catch ( AccessException e ) {
            // No access rights therefore ignored
            application.log( e.getMessage() );
          } catch ( DataNotFoundException e ) {
            // Not existent therefore ignored
            application.log( e.getMessage() );
          }
          
          if ( value != null ) {
            // Uses the local subclass so the link shows the project number instead of the default
            // link text.
            SimpleDocumentLinkTextTag linkTag1 = new SimpleDocumentLinkTextTag( (ServletApplication) application, invoice.documentLinkValue( "Project" ) );
            linkTag1.setShowDocumentType( false );
            linkTag1.setShowIcon( false );
            linkTag1.setText( value.stringValue() );
      
            component = createViewComponent( (byte) 11, "Project_" + actualElement, column++, row, 1, 1, tab );      
            ( (ContainerComponent) component ).setData( linkTag1 );
            component.setBackgroundColor( bgColor );
          } else {
            column++;
          }
          
          addSpace( new Geometry( 1, 1, column++, row ) );
  
          // Invoice total row
          component = createViewComponent( (byte) 1, "InvoiceTotal_" + actualElement, column++, row, 1, 1, tab );
          ( (LabelComponent) component ).setCaption( invoice.stringValue( "InvoiceAmount" ) );
          component.setBackgroundColor( bgColor );
          // The raw amount is copied into the document because Reload works only from document
          // values and does not reload invoices.
          document.addValue( "InvoiceTotal_" + actualElement, invoice.getValue( "InvoiceAmount" ) );
  
          addSpace( new Geometry( 1, 1, column++, row ) );
          
          // Percentage such as 45%
          component = createViewComponent( (byte) 3, "Percentage_" + actualElement, column++, row, 1, 1, tab );
          ( (FieldComponent) component ).setTextColumns( 7 );
          // Every row starts at 45 percent; the field lets the user change it before Reload or
          // Save.
          double prebilledPercentage = 45;
          document.addValue( "Percentage_" + actualElement, new Value( prebilledPercentage ) );
          
          addSpace( new Geometry( 1, 1, column++, row ) );
          
          // Calculated Prebilled amount based on Invoice amount and percentage
          component = createViewComponent( (byte) 3, "Amount_" + actualElement, column++, row, 1, 1, tab);
          ( (FieldComponent) component ).setTextColumns( 7 );
          ( (FieldComponent) component ).setEnabled( false);
          component.setBackgroundColor( bgColor );
          
          double amount = 0;
          
          // Amount = invoice amount × percentage / 100, e.g. 1000 × 45 / 100 = 450; it stays 0 if
          // either value is null.
          if ( !invoice.getValue( "InvoiceAmount" ).isNull() && !document.getValue( "Percentage_" + actualElement ).isNull() )
            amount = (invoice.doubleValue( "InvoiceAmount" ) * document.doubleValue( "Percentage_" + actualElement ) / 100);
          
          document.addValue( "Amount_" + actualElement, new Value( amount, (byte) 2 ) );
          // Tags the computed amount as money, presumably for display formatting.
          document.setProperty( "Amount_" + actualElement, "SubType", "MONEY");
  
          row++;
          
          // Creates a new tab for every 10th element
          if ( tab!= null && ( actualElement + 1 ) % maxElementsPerTab == 0 ) {
            tab = "" + actualElement;
            tabCaption = application.getCaption( "PrebilledInvoicesView", "Elements" ) + " " + ( actualElement + 2 ) + "-";
            if ( actualElement + maxElementsPerTab + 1 > invoices.getDocumentCount() )
              tabCaption = tabCaption + invoices.getDocumentCount();
            else
              tabCaption = tabCaption + ( actualElement + maxElementsPerTab + 1 );
            tabs.addTab(tab, tabCaption);
            // Each new tab starts its rows again at the top.
            row = START_ROW;
          }

        } // if(invoice!=null) 

        
      } // for
  
      
      // Only set when absent, so an earlier Count in the document is kept; Save and Reload loop up
      // to this value.
      if (!document.hasValue( "Count" ))
        document.addValue( "Count", new Value( invoices.getDocumentCount() ) );
  
      
      if ( tabs != null ) {
        // The tab bar, header and buttons are created once per tab, each time with that tab
        // selected.
        for (int i = 0; i < tabs.getTabCount(); i++) {
          tabs.select(i);
          component = createViewComponent((byte) 6, "Tabs", 0,
              0, 9, 1);
          component.setBackgroundColor(15461355);
  
          addHeader(4);
  
          component = createViewComponent((byte) 2, "Save", 0,
              START_ROW + maxElementsPerTab + 1, 1, 1);
          ((LabelComponent) component).setCaption(application.getCaption(
              "PrebilledInvoicesView", "Save"));
          ((ButtonComponent) component).setOnAction("actionEvent:Save");
  
          component = createViewComponent((byte) 2, "Reload", 2,
              START_ROW + maxElementsPerTab + 1, 1, 1);
          ((LabelComponent) component).setCaption(application.getCaption(
              "PrebilledInvoicesView", "Reload"));
          ((ButtonComponent) component).setOnAction("actionEvent:Reload");
  
        }
        // Brings back the tab that was active before the rebuild instead of always showing the
        // first one.
        tabs.select(currentTab);
      } else {
        addHeader(4);
  
        // Without tabs the buttons go one row below the last possible data row, e.g. 7 invoices →
        // row 13.
        component = createViewComponent( (byte) 2, "Save", 0, invoices.getDocumentCount() + START_ROW + 1, 1, 1);
        ( (LabelComponent) component ).setCaption( application.getCaption( "PrebilledInvoicesView", "Save" ) );
        ( (ButtonComponent) component ).setOnAction( "actionEvent:Save" );
  
        component = createViewComponent( (byte) 2, "Reload", 2, invoices.getDocumentCount() + START_ROW + 1, 1, 1);
        ( (LabelComponent) component ).setCaption( application.getCaption( "PrebilledInvoicesView", "Reload" ) );
        ( (ButtonComponent) component ).setOnAction( "actionEvent:Reload" );
      }
      // Marks the freshly filled document as unchanged, so the values set while building are not
      // taken as user edits.
      getDocument().setUnchanged();
      redisplay();

      // Add the event listener to handle the save and reload specified by themself
      setActionListener( new ExtendedActionListener() {
        
        @Override
        public void actionPerformed( ActionEvent e ) throws Exception {
          View view = (View) e.getSource();
          Document data = view.getDocument();
          // Remembers the open tab, then books every row that has a link and a percentage, and
          // finally closes the view.
          if ( e.getActionCommand().equals( "Save" ) ) {
            if ( tabs!=null )
              currentTab = tabs.getSelectedTabIndex();
            
            if ( data.hasValue( "Count" ) && !data.getValue( "Count" ).isNull() ) {
              int count = data.intValue( "Count" );
              for ( int i=0; i<count; i++ ) {
                Value invoiceLink = data.getValue( "Invoice_" + i );
                Value invoiceTotal = data.getValue( "InvoiceTotal_" + i );
                Value percentage = data.getValue( "Percentage_" + i );

                // The index check keeps a stale Count from reading beyond the current invoice
                // list.
                if ( invoiceLink==null || invoiceLink.isNull()
                    || percentage==null || percentage.isNull()
                    || i>=getInvoices().getDocumentCount() )
                  continue;

                DocumentLink link = getInvoices().getDocumentLink( i );
                if ( link==null )
                  continue;
                // Loads with access control off, matching the query used in the constructor.
                link.setAccessControl( false );
                Document invoice = application.load( link );
                // Only invoices that carry a PrebilledAmount field are booked.
                if ( invoice!=null && invoice.hasValue( "PrebilledAmount" ) ) {
                  double pamount = 0.0;
                  if ( !invoice.getValue( "PrebilledAmount" ).isNull() )
                    pamount = invoice.doubleValue( "PrebilledAmount" );
                  // If an amount was already prebilled and the invoice total is not zero, a
                  // cancelling run at 0 percent goes first, so the new percentage replaces the
                  // earlier booking.
                  if (pamount!=0.0 && invoiceTotal.doubleValue() != 0.0) {
                    ratePrebilledInvoice( invoice, 0.0, true );
                  }
                  ratePrebilledInvoice( invoice, percentage.doubleValue(), false );
                }
              }
            }
            application.close( view );
          } else if ( e.getActionCommand().equals( "Reload" ) ) {
            // Recomputes each Amount from the total and the percentage now in the document, e.g.
            // 2000 × 30 / 100 = 600, then shows the document again without reloading any invoice.
            if ( data.hasValue( "Count" ) && !data.getValue( "Count" ).isNull() ) {
              int count = data.intValue( "Count" );
              for ( int i=0; i<count; i++ ) {
                Value invoiceTotal = data.getValue( "InvoiceTotal_" + i );
                Value percentage = data.getValue( "Percentage_" + i );

                if ( invoiceTotal==null || invoiceTotal.isNull()
                    || percentage==null || percentage.isNull() )
                  continue;

                double amount = invoiceTotal.doubleValue() * percentage.doubleValue() / 100.0;
                data.setValue( "Amount_" + i, new Value( amount ) );
              }
            }
            setDocument( data );
            redisplay();
          }
        }
        
        // Runs one Billex export for a single invoice. The percentage goes in through the context
        // properties, the cancel flag selects a cancelling run, and the "IM3_Prebilled" config is
        // read anew on each call. A BillexException is only logged, so Save goes on with the next
        // invoice.
        private void ratePrebilledInvoice( Document invoice, double percentage, boolean cancel ) {
          ExportContext context = new ExportContext();
          ConfigDatastore configDatastore = (ConfigDatastore) application.getComponentOfType( ConfigDatastore.class );
          context.getProperties().put("Percentage", new Value(percentage));
          BillexGuiSelection exp = new BillexGuiSelectionImpl(invoice, cancel, context );
          Document configDocument = configDatastore.getConfigDocument( "Billex", "IM3_Prebilled" );
          BillexModule module = new BillexModule( application, new DocumentBasedBillexConfig( configDocument ) );
          try {
            module.export( exp );
          } catch ( BillexException e ) {
            application.log( e );
          }
        }
        
      });
    }
    
  } // method install
  
  
  /**
   * Sets the collection of invoices to show
   * 
   * @param invoices
   *          collection with Prebilled invoices
   */
  public void setInvoices( CollectionDocument invoices ) {
    this.invoices = invoices;
  }
  
  
  /**
   * Return the invoices
   * 
   * @return the invoices
   */
  public CollectionDocument getInvoices() {
    // Creates an empty collection on first access, so callers never get null.
    if ( invoices == null )
      invoices = new CollectionDocumentImpl( application, "", false );
    return invoices;
  }


  /**
   * Link tag whose visible text can be replaced, used for the project column.
   */
  private class SimpleDocumentLinkTextTag extends SimpleDocumentLinkTag {

    public SimpleDocumentLinkTextTag( ServletApplication application, DocumentLink documentLink ) {
      super( application, documentLink );
    }
    
    public void setText( String text ) {
      super.text.setText( text );
    }
    
  }

  
  
  /**
   * Helper for the creation of the header
   * @param headerRow the row to add the header
   */
  private void addHeader(int headerRow ) {
    // Writes bold captions in the same even columns as the data cells, with a spacer after each,
    // so headers line up with the row layout.
    int column = 0;

    String bold = "<b>";
    String boldEnd = "</b>";

    ViewComponent component = createViewComponent( (byte) 1, "InvoiceLabel", column++, headerRow, 1, 1 );
    ( (LabelComponent) component ).setCaption( bold + application.getCaption( "Document", "InvoiceNumber" ) + boldEnd );
    
    addSpace( new Geometry( 1, 1, column++, headerRow ) );

    component = createViewComponent( (byte) 1, "CustomerLabel", column++, headerRow, 1, 1 );
    ( (LabelComponent) component ).setCaption( bold + application.getCaption( "Document", "Customer" ) + boldEnd );

    addSpace( new Geometry( 1, 1, column++, headerRow ) );

    component = createViewComponent( (byte) 1, "ProjectLabel", column++, headerRow, 1, 1 );
    ( (LabelComponent) component ).setCaption( bold + application.getCaption( "Document", "Project" ) + boldEnd );
    
    addSpace( new Geometry( 1, 1, column++, headerRow ) );
    
    component = createViewComponent( (byte) 1, "InvoiceTotalLabel", column++, headerRow, 1, 1 );
    ( (LabelComponent) component ).setCaption( bold + application.getCaption( "Document", "InvoiceAmount" ) + boldEnd );
    
    addSpace( new Geometry( 1, 1, column++, headerRow ) );

    component = createViewComponent( (byte) 1, "PercentageLabel", column++, headerRow, 1, 1 );
    ( (LabelComponent) component ).setCaption( bold + application.getCaption( "Document", "Percentage" ) + boldEnd );
    
    addSpace( new Geometry( 1, 1, column++, headerRow ) );

    component = createViewComponent( (byte) 1, "AmountLabel", column++, headerRow, 1, 1 );
    ( (LabelComponent) component ).setCaption( bold + application.getCaption( "PrebilledInvoicesView", "Amount" ) + boldEnd );
    
    addSpace( new Geometry( 1, 1, column++, headerRow ) );
    
  }

}
