/*
 * Static helpers for item documents. checkDate finds out whether another Price of the same item
 * already starts on the same date. getItemPrice chooses the purchase and selling price that apply
 * on a given date and returns them in an ItemPriceUtil, which reads Item and Price documents the
 * same way. getDescription and getName return an item's text in the language of the project
 * reached from a related document. useItemDescription is a scripting entry point: it resolves an
 * item through a budget or a line's Source and returns the item's description as the result value
 * for the transaction.
 */
package de.norvovex.project;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.cache.Lifetime;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Sorting;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.scripting.bsh.ContextParameters;
import com.infodesire.v20.util.DateTime;

public class Item {
    
    /**
     * The wrapped document; none of the static helpers in this class read it.
     */
    protected Document item;
    
    public Item( Document item ) {
        this.item = item;
    }
    
    
    
    /**
     * Returns false only when the document has a PriceStart and a query, run with access control
     * off, finds a Price for the same Item with that same PriceStart. A null document or an empty
     * PriceStart counts as OK.
     */
    public static boolean checkDate( Document document ) {
        boolean dateOK = true;
        
        if( document == null )
            return dateOK;
        
        Application application = document.getApplication();
        if( !document.getValue("PriceStart").isNull() ) {
            Query query = new Query();
            query.setAccessControl( false );
            query.setDocumentType("Price");
            query.add( Query.exp( "Item" , "=" , document.getValue("Item") ) );
            // For a document whose state is not 0, Price documents with its own Price value are
            // left out, so the document does not clash with itself. At state 0 every match counts.
            if( document.getState() != 0 )
                query.add( Query.exp( "Price" , "!=" , document.getValue("Price") ) );
            query.add( Query.exp( "PriceStart" , "=" , document.getValue("PriceStart") ) );
            CollectionDocument result = application.performQuery( query );
            if( result.getDocumentCount() > 0 ) {
                dateOK = false;
            }
        }
        
        return dateOK;
    }
    
    
    
    
    /**
     * Holds the prices read from either an Item (PurchasePrice, SellingPrice, with no validity
     * date) or a Price (PurchasePrice, SellingPrice1, with the date from PriceStart). The
     * no-argument constructor gives zero prices and a null source and date.
     */
    public static class ItemPriceUtil {
        
        protected Document source;
        protected double purchasePrice;
        protected double sellingPrice;
        protected DateTime validDate;

        
        public ItemPriceUtil() {
            source = null;
            validDate = null;
            purchasePrice = 0;
            sellingPrice = 0;
        }
        
        public ItemPriceUtil( Document document ) {
            source = document;
            // For a document that is neither an Item nor a Price, only source is set, so both
            // prices stay 0 and validDate stays null.
            if( document.getType().equals("Item") ) {
                validDate = null;
                purchasePrice = document.doubleValue("PurchasePrice");
                sellingPrice = document.doubleValue("SellingPrice");
            } else {
                if( document.getType().equals("Price") ) {
                    validDate = document.dateValue( "PriceStart" );
                    purchasePrice = document.doubleValue("PurchasePrice");
                    sellingPrice = document.doubleValue("SellingPrice1");
                }
            }
        }

        public DateTime getValidDate() {
            return validDate;
        }

        public void setValidDate(DateTime validDate) {
            this.validDate = validDate;
        }

        public Document getSource() {
            return source;
        }

        public double getPurchasePrice() {
            return purchasePrice;
        }

        public double getSellingPrice() {
            return sellingPrice;
        }
    }
    
    /**
     * the price valid for the specified date. Will be the item itself if no price is valid, or one of the alternative prices
     * @param item
     * @param date
     * @return 
     */
    public static ItemPriceUtil getItemPrice( Document item , DateTime date ) {
        
        // This all-zero default is returned for a null item or for an item without a Prices field.
        ItemPriceUtil result = new ItemPriceUtil();
        if( item == null || !item.hasValue("Prices") )
            return result;
        
        Application application = item.getApplication();
        ValueList prices = item.collectionValue("Prices");
        // An item with an empty Prices collection is priced from its own fields.
        if(prices.size() < 1) {
            result = new ItemPriceUtil(item);
        } else {

            // Finds the Price documents linked to this item that start on or before the date. Only
            // the first document in the query's sorting is used, so that sorting decides which of
            // several started prices wins.
            Query query = new Query();
            query.setAccessControl( false );
            query.setDocumentType( "Price" );
            query.add( "Item" , "=" , new Value( item.createDocumentLink()) );
            // Example: prices starting on day 1 and day 60, with date on day 45; only the day-1
            // price qualifies.
            query.add( Query.exp( "PriceStart" , "<=" , new Value( date ) ) );
            Sorting sorting = new Sorting(application);
            sorting.sort( "PriceStart" , false );
            query.setSorting( sorting );
            CollectionDocument pricesFound = application.performQuery( query );

            // If no price has started by the date, the item's own prices apply.
            if(pricesFound.getDocumentCount() < 1) {
                result = new ItemPriceUtil(item);
            } else {
                Document priceDoc = pricesFound.getDocument( 0 );
                result = new ItemPriceUtil(priceDoc);
            }

        }
        
        return result;
    }
    
    
    public static String getDescription( Document item , Document source ) {
        return getDescription( item , source , "Description" );
    }
    
    public static String getName( Document item , Document source ) {
        return getDescription( item , source , "Name" );
    }
    
    /**
     * Builds the field name from the base name plus the language suffix, so "Description" with
     * "En" reads DescriptionEn. A non-null localized value wins; otherwise the base field is used.
     * If the item lacks the localized field, the result is null. If the language lookup fails,
     * lang stays "" and the base field itself is read.
     */
    private static String getDescription( Document item , Document source , String fieldName ) {
        String ret = null;
        
        if( item != null && fieldName != null ) {
            
            String lang = "";
            Application application = item.getApplication();
                    
            try {
                lang = getLanguage( source );
            } catch(DataNotFoundException e) {
                application.log(e);
            } catch(AccessException e) {
                application.log(e);
            }

            String localizedFieldName = fieldName + lang;
            
            if( item.hasValue( localizedFieldName ) ) {
                if( !item.getValue( localizedFieldName ).isNull() ) {
                    ret = item.stringValue( localizedFieldName );
                } else
                    ret = item.stringValue( fieldName );
            }
        }

        return ret;
    }
    
    
    /**
     * Each line type (OfferLine, ConfirmationLine, InvoiceLine) is replaced by its header
     * document; any other type acts as its own header. The header's Project Language decides the
     * suffix: any non-null value other than "German" gives "En", and everything else gives "".
     */
    private static String getLanguage( Document source ) throws DataNotFoundException , AccessException {
        String ret = "" ;

        Document headerDoc = source;
        if( source.getType().equals( "OfferLine" ) ) {
            headerDoc = source.followLink("Offer");
        }
        if( source.getType().equals( "ConfirmationLine" ) ) {
            headerDoc = source.followLink("Confirmation");
        }
        if( source.getType().equals( "InvoiceLine" ) ) {
            headerDoc = source.followLink("Invoice");
        }
        
        if( headerDoc.hasValue( "Project" ) && !headerDoc.getValue( "Project" ).isNull() ) {
            Document project = headerDoc.followLink("Project");

            if( project.hasValue("Language") && !project.getValue("Language").isNull() ) {

                String lang = project.stringValue("Language");
                if( !lang.equals( "German" ) )
                    ret = "En";
            }
        }

        return ret;
    }
    
    
    /**
     * When creating a job description, maybe this should be set from a budget description or item definition.
     * Do this in assistant
     * @param contextParameters
     */
    public static void useItemDescription( ContextParameters contextParameters ) {
        // The value found is returned through contextParameters instead of being written to the
        // document.
        Document document = contextParameters.getDocument();
        Application application = document.getApplication();
        Value value = null;
        Document item = null;
        Document budget = null;
        Document source;
        
        if( document.getType().equals( "Budget" ) ) {
            budget = document;
            // A budget with an empty Item supplies its own Description as the candidate.
            if( budget.hasValue("Item") && budget.getValue( "Item" ).isNull() ) {
                value = budget.getValue( "Description" );
            }
        }
        // Line documents take their Source link, which may lead to a Budget or an Item; link
        // failures are logged and leave both unset.
        if( document.getType().equals( "OrderLine" ) || document.getType().equals( "OfferLine" ) || document.getType().equals( "ConfirmationLine" ) || document.getType().equals( "InvoiceLine" ) ) {
            if( document.hasValue( "Source" ) && !document.getValue("Source").isNull() ) {
                try {
                    source = document.followLink("Source");
                    if( source.getType().equals( "Budget" ) ) {
                        budget = source;
                    } else if( source.getType().equals( "Item" ) ) {
                        item = source;
                    }
                } catch(DataNotFoundException e) {
                    application.log(e);
                } catch(AccessException e) {
                    application.log(e);
                }
            }
        }
        
        
        // A budget found either directly or through Source is followed to its Item when no item is
        // known yet. Failures are logged, and item stays null.
        if( budget != null && item == null ) {
            if( budget.getValue( "Item" ) != null ) {
                try {
                    item = budget.followLink("Item");
                } catch(DataNotFoundException e) {
                    application.log(e);
                } catch(AccessException e) {
                    application.log(e);
                }
            }
        }
        
        if( item != null ) {
            
            // The item's description, in the document's language, replaces any budget description.
            // It is wrapped even when getDescription returns null, so value is non-null from here
            // on.
            value = new Value( getDescription( item , document ) );
        }
        
        
        // The document's own Description is the last fallback.
        if( value == null && !document.getValue( "Description" ).isNull() ) {
            value = document.getValue( "Description" );
        }
        
        
        // A result is set only when a value was found; it is cached for the current transaction.
        if( value != null ) {
            contextParameters.setLifetime( Lifetime.Transaction );
            contextParameters.setResultValue( value );
        }
    }
    
}
