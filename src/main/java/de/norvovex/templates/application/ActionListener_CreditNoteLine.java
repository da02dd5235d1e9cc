package de.norvovex.templates.application;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DocumentValidator;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.View;

import de.norvovex.project.CreditNote;
import de.norvovex.project.CreditNoteLine;
import de.norvovex.projectile.Projectile;

import java.awt.event.ActionEvent;

/**
 * This Class implements ActionListener.
 */
public class ActionListener_CreditNoteLine 
extends DefaultActionListener
{		
	
	/**
	 * Adopts the rights of the credit note header.
	 * @param actionEvent ActionEvent.
	 * @param creditNoteLine the credit note line.
	 */
	public void beforeInsert( final ActionEvent actionEvent,
			                  final Document creditNoteLine )
		throws Exception
	{
		// Before insert, the line takes over the rights of its header.
		CreditNoteLine invLine = new CreditNoteLine( creditNoteLine );
		invLine.adoptHeaderRights( false );
	}
	
	/**
	 * Reloads the views of the credit note and its invoice and sums the lines.
	 * @param actionEvent ActionEvent.
	 * @param creditNoteLine the credit note line.
	 */
	public void afterInsert( final ActionEvent actionEvent,
			                  final Document creditNoteLine )
		throws Exception
	{
		Document creditNote = creditNoteLine.followLink( "CreditNote" );
		Application application = creditNoteLine.getApplication();
		View creditNoteView;
		
		// Open views of the credit note and its invoice are reloaded to show the new line. A
		// reload failure is only logged and does not stop the summing.
		if ( creditNote != null )
		{
			creditNoteView = application.getViewManager().getViewForDocument( creditNote.createDocumentLink() );
			
			if ( creditNoteView != null )
			{
				try
				{
					application.performViewAction( creditNoteView, "actionEvent:ForceReload" );
				} 
				catch ( Exception ex )
				{
					application.log( ex );
				}			
			}	
				
			View invoiceView = application.getViewManager().getViewForDocument( 
					creditNote.documentLinkValue( "Invoice" ) );
			
			if ( invoiceView != null )
			{
				try
				{
					application.performViewAction( invoiceView, "actionEvent:ForceReload" );
				} 
				catch ( Exception ex )
				{
					application.log( ex );
				}			
			}	
		}
			
		// This runs even if the credit note link cannot be followed, because sumLines loads the
		// credit note by link itself.
		sumLines( creditNoteLine );
	}

	/**
	 * Sums the lines and updates the rights of the credit note line.
	 * @param actionEvent ActionEvent.
	 * @param creditNoteLine the credit note line.
	 */
	public void beforeUpdate( final ActionEvent actionEvent,
			                  final Document creditNoteLine )
		throws Exception
	{
		Application application = creditNoteLine.getApplication();
		Projectile projectile = (Projectile)application.getComponentOfType(Projectile.class);
		
		// Summing happens before the line is saved. sumLines therefore takes this line's amount
		// from the in-memory document.
		sumLines( creditNoteLine );
		
		try 
		{
			DocumentLink creditNoteLink = creditNoteLine.documentLinkValue( "CreditNote" );
			// Access control stays on here, unlike in sumLines. A DataNotFoundException silently
			// skips the rights.
			Document creditNote = application.getDocument( creditNoteLink );
			
			// Line rights are created only when the credit note has an invoice. Header rights are
			// adopted in every case.
			if ( creditNote.getValue( "Invoice" ).documentLinkValue() != null )
			{
				new CreditNoteLine( creditNoteLine ).createRights( false );
			}
				
			CreditNoteLine invLine = new CreditNoteLine( creditNoteLine );
			invLine.adoptHeaderRights( false );
		} catch ( DataNotFoundException ex )
		{
		} catch ( DatastoreException ex )
		{
			application.log( ex );
		} catch ( AccessException ex )
		{
			application.log( ex );
		}
	}
		
	/**
	 * Does nothing.
	 * @param actionEvent ActionEvent.
	 * @param creditNoteLine the credit note line.
	 */
	public void beforeDelete( final ActionEvent actionEvent,
							   final Document creditNoteLine )
		throws Exception
	{		
	}
	
	/**
	 * Sums the remaining lines of the credit note.
	 * @param actionEvent ActionEvent.
	 * @param creditNoteLine the credit note line.
	 */
	public void afterDelete( final ActionEvent actionEvent,
							  final Document creditNoteLine )
		throws Exception
	{	
		// The deleted document still supplies the credit note link used for the recount.
		sumLines( creditNoteLine );
	}

	/**
	 * Accepts every change.
	 * @param actionEvent ActionEvent.
	 * @param creditNoteLine the credit note line.
	 */
	public boolean acceptChange( final ActionEvent actionEvent,
							  final Document creditNoteLine )
	{
		DocumentValidity validity = null;
		
		if ( validity != null )
		{
			creditNoteLine.setValidity( validity );
			return false;
		}

		return true;
	}

	/**
	 * This method is used to check validity of creditLine
	 * @param actionEvent ActionEvent.
	 * @param creditNoteLine the credit note line.
	 */
	public boolean validityChecking( final ActionEvent actionEvent,
			final Document creditNoteLine )
	{						
		Application application = creditNoteLine.getApplication();
		Projectile projectile = (Projectile)application.getComponentOfType(Projectile.class);
		
		DocumentValidator validator = new DocumentValidator();
		DocumentValidity validity = validator.validate( creditNoteLine );

		// acceptChange is called before the validity is read, and its return value is ignored.
		acceptChange( actionEvent, creditNoteLine );		
		
		if ( validity == null )
		{
			validity = creditNoteLine.getValidity();
		}
		else
		{
			validity.add( creditNoteLine.getValidity() );
		}
		
		if ( validity != null )
		{
			creditNoteLine.setValidity( validity );
			return false;
		}

		return true;
	}
	
	/**
	 * This recomputes AmountNet and the gross Amount of the credit note from all of its lines.
	 * Unlike the header check, no line is rounded.
	 */
	protected void sumLines( final Document creditNoteLine )
	{		
		Application application = creditNoteLine.getApplication();
		Document creditNote = null;
		
		if ( !creditNoteLine.getValue( "CreditNote" ).isNull() )
		{
			DocumentLink link = creditNoteLine.documentLinkValue( "CreditNote" );
			link.setAccessControl( false );
			
			try 
			{
				creditNote = application.getDocument( link );
			} catch ( AccessException ex )
			{
			} catch ( DatastoreException ex )
			{		
				application.log( ex );
			}
			
			if ( creditNote != null )
			{		
				double netSum = 0.0;
				ValueList lines = creditNote.collectionValue( "CreditNoteLines" );
				
				for ( int i = 0; i < lines.size(); i++ )
				{
					DocumentLink lineLink = lines.get( i ).documentLinkValue();
					
					// Taking the in-memory amount for this line means an unsaved change is
					// counted.
					if ( lineLink.equals( creditNoteLine.createDocumentLink() ) )
					{
						// Same as the actual document, get the value from the actual document,
						// do not read from database.
						netSum += creditNoteLine.doubleValue( "AmountExternal" );
					}
					else
					{
						// Lines are read without access control. A line that still cannot be read
						// is skipped without logging.
						lineLink.setAccessControl( false );
						Document lineDoc = null;
						
						try
						{
							lineDoc = application.getDocument( lineLink );
						} catch ( AccessException ex )
						{						
						} catch ( DatastoreException ex )
						{
							application.log( ex );
						}
						
						if ( lineDoc != null)
						{
							netSum += lineDoc.doubleValue( "AmountExternal" );							
						}
					}
				}
				
				creditNote.setValue( "AmountNet", netSum );
				
				setGrosAmount( creditNote );
				
				try 
				{
					// Actions are switched off around the save, so saving the credit note does not
					// fire its own listeners. Exceptions from the save or alterPayment are
					// logged; the actions are switched on again in any case.
					application.getDatastore( "Default" ).activateActions( false );
					creditNote.save( true );
					CreditNote.alterPayment( creditNote );
				} 
				catch ( ApplicationException ex )
				{				
					application.log( ex );
				} 
				catch ( DatastoreException ex )
				{
					application.log( ex );
				}
				finally
				{
					application.getDatastore( "Default" ).activateActions( true );
				}
			}
		}
	}	
		
	private void setGrosAmount ( final Document creditNote )
	{
		Application application = creditNote.getApplication();
		double net = creditNote.doubleValue( "AmountNet" );
		double vat = 0.0;
		Value value;
		
		creditNote.getValue( "ValueAddedTax" );
		
		try 
		{
			// Any failure reading the tax goes to handleException, and vat stays 0, so the gross
			// equals the net.
			Document vatDocument = application.getDocument( creditNote.documentLinkValue( "ValueAddedTax" ) );
			
			if ( vatDocument != null )
			{
				vat = vatDocument.doubleValue( "TaxAmount" );
			}
		} catch ( Exception ex )
		{
			application.handleException( ex );
		}
		
		// Gross is net × (100 + tax) / 100, rounded to 6 places. For example, net 200 with tax 7
		// gives 214.
		value = new Value( net * ( 100 + vat ) / 100 );
		value.round( 6 );

		creditNote.setValue( "Amount", value );		
	}
}
