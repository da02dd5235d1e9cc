/*
 * Wraps a foreign payment document and works out the part of its receipt that falls on one
 * project. getCosts loads the payment's foreign invoice and each of its lines with access control
 * turned off on the links. It sums the internal and external amounts of lines whose Project link
 * equals the given project and turns those sums into percentages of the payment's InvoiceTotals.
 * It then applies those percentages to the payment's Receipt. getInvoice resolves the same invoice
 * link under normal access control.
 */
package de.norvovex.project;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;

import de.norvovex.projectile.Projectile;

public class ForeignPayment {
	
	/**
	 * The payment document that every method reads from.
	 */
	protected Document foreignPayment;
	
	public ForeignPayment (Document foreignPayment) {		
		this.foreignPayment = foreignPayment;
	}
	
	public Document getInvoice() {
		 // Returns null for a missing or empty Invoice field, and also after a lookup failure that
		 // handleException absorbs.
		 Value value = foreignPayment.getValue( "Invoice" );
	        if ( value != null && !value.isNull() ) {
	            DocumentLink documentLink = value.documentLinkValue();
	            Document document = null;
	            Application application = foreignPayment.getApplication();
	            try {
	                document = application.getDocument( documentLink );
	            } catch ( AccessException ex ) {
	                application.handleException( ex );
	            } catch ( DataNotFoundException ex ) {
	            	 application.handleException( ex );
	            }
	            return document;
	        }
	        return null;   
	}


	public de.norvovex.projectile.Cost getCosts(DocumentLink project) {
		 Application application = foreignPayment.getApplication();
		 Projectile projectile = (Projectile) application.getComponentOfType( Projectile.class );
		 
		 
		 Document foreignInvoice = null;		 		 		 
		 DocumentLink foreignInvoiceLink = foreignPayment.documentLinkValue("Invoice");
		 // Turning access control off on the link means the invoice is fetched without applying
		 // the current user's rights; each line link below is handled the same way.
		 foreignInvoiceLink.setAccessControl(false);
		 try {
			foreignInvoice = application.getDocument(foreignInvoiceLink);
		} catch (AccessException e) {
		} catch (DatastoreException e) {
		}
		 
		 ValueList  foreignInvoiceLines =  foreignInvoice.collectionValue("ForeignInvoiceLines");						
		 double foreignInvoiceBrutto = foreignPayment.doubleValue("InvoiceTotals");
		 double projectPartInt = 0;
		 double projectPartExt = 0;
		 double percentInt = 0; 
		 double percentExt = 0;
		 for(int i = 0; i < foreignInvoiceLines.size();i++) {
			 DocumentLink lineLink = foreignInvoiceLines.get(i).documentLinkValue();
			 Document line = null;
			 lineLink.setAccessControl(false);
			 try {
				line = application.getDocument(lineLink);
			} catch (AccessException e) {
		
			} catch (DatastoreException e) {
		
			}
			 // Only lines whose Project link equals the argument add to the two sums; lines for
			 // other projects are read but ignored.
			 if (line.documentLinkValue("Project").equals(project)) {
				 projectPartInt += line.doubleValue("AmountInternal");
				 projectPartExt += line.doubleValue("AmountExternal");
						 
			  }																
		 }				 
		 
		 double nettoExternal = 0; 
		 double bruttoExternal = 0;
		 // Example: InvoiceTotals 1000, matching lines with internal 300 and external 400, and
		 // Receipt 500 give percentInt 30 and percentExt 40. That makes nettoExternal 150 and
		 // bruttoExternal 200.
		 percentInt = (projectPartInt * 100) / foreignInvoiceBrutto; 
		 percentExt = (projectPartExt * 100) / foreignInvoiceBrutto;
		 nettoExternal= (foreignPayment.doubleValue("Receipt") * percentInt) / 100;
		 bruttoExternal = (foreignPayment.doubleValue("Receipt") * percentExt) / 100;
		 Value value = new Value( 0.00 );
		 // Only the external brutto and netto slots carry amounts; all other slots share the
		 // single zero Value.
		 return new de.norvovex.projectile.Cost(
				 	value , value,
				 	value, new Value( bruttoExternal ),
				 	value, new Value( nettoExternal ),
				 	projectile );
	}

}
