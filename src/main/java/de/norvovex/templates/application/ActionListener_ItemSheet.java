/*
 * Handles document events for item sheets: defaults on creation, cost and currency recalculation
 * on field changes, rights creation before saving, cleanup after delete, and validation.
 * Validation first fills an empty or zero selling price from a project budget or the item's price
 * list. It then computes AmountTotal, rejects total changes on invoiced sheets, applies the
 * employee's tracking date restriction and runs an optional budget check. All checks add to one
 * DocumentValidity, which is set on the document whenever something failed.
 */
package de.norvovex.templates.application;

import com.infodesire.v20.BSM;
import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.application.MoneyExchange;
import com.infodesire.v20.application.NoExchangeRateException;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentImpl;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DocumentValidator;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.util.DateTime;

import de.norvovex.modules.multiCurrency.Context;
import de.norvovex.modules.multiCurrency.MultiCurrency;
import de.norvovex.modules.multiCurrency2.MultiCurrencyUtils;
import de.norvovex.modules.warehouseManagement.WarehouseManagementUtils;
import de.norvovex.money.Currency;
import de.norvovex.project.Item;
import de.norvovex.project.ItemSheet;
import de.norvovex.projectile.Projectile;

import java.awt.event.ActionEvent;

public class ActionListener_ItemSheet implements ExtendedActionListener {


    @Override
    public void actionPerformed( ActionEvent e ) throws Exception {

        // The event source is expected to be the item sheet document; another source fails this
        // cast.
        Document document = (Document) e.getSource();

        if ( e.getActionCommand().equals( "AfterCreate" ) ) {

            Application application = document.getApplication();
            Projectile projectile = (Projectile) application
                    .getComponentOfType( Projectile.class );
            Document user = projectile.getUser();
            if ( user != null ) {
                // The current user becomes the employee of the new sheet; without a user, the
                // field keeps its default.
                document.setValue( "Employee", new DocumentLink( user ) );
            }

            DateTime today = application.now();
            // Date holds the current moment with value type 5, while ReceiptDate below takes the
            // same moment with type 4.
            document.setValue( "Date", new Value( today, (byte) 5 ) );

            MultiCurrency multiCurrency = MultiCurrency.getInstance( document.getApplication() );
            // When multi-currency is inactive, both price fields start at zero, which valid later
            // treats as not yet priced.
            if ( !multiCurrency.getActive() ) {
                document.set( "SellingPrice", new Value( 0 ) );
                if ( document.has( "NetSellingAmount" ) ) {
                    document.set( "NetSellingAmount", new Value( 0 ) );
                }
            }

            // The remaining defaults are only written where hasValue holds for the field.
            if ( document.hasValue( "CashUp" ) ) {
                document.setValue( "CashUp", new Value( false ) );
            }
            if ( document.hasValue( "ReceiptDate" ) ) {
                document.setValue( "ReceiptDate", new Value( today, (byte) 4 ) );
            }
            if ( document.hasValue( "Status" ) ) {
                document.setValue( "Status", new Value( "Not Included" ) );
            }

        }
        else if ( e.getActionCommand().equals( "OnChange_Item" ) ) {

            // Cost is copied only from a linked item with a non-null Cost; otherwise the sheet
            // keeps its current Cost.
            if ( !document.getValue( "Item" ).isNull() ) {
                Document itemDoc = document.followLink( "Item", false );
                if ( itemDoc != null
                        && itemDoc.hasValue( "Cost" )
                        && !itemDoc.getValue( "Cost" ).isNull() ) {
                    document.setValue( "Cost", itemDoc.getValue( "Cost" ) );
                }
            }

        }
        else if ( e.getActionCommand().equals( "OnChange_Project" ) ) {
            // The local currency follows the linked project, and then both currency modules
            // recompute the amounts.
            if ( document.has( "LocalCurrency" ) ) {
                document.setValue( "LocalCurrency", MultiCurrency.getLocalCurrency(
                    document.getApplication(), document.documentLinkValue( "Project" ) ) );
            }
            MultiCurrency multiCurrency = MultiCurrency.getInstance( document.getApplication() );
            multiCurrency.recalculate( document );
            MultiCurrencyUtils.recalculate( document );
        }
        else if ( e.getActionCommand().equals( "OnChange_NetSellingAmount" ) ) {
            // Changes to net amount, currency, date or number each rerun the multi-currency
            // recalculation, so converted amounts stay in step with the edit.
            MultiCurrency multiCurrency = MultiCurrency.getInstance( document.getApplication() );
            multiCurrency.recalculate( document );
        }
        else if ( e.getActionCommand().equals( "OnChange_SellingCurrency" ) ) {
            MultiCurrency multiCurrency = MultiCurrency.getInstance( document.getApplication() );
            multiCurrency.recalculate( document );
        }
        else if ( e.getActionCommand().equals( "OnChange_Date" ) ) {
            MultiCurrency multiCurrency = MultiCurrency.getInstance( document.getApplication() );
            multiCurrency.recalculate( document );
        }
        else if ( e.getActionCommand().equals( "OnChange_Number" ) ) {
            MultiCurrency multiCurrency = MultiCurrency.getInstance( document.getApplication() );
            multiCurrency.recalculate( document );
        }
        else if ( e.getActionCommand().equals( "ValidityChecking" ) ) {

            this.valid( document );

        }
        else if ( e.getActionCommand().equals( "AcceptChange" ) ) {

            this.acceptChange( document );

        }
        else if ( e.getActionCommand().equals( "BeforeInsert" )
                || e.getActionCommand().equals( "BeforeUpdate" ) ) {

            Application application = document.getApplication();
            // Rights are only created once a project is linked; a missing record is ignored and
            // other datastore errors are logged, so saving continues.
            if ( document.getValue( "Project" ).documentLinkValue() != null ) {
                try {
                    ItemSheet is = new ItemSheet( document );
                    is.createRights( false );
                }
                catch ( DataNotFoundException e1 ) {
                }
                catch ( DatastoreException e2 ) {
                    application.log( e2 );
                }
            }

        }
        else if ( e.getActionCommand().equals( "AfterInsert" ) ) {
        }
        else if ( e.getActionCommand().equals( "AfterDelete" ) ) {
            // After deletion, references held by warehouse management are removed through
            // WarehouseManagementUtils.
            WarehouseManagementUtils.removeReferenceOnDelete( document );
        }

    }


    /**
     * Order matters: the selling price is filled in before the generic validator runs and before
     * AmountTotal is computed, so both see a price taken from a budget or the price list.
     */
    protected boolean valid( Document document ) {

        Application application = document.getApplication();
        Projectile projectile = (Projectile) application.getComponentOfType( Projectile.class );
        DocumentValidator validator = new DocumentValidator();

        double sellingPrice = 0.0;
        boolean initializeSellingPrice = false;
        // The price is initialized when NetSellingAmount exists but is empty, or when
        // multi-currency is inactive and SellingPrice is 0. Without that field, the same test
        // applies to SellingPrice itself.
        if ( document.has( "NetSellingAmount" ) ) {
            initializeSellingPrice = document.get( "NetSellingAmount" ).isNull()
                || ( !MultiCurrency.getInstance( document.getApplication() ).getActive()
                    && document.doubleValue( "SellingPrice" ) == 0.0 );
        }
        else {
            initializeSellingPrice = document.get( "SellingPrice" ).isNull();
            MultiCurrency multiCurrency = MultiCurrency.getInstance( document.getApplication() );
            if ( !multiCurrency.getActive() ) {
                initializeSellingPrice =
                    initializeSellingPrice || document.doubleValue( "SellingPrice" ) == 0.0;
            }
        }
        DocumentLink link = document.documentLinkValue( "Item" );
        Document item = null;
        if ( link != null ) {
            try {
                // A failure to load the linked item is reported through BSM.fatal and leaves item
                // null, so no price is filled in.
                item = application.load( link );
            }
            catch ( Exception ex ) {
                BSM.fatal( ex, "Cannot load item" );
            }
        }
        Value mySellingPrice = document.get( "SellingPrice" );
        if ( initializeSellingPrice ) {
            if ( item != null ) {
                // mySellingPrice is the document's own SellingPrice value, and the helper updates
                // it in place, so the calculation below uses the new price.
                sellingPrice = this
                        .initializeSellingPrice( document, item, projectile, mySellingPrice );
            }
        }

        // The generic validator runs after any price initialization, so it checks the filled-in
        // SellingPrice.
        DocumentValidity validity = validator.validate( document );

        double number = document.doubleValue( "Number" );
        double number2 = 1.0;
        double number3 = 1.0;
        double amountNetto = 0.0;

        // Number2 and Number3 act as a factor of 1 unless they are visible and non-null.
        if ( document.isVisible( document.getIndex( "Number2" ), false, false )
                && !document.getValue( "Number2" ).isNull() ) {
            number2 = document.doubleValue( "Number2" );
        }
        if ( document.isVisible( document.getIndex( "Number3" ), false, false )
                && !document.getValue( "Number3" ).isNull() ) {
            number3 = document.doubleValue( "Number3" );
        }

        amountNetto = mySellingPrice.doubleValue();
        // For example, price 12.5, Number 4, a hidden Number2 and Number3 of 2 give 12.5 × 4 × 1 ×
        // 2 = 100.
        sellingPrice = amountNetto * number * number2 * number3;

        Value v = new Value( sellingPrice );
        v.round( 6 );

        // The total, rounded to six decimals, is written into the existing AmountTotal value
        // object rather than through setValue.
        document.getValue( "AmountTotal" ).setValue( v.doubleValue() );

        // Invoiced item sheets may not be altered
        if ( document.getState() != 0 ) {

            // For states other than 0, a copy reloaded from the datastore provides the stored
            // AmountTotal to compare against.
            Document original = new DocumentImpl( document );
            try {
                original.cloneFrom( document, true, false );
                original.reload();
            }
            catch ( DatastoreException ex ) {
                application.handleException( ex );
            }

            // Both totals are rounded to two decimals first, so 100.004 and 100.001 both become
            // 100.00 and count as unchanged.
            Value originalAmountTotal = new Value( original.doubleValue( "AmountTotal" ) );
            originalAmountTotal.round( 2 );
            Value amountTotal = new Value( document.doubleValue( "AmountTotal" ) );
            amountTotal.round( 2 );

            if ( !amountTotal.compareTo( (byte) 0, originalAmountTotal ) ) {

                boolean isBilled = false;
                // A changed total is only rejected when CashUp is true; an empty CashUp counts as
                // not invoiced.
                if ( document.getValue( "CashUp" ) != null && !document.getValue( "CashUp" ).isNull() ) {
                    isBilled = document.booleanValue( "CashUp" );
                }
                if ( isBilled ) {
                    String message =
                        application.getCaption( "Error",
                            "This item sheet has already been invoiced and may not be altered" );
                    // When a validity already exists, the document's validity is folded into it
                    // before AmountTotal is marked with level 2.
                    if ( validity == null ) {
                        validity = new DocumentValidity( document, (byte) 2, null );
                    }
                    else {
                        validity.add( document.getValidity() );
                    }

                    validity.invalidateField( "AmountTotal", (byte) 2, message );
                }
            }
        }

        // Check for date restriction
        if ( projectile.getSettings().getItemSheetDateRestriction() != 0 ) {
            // An employee lookup that hits a datastore error is logged; in both failure cases,
            // employee stays null and the restriction is skipped.
            Document employee = null;
            try {
                if ( !document.getValue( "Employee" ).isNull() ) {
                    employee = document.followLink( "Employee", false );
                }
            }
            catch ( DatastoreException ex ) {
                application.log( ex );
            }
            catch ( AccessException ex ) {
                // if employee cannot be retrieved,
                // we avoid date restriction
            }
            if ( employee != null ) {

                DateTime restriction = null;
                if ( !employee.getValue( "TrackingRestriction" ).isNull()
                        && !document.getValue( "Date" ).isNull() ) {
                    restriction = employee.dateValue( "TrackingRestriction" );
                    DateTime date = document.dateTimeValue( "Date" );

                    // A sheet dated before the employee's TrackingRestriction date is flagged on
                    // Date. A setting of 1 gives level 1, and any other nonzero setting gives
                    // level 2.
                    if ( date.compare( restriction ) < 0 ) {
                        byte type = 2;
                        if ( projectile.getSettings().getItemSheetDateRestriction() == 1 ) {
                            type = 1;
                        }
                        String message =
                            "Item sheet date must not occur before restriction date of employee";
                        if ( validity == null ) {
                            validity = new DocumentValidity( document, type, null );
                        }
                        else {
                            validity.add( document.getValidity() );
                        }
                        validity.invalidateField( "Date", type, message );
                    }
                }
            }
        }

        // Do the budget checking
        validity = this.checkBudget( document, validity );

        this.acceptChange( document );

        // After the budget check, the document's own validity is merged in; the result becomes the
        // document's validity only when non-null, and false is then returned.
        if ( validity == null ) {
            validity = document.getValidity();
        }
        else {
            validity.add( document.getValidity() );
        }

        if ( validity != null ) {

            document.setValidity( validity );

            return false;

        }
        else {
            return true;
        }

    }


    /**
     * With project item prices enabled and a project linked, exactly one Budget row for this
     * project and item supplies its SellingPrice. No row or several rows fall back to the item's
     * price for the sheet Date, or for now when Date is empty. Several rows also show a warning
     * when a GUI is present.
     */
    private double initializeSellingPrice( Document document, Document item, Projectile projectile,
        Value mySellingPrice ) {
        Application application = document.getApplication();
        double sellingPrice = 0.0;
        boolean useProjectItemPrice = projectile.getSettings().useProjectItemPrice();
        DateTime date = null;
        if ( item != null ) {
            if ( useProjectItemPrice ) {
                if ( !document.getValue( "Project" ).isNull() ) {
                    ItemSheet itemSheet = new ItemSheet( document );
                    Document project = itemSheet.getProject().getDocument();
                    // Matches Budget rows whose Project and Item links equal this sheet's project
                    // and item.
                    Query query = Query.create( false, "Budget" );
                    query.add( Query.exp( "Project", "=", new Value( project
                            .createDocumentLink() ) ) );
                    query.add( Query.exp( "Item", "=", new Value( item.createDocumentLink() ) ) );
                    CollectionDocument budgets = application.perform( query );

                    if ( budgets.getDocumentCount() == 0 ) {
                        useProjectItemPrice = false;
                    }
                    else if ( budgets.getDocumentCount() > 1 ) {
                        if ( application.hasGui() ) {
                            LocalizedString message =
                                new LocalizedString( "Warning",
                                    "There are several project item prices, therefore item standard price is used" );
                            application.getCurrentView().showWarning( message );
                        }
                        useProjectItemPrice = false;
                    }
                    else {
                        Document budget = budgets.getDocument( 0 );
                        sellingPrice = budget.doubleValue( "SellingPrice" );
                    }
                }
            }

            // When the project price is used, date stays at the current local time and is also the
            // date for the currency conversion below.
            date = application.getLocalTime().now();
            if ( !useProjectItemPrice ) {
                if ( !document.getValue( "Date" ).isNull() ) {
                    date = document.dateValue( "Date" );
                }
                Item.ItemPriceUtil ipu = Item.getItemPrice( item, date );
                sellingPrice = ipu.getSellingPrice();
            }

            // A price of 0, including a budget whose SellingPrice is 0, writes nothing and leaves
            // the document untouched.
            if ( sellingPrice != 0.0 ) {
                document.setValue( "SellingPrice", new Value( sellingPrice ) );
                if ( document.has( "NetSellingAmount" ) ) {
                    Context context = new Context( document.getTemplate(), projectile );
                    Currency sourceCurrency = context.getInternalCurrency( document );
                    Currency targetCurrency = context.getForeignCurrency( document );
                    MoneyExchange moneyExchange = projectile.getMoneyExchange();
                    try {
                        // Converts from the internal into the sheet's foreign currency at date.
                        // Without an exchange rate, NetSellingAmount is marked with level 2 and
                        // the exception's message, while SellingPrice keeps the new value.
                        double netSellingAmount =
                            moneyExchange.convert( sellingPrice, sourceCurrency.getPrintConstant(),
                                targetCurrency.getPrintConstant(), date );
                        document.setValue( "NetSellingAmount", netSellingAmount );
                    }
                    catch ( NoExchangeRateException e ) {
                        document.getValidity( true ).invalidateField( "NetSellingAmount",
                            (byte) 2, e.getMessage() );
                    }
                }
                // Updates the caller's value object, so valid computes AmountTotal from the new
                // price.
                mySellingPrice.setValue( sellingPrice );
            }
        }
        return sellingPrice;

    }


    /**
     * Returns true and leaves the document as it is, since the local validity is null.
     */
    protected boolean acceptChange( Document document ) {
        DocumentValidity validity = null;
        if ( validity != null ) {
            document.setValidity( validity );
            return false;
        }
        else {
            return true;
        }
    }


    /**
     * Perform the budget checking if the checkBudget flag is set to true.
     * 
     * @param document The itemsheet to validate
     * @param validity The current validity
     * 
     * @return The updated validity
     */
    private DocumentValidity checkBudget( Document document, DocumentValidity validity ) {
        // The CheckBudget flag is read as a property of the Item field; a null or false flag skips
        // the check and returns the validity unchanged.
        Value checkBudget = document.getProperty( "Item", "CheckBudget" );

        if ( checkBudget != null && checkBudget.booleanValue() ) {
            Application application = document.getApplication();

            if ( !document.getValue( "Item" ).isNull() ) {
                Value itemLink = document.getValue( "Item" );

                /* Query for the budgets for this project and item: */
                Query query = new Query();
                query.setAccessControl( false );
                query.setDocumentType( "Budget" );
                query.add( Query.exp( "Item", "=", itemLink ) );
                query.add( Query.exp( "Project", "=", document.getValue( "Project" ) ) );
                // Budgets are fetched with access control off, so every budget of this project and
                // item counts.
                CollectionDocument budgets = application.performQuery( query );

                // No matching budget at all flags Item with level 1.
                if ( budgets.getDocumentCount() < 1 ) {
                    String message =
                        application.getCaption( "Error",
                            "There are no budgets covering this type of item" );
                    if ( validity == null ) {
                        validity = new DocumentValidity( document, (byte) 1, null );
                    }
                    else {
                        validity.add( document.getValidity() );
                    }
                    validity.invalidateField( "Item", (byte) 1, message );
                }
                else {

                    /* Read the number of items used in the itemsheet: */
                    double numberItem = document.doubleValue( "Number" );

                    /* Read the number of items in all budgets for this project/item: */
                    double numberBudget = 0;
                    for ( int i = 0; i < budgets.getDocumentCount(); i++ ) {
                        Document budget = budgets.getDocument( i );
                        // Amounts of all matching budgets are summed. With budgets of 5 and 3, a
                        // Number of 8 passes while 9 is flagged on Item.
                        numberBudget += budget.doubleValue( "Amount" );
                    }

                    /* Check the numbers: */
                    if ( numberItem > numberBudget ) {
                        String message =
                            application.getCaption( "Error",
                                "There are not enough budgets covering this type of item" );
                        if ( validity == null ) {
                            validity = new DocumentValidity( document, (byte) 1, null );
                        }
                        else {
                            validity.add( document.getValidity() );
                        }
                        validity.invalidateField( "Item", (byte) 1, message );
                    }
                }
            }
        }
        // Returns the given validity, or a new one created here when this check found the first
        // failure.
        return validity;
    }

}
