/*
 * Wraps an item sheet document and reads its prices and amounts. The external price is Number
 * times the SellingPrice stored on the sheet. The internal price is Number times the purchase
 * price that Item.getItemPrice chooses for the sheet's Item on the sheet's Date, or on the current
 * local time when Date is empty. getCost resolves the Cost link and passes lookup failures to the
 * application's exception handling.
 */
package de.norvovex.project;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.DateTime;

public class ItemSheet extends DirectProjectDependant {
  
  public ItemSheet( Document bobData ) {
    super( bobData );
  }


  public double getSellingPrice() {
    return bobData.doubleValue( "SellingPrice" );
  }

  
  public double getAmountTotal() {
    return bobData.doubleValue( "AmountTotal" );
  }
  
  
  public boolean isCashUp() {
    boolean cashUp = false;
    
    // A missing CashUp value counts as false.
    Value cashUpSet = bobData.getValue( "CashUp" );
    if( cashUpSet != null )
      cashUp = cashUpSet.booleanValue();
    
    return cashUp;
  }
  
  
  /**
   * Get the cost linked to this sheet, or null when none assigned
   */
  public Document getCost() {
    // Returns null both when Cost is empty and when resolving the link fails.
    if( bobData.getValue( "Cost" ).isNull() )
      return null;
    
    DocumentLink documentLink = bobData.documentLinkValue( "Cost" );
    Document document = null;
    Application application = bobData.getApplication();
    
    try {
      document = application.getDocument(documentLink );
    } catch(AccessException ex) {
      application.handleException(ex);
    } catch(DataNotFoundException ex) {
      application.handleException(ex);
    }
    return document;
  }
  
  
  
  /**
   * Example: Number 3 with a purchase price of 12.5 gives 37.5. An item without a Prices field
   * yields a purchase price of 0 and so a result of 0.
   */
  public double getPriceInternal() throws AccessException , DatastoreException {
        Document item = null;
        Application application = bobData.getApplication();

        item = application.getDocument( bobData.documentLinkValue( "Item" ) );

        DateTime date = application.getLocalTime().now();
        if( !bobData.getValue( "Date" ).isNull() )
            date = bobData.dateValue("Date");
        
        Item.ItemPriceUtil ipu = Item.getItemPrice( item , date );

        return bobData.doubleValue("Number") * ipu.getPurchasePrice();
    }
    
    public double getPriceExternal() {
        return bobData.doubleValue("Number") * bobData.doubleValue("SellingPrice");
    }
    
 
}
