package de.norvovex.util;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.application.WebBasedApplication;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.QueryExpression;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DuplicateValueException;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewComponent;
import com.infodesire.v20.gui.cgi.FileServlet;
import com.infodesire.v20.gui.view.ButtonComponent;
import com.infodesire.v20.gui.view.HtmlComponent;
import com.infodesire.v20.gui.view.LabelComponent;

import java.awt.event.ActionEvent;

/**
 * A view which creates a filename for csv-File output, writes customer and
 * contact data to this csv-File and creates a download link called: "Download File"
 * which can be clicked to download the file by the user.
 * It is called by pressing "OK".
 */
public class CustomerExportView extends View implements ExtendedActionListener
{
  protected Application application;
  protected Document dialogData;
  /**
   * Grid row used while the dialog is laid out.
   */
  protected int row;

  /**
   * Constructor for the CustomerExportView.
   * @param _application The application.
   */
  public CustomerExportView(Application _application)
  {
    super( _application );
    application = _application;
    setCaption( "CustomerExportView" );
    // The filter values are stored in the view's document. Each one is stored under the same name
    // as its input component.
    dialogData = getDocument();
    createDialog();
    setActionListener( this );
  }

  /**
   * Creates the dialog.
   */
  private void createDialog()
  {
    ViewComponent component = null;

    // Filters take rows 1 to 3, and the OK button sits two rows below the last one.
    row = 1;

    try
    {
      component = createViewComponent( (byte) 1, "Category ", 2, row, 1, 1 );
      ( ( LabelComponent )component ).setCaption( "Category  " );
      install( component );
      // A value must exist under this name before the input component with the same name is
      // installed.
      dialogData.addValue( "Category", new Value( (byte) 0 ), false );
      dialogData.setProperty( "Category", "Collection", new Value( "Category" ) );
      component = createViewComponent( (byte) 3, "Category", 4, row, 1, 1 );
      install( component );
      row++;

      component = createViewComponent( (byte) 1, "Reference ", 2, row, 1, 1 );
      ( ( LabelComponent )component ).setCaption( "Reference  " );
      install( component );
      dialogData.addValue( "Reference", new Value( (byte) 0 ), false );
      dialogData.setProperty( "Reference", "Collection", new Value( "Reference" ) );
      component = createViewComponent( (byte) 3, "Reference", 4, row, 1, 1 );
      install( component );
      row++;

      component = createViewComponent( (byte) 1, "ContactType ", 2, row, 1, 1 );
      ( ( LabelComponent )component ).setCaption( "ContactType  " );
      install( component );
      dialogData.addValue( "ContactType", new Value( (byte) 0 ), false );
      dialogData.setProperty( "ContactType", "Collection", new Value( "ContactType" ) );
      component = createViewComponent( (byte) 3, "ContactType", 4, row, 1, 1 );
      install( component );

      component = createViewComponent( (byte) 2, "OK", 2, row + 2, 1, 1 );
      ( ( LabelComponent )component ).setCaption( "OK" );
      ( ( ButtonComponent )component ).setOnAction( "actionEvent:OK" );
      install( component );
    }
    catch( DuplicateValueException _e )
    {
    }
  }



  /**
   * Is called by pressing "OK".
   * Queries for all customers. Provides limitations for category, reference and the contact type.
   * Writes customer and contact data to file.
   * Also creates a download link called: "Download File". This to enable user to pick up the csv file.

   * @param e the corresponding action.
   * @throws Exception an exception.
   */
  @Override
  public void actionPerformed( ActionEvent e ) throws Exception
  {
    // All other action commands are ignored.
    if( e.getActionCommand().equals( "OK" ) )
    {
      String category = dialogData.getValue("Category").stringValue();
      String reference = dialogData.getValue("Reference").stringValue();
      String contactType = dialogData.getValue("ContactType").stringValue();

      Query q = new Query();
      q.setAccessControl(true);
      q.setSpecialProperty("SQL_LoadAll", new Value(true));
      q.setDocumentType("Customer");

      // Filters apply only when all three are chosen. If any is missing, none apply and every
      // customer the query returns is exported.
      if ((category != null) && (reference != null) && (contactType != null))
      {
        q.addQueryExpression(new QueryExpression("Category", (byte) 0, new Value(category)));
        q.addQueryExpression(new QueryExpression("Reference", (byte) 0, new Value(reference)));
        q.addQueryExpression(new QueryExpression("ContactType", (byte) 0, new Value(contactType)));
      }
      CustomerExport customerExport = null;
      CollectionDocument customers = application.performQuery(q);

      // The export file is created only when there is at least one customer, so an empty result
      // leaves no file.
      if (customers != null && customers.getDocumentCount() > 0)
      {
        customerExport = new CustomerExport(application);

        for (int i = 0; i < customers.getDocumentCount(); i++)
        {
          Document customer = customers.getDocument(i);
          // The header is built from the first customer's fields and that customer's first
          // contact.
          if (i == 0) {
            customerExport.writeFileHeader(customer);
          }
          customerExport.writeFileData(customer);
        }
      }

      // Nothing was exported, so there is no file to download.
      if (customerExport == null)
        return;

      String printName = customerExport.filename;
      String userName = customerExport.userName;

      // Possibility to download the csv-File.
      application.getDownloadableDirectories("./charts", "$charts", true);
      String path = FileServlet.getChartDownloadPath(( WebBasedApplication )application, printName);
      String link = " <a href=\"" + path + "\" target=\"_new\">" + application.getCaption("Download File") + "</a>";

      // The result is shown in a new view that holds only the download link.
      View temp = application.getViewManager().createView();
      // First row: link.
      ViewComponent component = temp.createViewComponent( (byte) 14, "printable", 0, 0, 1, 1 );
      ((HtmlComponent) component).setRawHTML(link);
      application.showView(temp);
    }
  }


}
