/*
 * Holds static helpers for receipts. insertBreakfast keeps a receipt and a hotel-breakfast Food
 * entry of its travel linked both ways: when BreakfastHotel is set it reuses the linked meal,
 * adopts an unassigned matching meal, or creates one, and when it is cleared it unlinks the meal.
 * costChanged copies the chosen cost's value-added tax to the receipt, may build the description
 * from the cost's key and the tax caption, and always ends with Cost.loadAccounts.
 */
package de.norvovex.pmkernel.util;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.link.Links;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.locale.Phrase;

import de.norvovex.project.Cost;
import de.norvovex.projectile.Projectile;

/**
 * Utils for receipts and breakfasts
 */
public class ReceiptUtils {

  public static void insertBreakfast( Document receipt ) 
    throws DatastoreException, ApplicationException, AccessException {
    
    Application application = receipt.getApplication();
    
    // The travel is loaded only when the receipt links one; a failed load is logged and leaves
    // travel null, and with no travel the method changes nothing.
    Document travel = null;  
    if ( receipt.getValue( "Travel" ).documentLinkValue() != null ) {
      try {
        travel = application.load( receipt.getValue( "Travel" ).documentLinkValue() );
      } catch ( DatastoreException ex ) {
        application.log( ex );
      }
    }
    
    if ( receipt != null && travel != null && receipt.hasValue( "BreakfastHotel" ) 
      && receipt.hasValue( "MealBreakfastHotel" ) ) {
      
      if ( receipt.booleanValue( "BreakfastHotel" ) ) {
        
        Document mealBreakfastHotel = null;
        if ( receipt.getValue( "MealBreakfastHotel" ) != null && !receipt.getValue( 
          "MealBreakfastHotel" ).isNull() ) {
          
          // An existing link wins; for that meal only the date is synced below.
          mealBreakfastHotel = receipt.followLink( "MealBreakfastHotel", false );
          
        } else {
          
          // Looks for a Food of the same travel and date with FoodCost "BreakfastHotel" whose
          // Receipt holds the same value that 635 writes when unlinking; access control is off, so
          // entries the current user cannot see are found too.
          Query query = new Query();
          query.setAccessControl( false );
          query.setDocumentType( "Food" );
          query.add( Query.exp( "Travel", "=", new Value( travel.createDocumentLink() ) ) );
          query.add( Query.exp( "Date", "=", receipt.getValue( "Date" ) ) );
          query.add( Query.exp( "FoodCost", "=", 
            new Value( "BreakfastHotel" ) ) );
          query.add( Query.exp( "Receipt", "=", new Value( (byte) 8 ) ) );
          CollectionDocument meals = application.performQuery( query );
          // no meal found -> create new food
          if ( meals.getDocumentCount() == 0 ) {
            // The new meal's Amount copies the receipt's AmountTotal, e.g. 12.50 gives 12.50. The
            // meal is saved before its link is stored on the receipt, and since mealBreakfastHotel
            // stays null here, the date sync below is skipped.
            Document meal = application.create( "Food" );
            meal.setValue( "Travel", travel.createDocumentLink() );
            meal.setValue( "FoodCost", new Value( "BreakfastHotel" ) );
            meal.setValue( "Receipt", receipt.createDocumentLink() );
            meal.setValue( "Date", receipt.getValue( "Date" ) );
            double amount = receipt.doubleValue( "AmountTotal" );
            meal.setValue( "Amount", amount );
            meal.save( true );
            receipt.setValue( "MealBreakfastHotel", meal.createDocumentLink() );
          } else {
            // Several matches take the first one. The receipt is changed but not saved here.
            mealBreakfastHotel = meals.get( 0 );
            mealBreakfastHotel.setValue( "Receipt", receipt.createDocumentLink() );
            mealBreakfastHotel.save( true );
            receipt.setValue( "MealBreakfastHotel", mealBreakfastHotel.createDocumentLink() );
          }
        }
        if ( mealBreakfastHotel != null ) {
          // Saves the meal only when its date differs from the receipt's date.
          if ( !mealBreakfastHotel.getValue( "Date" ).equals( receipt.getValue( "Date" ) ) ) {
            mealBreakfastHotel.setValue( "Date", receipt.getValue( "Date" ) );
            mealBreakfastHotel.save( true );
          }
        }
      } else if ( receipt.getValue( "MealBreakfastHotel" ) != null && 
        !receipt.getValue( "MealBreakfastHotel" ).isNull() ) {
        // Unchecking resets both links and warns that the meal still exists; the meal is saved but
        // not deleted.
        Document mealBreakfastHotel = receipt.followLink( "MealBreakfastHotel", false );
        String mealCaption = mealBreakfastHotel.getCaption();
        mealBreakfastHotel.setValue( "Receipt", new Value( (byte) 8 ) );
        receipt.setValue( "MealBreakfastHotel", new Value( (byte) 8 ) );
        receipt.markWarning( Phrase.stillExists( mealCaption ) );
        mealBreakfastHotel.save( true );
      }
    }
  }

    
  /**
   * <p> Is fired when cost is changed so it can contain information
   * in the description field
   * </p>
   * @param receipt The receipt
   * @param application The application
   * @param view The view in which it is fired
   */
  public static void costChanged( Document receipt, Application application, View view ) {
    
    // changeTaxOnSaveReceipt is never changed, so the tax copy at 715 always runs.
    boolean fillReceiptDescription = true;
    boolean changeTaxOnSaveReceipt = true;
    Projectile projectile =
      ( Projectile ) application.getComponentOfType( 
        Projectile.class );
    boolean isRealtechVersion = 
      projectile.getSettings().getIsRealtechVersion();
    // the description comes from a collection, so it is not filled from the cost
    if ( receipt.getProperty( "Description", "Collection" ) != null ) {
      fillReceiptDescription = false;
      // clear the description for such a receipt, because it can change
      if ( receipt.hasValue( "IsEnmoreReceipt" ) ) {
        receipt.setValue( "Description", "" );
      }
    }
    // An explicit FillReceiptDescription property overrides both the default and the collection
    // rule.
    if ( receipt.getProperty( "Description", "FillReceiptDescription" ) != null ) {
      fillReceiptDescription = receipt.getProperty( "Description", "FillReceiptDescription" ).booleanValue();
    }
    if ( receipt.hasValue( "Cost" ) && !receipt.getValue( "Cost" ).isNull() ) {
      DocumentLink costLink = receipt.documentLinkValue( "Cost" );
      Document costDoc = null;
      try {
        // Access control is turned off on the link so the cost loads whatever the user's rights;
        // an AccessException leaves costDoc null and goes straight to loadAccounts.
        costLink.setAccessControl( false );
        costDoc = application.getDocument( costLink );
      } catch ( AccessException ex ) {
        // ignored, the cost document stays unset
      } catch ( DatastoreException ex ) {
        application.log( ex );
      }
      if ( costDoc != null ) {
        // The description is the cost's first key, plus a space and the tax caption unless the
        // Realtech setting is on; e.g. key "4711" and tax caption "19%" give "4711 19%".
        String desc = "";
        if ( !costDoc.getValue( "ParentCost" ).isNull() ) {
          if ( costLink != null ) {
            try {  
              desc = desc + Links.getFirstKey( application, costLink );
            } catch ( DataNotFoundException ex ) {
                application.log( ex );
            }
          }
          if ( !costDoc.getValue( "ValueAddedTax" ).isNull() ) {
            Value tax = costDoc.getValue( "ValueAddedTax" );
            receipt.setValue( "ValueAddedTax", tax );
            if ( !isRealtechVersion ) {
              desc = desc + ( " " ) + application.getCaption( tax.documentLinkValue(), false );
            }
          }
          if ( fillReceiptDescription ) {
            receipt.setValue( "Description", desc );
          }  
          // The view is optional; without one, the receipt is updated but nothing is redisplayed.
          if ( view != null ) {
            view.redisplay();
          }
        } else {
          // Cost has no ParentCost
          if ( costLink != null ) {
            try {
              desc = desc + Links.getFirstKey( application, costLink );
            } catch ( DataNotFoundException ex ) {
                application.log( ex );
            }
          }
          if ( changeTaxOnSaveReceipt ) {
            if ( !costDoc.getValue( "ValueAddedTax" ).isNull() ) {
              Value tax = costDoc.getValue( "ValueAddedTax" );
              receipt.setValue( "ValueAddedTax", tax );
              if ( !isRealtechVersion ) {
                desc = desc + ( " " ) + application.getCaption( tax.documentLinkValue(), false );
              }
            }
          }  
          if ( fillReceiptDescription ) {
            receipt.setValue( "Description", desc );
          }  
          if ( view != null ) {
            view.redisplay();
          }
        }
      }
    }
    // Accounts are loaded in every case, including when no cost is set or the cost failed to load.
    Cost.loadAccounts( receipt, view );
  }

}
