/*
 * Handles the life-cycle and field-change events of a credit note header document, choosing a
 * branch by the event's action command. On creation it presets the employee, the status and the
 * value added tax, which comes from the configured country and then from the project's customer.
 * On a project change it fills Rate, tax, payment terms and grouping option from the project, the
 * stored credit note and the project's offers. Before insert or update, and on a project change,
 * it rebuilds the header's rights. ValidityChecking calls valid, which totals the lines into the
 * credit amounts and checks the dates. AfterUpdate passes rights down to the lines and stamps
 * billing or cancellation dates when the status changes.
 */
package de.norvovex.templates.application;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.application.MoneyExchange;
import com.infodesire.v20.application.NoExchangeRateException;
import com.infodesire.v20.application.Server;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.QueryExpression;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DocumentValidator;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.document.Sorting;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewComponent;
import com.infodesire.v20.gui.editlist.EditListView;
import com.infodesire.v20.gui.view.ParentComponent;
import com.infodesire.v20.util.DateTime;

import de.norvovex.money.Currency;
import de.norvovex.pmkernel.InvoiceStatus;
import de.norvovex.pmkernel.OfferStatus;
import de.norvovex.project.CreditNoteHeader;
import de.norvovex.project.CreditNotesLine;
import de.norvovex.projectile.ConfigDocument;
import de.norvovex.projectile.Projectile;

import java.awt.event.ActionEvent;
import java.util.EmptyStackException;

/**
 * This Class implements ActionListener.
 */
public class ActionListener_CreditNoteHeader implements ExtendedActionListener 
{

	/** 
     * This method implements ActionListener.
     * @param e ActionEvent.
     * @exception Exception
     */
	public void actionPerformed( final ActionEvent e )
		throws Exception
	{
		// The event source is cast to Document, and every branch reads and writes this one
		// document, so an event whose source is not a Document ends in a ClassCastException here.
		Document document = (Document)e.getSource();
		Application application = document.getApplication();
		
		// Commands are matched by exact string equality in a fixed chain, so a command that
		// matches no branch falls through and changes nothing.
		if ( e.getActionCommand().equals("AfterCreate") )
		{
			// Employee is linked to the current user only when projectile.getUser() returns one;
			// with no user the field keeps whatever it held.
			Projectile projectile = (Projectile)application.getComponentOfType(Projectile.class);
			Document user = projectile.getUser();
			
	 		if ( user != null )
    		{
    			document.setValue("Employee", new DocumentLink(user));
    		}
    		
			// Every new credit note starts as NO_INVOICE, and that status matters later: valid
			// only recalculates NO_INVOICE, DELIVERY_NOTE or null statuses, and AfterUpdate stamps
			// DateBilled only when leaving NO_INVOICE.
			document.setValue( "CreditStatus", new Value( InvoiceStatus.NO_INVOICE.toString() ) );

			// Preset the value added tax of the freshly created document.
			if ( document.getValue("ValueAddedTax").isNull() )
			{
				DocumentLink tax;
				
				ConfigDocument config = projectile.getConfig();
				String country = config.getCountry();
				
				// Without a configured country no tax lookup is made, and ValueAddedTax stays null
				// unless the project's customer supplies one below; the lookup is dated
				// application.now().
				if ( country != null )
				{
					tax = projectile.getTax( country, application.now(),
							document );
										
					if ( tax != null )
					{
						document.setValue( "ValueAddedTax", tax );
					}					
				}
			}
			
			// The customer's VAT is applied after the country default and without an isNull guard,
			// so when both exist the customer's tax replaces the preset one.
			if ( document.hasValue( "Project" ) &&
				!document.getValue( "Project" ).isNull() )
			{
				Document project = null;
				DocumentLink projectLink = document.documentLinkValue( "Project" );
				// The link is read with access control switched off; if loading still fails, the
				// handled exception leaves project null and the customer step is skipped.
				projectLink.setAccessControl( false );
				
				try
				{
					project = application.getDocument( projectLink );
				}
				catch (DatastoreException ex)
				{
					application.handleException( ex );					
				}
				catch (AccessException ex)
				{
					application.handleException( ex );					
				}
				
				if ( project != null && 
					project.hasValue( "Customer" ) &&	
					!project.getValue( "Customer" ).isNull() )
				{
					Document customer = null;
					
					try
					{
						DocumentLink customerLink = project.getValue( "Customer" ).documentLinkValue();
						customerLink.setAccessControl( false );
						customer = application.getDocument( customerLink );
					}
					catch (DatastoreException ex)
					{
						application.handleException( ex );
					}			
					catch (AccessException ex)
					{
						application.handleException( ex );
					}			
					
					if ( customer != null && 
						customer.hasValue( "ValueAddedTax" ) &&
						!customer.getValue( "ValueAddedTax" ).isNull() )
					{
						Value vat = customer.getValue( "ValueAddedTax" );
						
						document.setValue( "ValueAddedTax", vat );
					}
				}
			}
		}		
		else if ( e.getActionCommand().equals("BeforeInsert") )
		{			
			// Rights are built only when a project is linked; DataNotFoundException is swallowed
			// so the insert proceeds, while other datastore errors go to handleException.
			if ( document.getValue( "Project" ).documentLinkValue() != null )
			{
				try
				{
					new CreditNoteHeader( document ).createRights( 
							false );
				}
				catch (DataNotFoundException ex)
				{
				}			
				catch (DatastoreException ex)
				{
					application.handleException(ex);
				}
			}
		}		
		else if ( e.getActionCommand().equals("BeforeUpdate") )
		{			
			// The same rights rebuild as BeforeInsert runs on every update, so the rights follow a
			// project that was changed before saving.
			if ( document.getValue( "Project" ).documentLinkValue() != null )
			{
				try
				{
					new CreditNoteHeader( document ).createRights( 
							false );
				}
				catch (DataNotFoundException ex)
				{
				}			
				catch (DatastoreException ex)
				{
					application.handleException(ex);
				}
			}
		}		
		else if ( e.getActionCommand().equals("OnChange_Project") )
		{
			Projectile projectile = (Projectile)application.getComponentOfType(Projectile.class);
			
			// When the project is cleared nothing below runs, so Rate, VAT, payment terms and
			// grouping option keep their previous values.
			if (!document.getValue( "Project" ).isNull() )
			{
				Document project = null;
				
				try
				{
					DocumentLink projectLink = document.getValue( "Project" ).documentLinkValue();
					projectLink.setAccessControl( false );
					project = application.getDocument( projectLink );
				}
				catch (DatastoreException ex)
				{
					application.handleException( ex );					
				}
				catch (AccessException ex)
				{
					application.handleException( ex );					
				}
				
				if ( project != null )
				{
					// set rate
					Currency currency = projectile.getCurrencyByLink( project.getValue( "Currency" ).documentLinkValue() );
					
					// check whether the project differs from the one stored for this credit number
					Query query = new Query();
					// The stored header with the same Credit value is looked up so that its
					// Project can be compared with the newly chosen one; only the first match,
					// getDocument(0), is used.
					query.setDocumentType( "CreditNoteHeader" );
					query.addQueryExpression (
							new QueryExpression("Credit", (byte)0, document.getValue("Credit") ) );
					CollectionDocument result = application.performQuery( query );
				
					Value newProject = document.getValue( "Project" );
					Value oldProject = null;
					
					// With no stored record, for example a credit note not yet saved, the sentinel
					// makes the comparison fail, so a fresh Rate is computed.
					if ( result.getDocumentCount() > 0 )
					{
						Document oldCredit = result.getDocument( 0 );
						oldProject = oldCredit.getValue( "Project" );
					}
					else
					{
						oldProject = new Value( "&%$\u00a7");	// Anything other than newProject
					}
							
					// Rate is refreshed only when the project differs from the stored one, so
					// reselecting the stored project brings back its stored Rate.
					if ( !oldProject.compareTo( (byte)0, newProject ) )
					{					
						if ( currency != null )
						{   
							// If no exchange rate exists, the error is logged and Rate is left
							// empty, so that no amount is converted with it.
							Value rate = new Value( Value.DOUBLE );
							String fromCurrency = projectile.getDefaultCurrency().getPrintConstant();
							String toCurrency = currency.getPrintConstant();
							
							MoneyExchange moneyExchange = projectile.getMoneyExchange();
							
							try
							{
								// Rate becomes the result of converting one unit of the default
								// currency into the project currency at the current DateTime.
								rate = new Value( moneyExchange.convert ( 1, fromCurrency, toCurrency, new DateTime() ) );
							}
							catch (NoExchangeRateException ex)
							{
								application.log( ex );
							}		
							
							document.setValue ( "Rate", rate );
						}
					}
					else
					{
						// This branch is reached only when the comparison matched a stored record,
						// which requires result to hold at least one document, so getDocument(0)
						// exists here.
						document.setValue ( "Rate", result.getDocument( 0 ).getValue( "Rate" ) );
					}

					// Preset the value added tax of the freshly filled document.
					if ( project.hasValue( "Customer" ) &&	
							!project.getValue( "Customer" ).isNull() )
						{
							Document customer = null;
							
							try
							{
								DocumentLink customerLink = project.getValue( "Customer" ).documentLinkValue();
								customerLink.setAccessControl( false );
								customer = application.getDocument( customerLink );
							}
							catch (DatastoreException ex)
							{
								application.handleException( ex );
							}			
							catch (AccessException ex)
							{
								application.handleException( ex );
							}			
							
							if ( customer != null && 
								customer.hasValue( "ValueAddedTax" ) &&
								!customer.getValue( "ValueAddedTax" ).isNull() )
							{
								Value vat = customer.getValue( "ValueAddedTax" );
								
								document.setValue( "ValueAddedTax", vat );
							}
						}
					
					// Payment terms are copied only into an empty field, so terms the user already
					// entered survive a change of project.
					if ( project.hasValue( "PaymentTerms" ) && 
							document.hasValue( "PaymentTerms" ) &&
						document.getValue( "PaymentTerms" ).isNull() &&
						!project.getValue( "PaymentTerms" ).isNull() )
					{
						document.setValue( "PaymentTerms", project.getValue("PaymentTerms") );
					}					
				}
				
				//If Offer exists, take the grouping option of the Offer.
				Sorting sorting = new Sorting();
				sorting.sort( "OfferDate", false );
					
				Query query = new Query();
				// Access control is off, so offers the current user cannot see still supply the
				// grouping option; with no matching offer GroupingOption is left unchanged.
				query.setAccessControl( false );
				query.setDocumentType( "OfferHeader" );
				query.add( Query.exp( "OfferStatus", "!=", new Value( OfferStatus.CANCELLED.toString() ) ) );
				query.add( Query.exp( "OfferStatus", "!=", new Value( OfferStatus.LOST.toString() ) ) );
				query.add( "Project", "=", document.getValue( "Project" ) );
				query.setSorting( sorting );
				CollectionDocument offers = application.performQuery (	query );
				
				if ( offers.getDocumentCount() > 0 )
				{
					Document lastOffer = offers.getDocument( 0 );
					document.setValue( "GroupingOption", lastOffer.getValue( "GroupingOption" ) );
				}
				
				// The rights are rebuilt here only when the document's state is non-zero, with the
				// same swallowing of DataNotFoundException as in BeforeInsert.
				if ( document.getState() != 0 &&
					 document.getValue( "Project" ).documentLinkValue() != null )
				{
					try
					{
						new CreditNoteHeader( document ).createRights( 
								false );
					}
					catch (DataNotFoundException ex)
					{
					}			
					catch (DatastoreException ex)
					{
						application.handleException(ex);
					}
				}
			}
		}
		else if ( e.getActionCommand().equals("BeforeDelete") )
		{
		}
		else if ( e.getActionCommand().equals("ValidityChecking") )
		{
			// The boolean from valid is discarded; its effect reaches the caller through
			// document.setValidity and the amounts it writes into the document.
			valid( document );
		}
		else if ( e.getActionCommand().equals("AcceptChange") )
		{
			acceptChange( document );
		}
		else if ( e.getActionCommand().equals("AfterInsert") ||
					e.getActionCommand().equals("AfterUpdate" ) ||
					e.getActionCommand().equals("AfterDelete"))
		{
			if ( !document.getValue("CreditStatus").isNull() && 
					!document.stringValue("CreditStatus").equals ( InvoiceStatus.BILLED.toString() ) &&
					document.stringValue("CreditStatus").equals ( InvoiceStatus.CANCELLED.toString() ) )
			{
			}
										
			if ( e.getActionCommand().equals("AfterUpdate") )
			{
				// Each line first adopts the header's rights and then rebuilds its own, so rights
				// changed on the header reach every line of the credit note.
				CreditNoteHeader invUtil = new CreditNoteHeader(document);
				CollectionDocument lines = invUtil.getLines();
				
				for ( int i=0; i < lines.getDocumentCount(); i++ )
				{
					new CreditNotesLine(lines.getDocument(i) ).adoptHeaderRights( true );
					new CreditNotesLine(lines.getDocument(i) ).createRights(       true );
				}
				
				// The copy from before the update is compared with the saved state to detect the
				// status transitions below.
				Document oldCredit = document.getDocumentBeforeUpdate();
											
				// A transition from NO_INVOICE to BILLED stamps DateBilled with the server time
				// and saves again. BILLED to CANCELLED likewise stamps DateCancelled, while a
				// direct NO_INVOICE to CANCELLED stamps neither.
				if ( document.hasValue( "DateBilled" ) &&
					oldCredit.stringValue("CreditStatus").equals ( InvoiceStatus.NO_INVOICE.toString() ) &&
					document.stringValue("CreditStatus").equals ( InvoiceStatus.BILLED.toString() ) )
				{
					document.setValue( "DateBilled", Server.getServer().now() );
					document.save( true );					
				}
										
				if ( document.hasValue( "DateCancelled" ) &&
					oldCredit.stringValue("CreditStatus").equals ( InvoiceStatus.BILLED.toString() ) &&
					document.stringValue("CreditStatus").equals ( InvoiceStatus.CANCELLED.toString() ) )
				{
					document.setValue( "DateCancelled", Server.getServer().now() );
					document.save( true );					
				}
			}
			
			if ( e.getActionCommand().equals ( "AfterDelete" ) )
			{
			}
		}
	}
	
	/**
	 * This method is responsible for checking ValidityChecking 
	 * @param document represents the actual document.
	 * @return true if the document is valid.
	 *
	 */
	protected boolean valid( final Document document )
	{		
		// Any status other than null, NO_INVOICE or DELIVERY_NOTE returns true at once, so the
		// amounts of billed or cancelled credit notes are no longer recalculated or checked.
		if ( !document.getValue( "CreditStatus" ).isNull() &&
			!document.stringValue("CreditStatus").equals ( InvoiceStatus.NO_INVOICE.toString() ) &&
			!document.stringValue("CreditStatus").equals ( InvoiceStatus.DELIVERY_NOTE.toString() ) )
		{
			return true;
		}

		Application application = document.getApplication();				
		Projectile projectile = (Projectile)application.getComponentOfType(Projectile.class);		
		
		// ------------------------------------------------
		// Sum the amountExternal value of all credit note lines. The lines are taken from the
		// view if it is the current one, otherwise from the credit note line collection.
		// ------------------------------------------------
		
		double taxAmountDouble = 0.0;
		
		// taxAmountDouble stays 0 when no VAT is linked or its document cannot be loaded, and then
		// each total equals its net amount.
		if ( !document.getValue( "ValueAddedTax" ).isNull() )
		{
			DocumentLink vatLink = document.documentLinkValue( "ValueAddedTax" );
			vatLink.setAccessControl( false );
			Document vat = null;
			
			try
			{ 
				vat = application.getDocument( vatLink );
			}
			catch (DatastoreException ex)
			{
				application.handleException(ex);
			}			
			catch (AccessException ex)
			{
				application.handleException(ex);
			}
							
			if ( vat != null )
			{
				Value taxAmount = vat.getValue( "TaxAmount" );								
				taxAmountDouble = taxAmount.doubleValue();
			}
		}
		
		// Each line amount is rounded to the default currency's precision before it is added. With
		// precision 2, lines of 10.004 and 5.006 add as 10.00 + 5.01 = 15.01.
		int currencyPrecision = projectile.getDefaultCurrency().getPrecision();
		
		double creditNoteLineSum = 0.0;
		boolean useLinesCollection = false;
		
		// The on-screen edit list is summed when this document's view is the current view and
		// holds a CreditNoteLines parent component with a non-empty EditListView. A missing view,
		// a non-current view, a missing component, another subview type or an empty list sets
		// useLinesCollection instead.
		View view = application.getViewManager().getViewForDocument( 
				new DocumentLink( document ) );
			
		try
		{
			// An EmptyStackException from getCurrentView is treated the same as a view that is not
			// current.
			View currentView = application.getCurrentView();
			
			if ( view != currentView )
			{
				// The view is not the current view. Get the credit note line collection
				// instead of the view.
				
				useLinesCollection = true;
			}
		}
		catch (EmptyStackException ex)
		{
			useLinesCollection = true;
		}

		// nettoAmoutProjectCurrency stays null until some line has a non-null AmountExternal2, and
		// a null at the end makes CreditAmount2 and CreditTotal2 receive a new Value((byte)2)
		// instead of a computed sum.
		Double nettoAmoutProjectCurrency = null;
		
		if ( view == null )
		{
			// Could not get the credit note lines from the view, get
			// the credit note line collection instead.
			
			useLinesCollection = true;	
		}
		else
		{
			if ( !useLinesCollection )
			{
				// Get the credit note lines out of view
				ViewComponent c = view.get( "CreditNoteLines" );
				
				if ( c == null )
				{
					useLinesCollection = true;
				}
				else
				{
					if ( c instanceof ParentComponent )
					{ 
						View subView = ((ParentComponent)c).getSubView();

						if ( !( subView instanceof EditListView ) )
						{
							useLinesCollection = true;
						}
						else
						{
							EditListView listView = (EditListView)subView;
							
							// For an empty list the flag is set and the loop below runs zero
							// times, so only the stored collection contributes to the sum.
							if (listView.size() < 1)
							{
								useLinesCollection = true;
							}
							
							// View available and credit note lines are available.
							// Sum those lines.
							for ( int i = 0; i < listView.size(); i++ )
							{
								// A row that fails to load is logged and skipped, so its amount is
								// left out of both sums without marking the document invalid.
								try
								{								
									Document line = ((EditListView)subView).getDocument( i );
									double amount = line.doubleValue( "AmountExternal" );
	
									creditNoteLineSum += Value.round( amount, currencyPrecision );
									if ( line.hasValue( "AmountExternal2" ) && !line.getValue( "AmountExternal2" ).isNull() )
									{
										double amount2 = line.doubleValue( "AmountExternal2" );
										if ( nettoAmoutProjectCurrency == null ) 
											nettoAmoutProjectCurrency = new Double( 0.0 );
										nettoAmoutProjectCurrency = nettoAmoutProjectCurrency + Value.round( amount2, currencyPrecision );
									}
								}
								
								catch ( DatastoreException ex )
								{
									application.log( ex );
								}
								
								catch ( AccessException ex )
								{
									application.log( ex );
								}
							}
						}
					}		
				}
			}
		}
		
		if ( useLinesCollection )
		{
			// View could not be retrieved or is not available or current.
			// Get the credit note lines from the credit note line collection instead.
			
			ValueList creditNoteLines = document.collectionValue( "CreditNoteLines" );
										
			for ( int i = 0; i < creditNoteLines.size(); i++ )
			{
				// Each collection entry is resolved by its link; a line whose load fails is handed
				// to handleException and left out of the sum.
				Value lineKey = new Value( creditNoteLines.get( i ).documentLinkValue() );
				
				DocumentLink link = lineKey.documentLinkValue();
				
				Document creditLineDoc = null;
				
				try
				{
					creditLineDoc = application.getDocument( link );
				}
				catch (DatastoreException ex)
				{
					application.handleException( ex );
				}
				catch (AccessException ex)
				{
					application.handleException( ex );
				}
				
				if ( creditLineDoc != null )
				{
					double amount = creditLineDoc.doubleValue( "AmountExternal" );

					creditNoteLineSum += Value.round( amount, currencyPrecision );
					if ( creditLineDoc.hasValue( "AmountExternal2" ) &&
							!creditLineDoc.getValue( "AmountExternal2" ).isNull() )
					{
						if ( nettoAmoutProjectCurrency == null ) 
							nettoAmoutProjectCurrency = new Double( 0.0 );
						nettoAmoutProjectCurrency = nettoAmoutProjectCurrency + Value.round( creditLineDoc.doubleValue( "AmountExternal2" ), currencyPrecision );
					}
				}
			}
		}

		// ------------------------------------------------
		// Set the credit amount
		// ------------------------------------------------

		document.getValue( "CreditAmount" ).setValue( Value.round( creditNoteLineSum, 6 ) );
		
		// calculate credit total

		double nettoAmount = document.getValue( "CreditAmount" ).doubleValue();

		// The formula treats TaxAmount as a percentage. For example, a net of 200.00 with
		// TaxAmount 19 gives 200 × 119 / 100 = 238.00, which is stored rounded to six decimals.
		double totalDouble =  nettoAmount * ( 100.0 + taxAmountDouble ) / 100.0;

		document.setValue( "CreditTotal", Value.round( totalDouble, 6 ) );
		
		// The project-currency fields are written only when the document has them, and the same
		// tax percentage is applied to the project-currency net.
		if ( document.hasValue( "CreditAmount2" ) )
		{
			if ( nettoAmoutProjectCurrency != null )
				document.get( "CreditAmount2" ).setValue( Value.round( nettoAmoutProjectCurrency.doubleValue(), 6 ) );
			else 
				document.get( "CreditAmount2" ).setValue( new Value( (byte)2 ) );			
		}
		if ( document.hasValue( "CreditTotal2" ) )
		{
			// calculate credit total in project currency

			if ( nettoAmoutProjectCurrency != null )
			{
				double totalProjectCurrency =  nettoAmoutProjectCurrency * ( 100.0 + taxAmountDouble ) / 100.0;
				document.get( "CreditTotal2" ).setValue( Value.round( totalProjectCurrency, 6 ) );
			}
			else 
				document.get( "CreditTotal2" ).setValue( new Value( (byte)2 ) );			
		}

		// The validator's result is merged with the document's own validity; a null validity at
		// this point means no problem has been recorded yet.
		DocumentValidator validator = new DocumentValidator();
		DocumentValidity validity = validator.validate( document );
		
		acceptChange( document );		
		
		if ( validity == null )
		{
			validity = document.getValidity();
		}
		else
		{
			validity.add( document.getValidity() );
		}
		
		// Two date rules follow: a begin later than the end flags DateEnd, and a begin without an
		// end flags DateBegin. An end without a begin passes. Example: DateBegin on the 10th and
		// DateEnd on the 5th flags DateEnd.
		DateTime begin = null;
		DateTime end = null;
		
		if ( !document.getValue( "DateBegin" ).isNull() )
		{
			begin = new DateTime( document.getValue( 
				"DateBegin").dateValue() );
		}
		
		if ( !document.getValue( "DateEnd" ).isNull() )
		{
			end = new DateTime( document.getValue(
				"DateEnd").dateValue() );
		}
		
		if ( begin != null && end != null )
		{
			if ( begin.compare( end ) > 0 ) // Begin after end.
			{
				if ( validity == null )
				{
					validity = new DocumentValidity( document, 
						(byte)2, null );
				}
				else
				{
					validity.add( document.getValidity() );
				}
				
				validity.invalidateField( "DateEnd", (byte)2,
					"Dates of begin and end of credit in wrong order" );
			}						
		}
		
		DateTime beginDate = null;
		DateTime endDate = null;
		
		if ( !document.getValue( "DateBegin" ).isNull() )
		{
			beginDate = document.dateValue( "DateBegin" );
		}
		
		if ( !document.getValue( "DateEnd" ).isNull() )
		{
			endDate = document.dateValue( "DateEnd" );
		}
		
		if ( beginDate != null && endDate == null )
		{
			if ( validity == null )
			{
				validity = new DocumentValidity( document, 
					(byte)2, null );
			}
			else
			{
				validity.add( document.getValidity() );
			}
			
			validity.invalidateField( "DateBegin", (byte)2,
				application.getCaption( "Error", "Either end date must or complete credit interval must be set" ));
		}
		
		// Any non-null validity, including one coming only from the validator, is stored on the
		// document and makes valid return false.
		if ( validity != null )
		{
			document.setValidity( validity );
			return false;
		}
		
		return true;
	}	
	
	protected boolean acceptChange( final Document document )
	{
		DocumentValidity validity = null;
		
		if ( validity != null )
		{
			document.setValidity( validity );
			return false;
		}
					
		return true;
	}	
}
