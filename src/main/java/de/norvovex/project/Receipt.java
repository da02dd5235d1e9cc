/*
 * Business object for a receipt; it gives access to the linked cost and travel documents, the net
 * and gross amounts, the cash-up flag, the currency fields and the date. The static getVatAmount
 * reads the tax amount from the linked value added tax document. The static writeData gathers
 * receipt, employee, bank and project data into a template and prints it as an RTF file in a
 * folder per user. It then shows that file to the user in a download view.
 */
package de.norvovex.project;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.Fullname;
import com.infodesire.v20.application.WebBasedApplication;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.gui.cgi.FileServlet;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.DownloadableFileset;
import com.infodesire.v20.util.FilesetView;
import com.infodesire.v20.util.StringUtils;
import com.infodesire.v20.util.TemplateReplacer;

import de.norvovex.modules.consulting.ConsultingModule;
import de.norvovex.projectile.Projectile;

import java.io.File;

public class Receipt
	extends DirectProjectDependant {
	
	
	/**
	 *	Constructor.
	 */
	public Receipt( Document bobData ) {
		super( bobData );
	}
	
	
	/**
	 * Returns the associated cost.
	 * 
	 * @return Document with costs
	 */
	public Document getCost() {
		// An absent or empty Cost value returns null at once; fetch failures go to handleException
		// and also leave the result null.
		Value v = bobData.getValue( "Cost" );
		if( v == null || v.isNull() ) return null;
		DocumentLink dl = v.documentLinkValue();
		Document costDocument = null;
		Application app = bobData.getApplication();
		try {
			costDocument = app.getDocument( dl );
		} catch( AccessException e ) {
			app.handleException( e );
		} catch( DataNotFoundException e ) {
			app.handleException( e );
		}
		return costDocument;
	}
	
	
	/**
	 * Returns the associated travel.
	 * 
	 * @return Document with travel
	 */
	public Document getTravel() {
		// Same lookup as getCost, applied to the Travel link.
		Value v = bobData.getValue( "Travel" );
		if( v == null || v.isNull() ) return null;
		DocumentLink dl = v.documentLinkValue();
		Document travelDocument = null;
		Application app = bobData.getApplication();
		try {
			travelDocument = app.getDocument( dl );
		} catch( AccessException e ) {
			app.handleException( e );
		} catch( DataNotFoundException e ) {
			app.handleException( e );
		}
		return travelDocument;
	}
	
	/**
	 * The net figure is the Amount field and the gross figure is AmountTotal, the same pair
	 * writeData prints.
	 */
	public double getAmountNetto() {
		return bobData.doubleValue( "Amount" );
	}

	public double getAmountBrutto() {
		return bobData.doubleValue( "AmountTotal" );
	}
	
	/**
	 * Returns if the document is connected to a cash up.
	 * @return boolean	Connected to a cash up
	 */
	public boolean isCashUp() {
		boolean result = false;
		
		// A receipt without a CashUp value counts as not connected.
		Value cashUpSet = bobData.getValue( "CashUp" );
		if( cashUpSet != null ) {
			result = cashUpSet.booleanValue();
		}
		
		return result;
	}
	
	/**
	 * Returns the VAT amount of a receipt
	 * 
	 * @param receipt		the receipt to return the VAT amount
	 * @return the VAT amount
	 */
	public static double getVatAmount( Document receipt ) {
		
		double vatAmount = 0.0;
		Application application = receipt.getApplication();
		
		// The link's access control flag is cleared for the fetch and set again afterwards. A
		// failed fetch leaves the result at 0.0.
		DocumentLink vatLink = receipt.documentLinkValue( "ValueAddedTax" );
		vatLink.setAccessControl( false );
		Document vat = null;
		try {
			vat = application.getDocument( vatLink );
		} catch( DatastoreException ex ) {
			application.handleException( ex );
		} catch( AccessException ex ) {
			application.handleException( ex );
		}
		
		if( vat != null ) {
			Value taxAmount = vat.getValue( "TaxAmount" );
			// The VAT figure is taken from the TaxAmount of the linked tax document and is not
			// computed from the receipt's amounts.
			vatAmount = taxAmount.doubleValue();
		}
		vatLink.setAccessControl( true );
		
		return vatAmount;
	}
	
	
	/**
	 * Writes the data to the receipt cost template and prints it as an RTF document.
	 * 
	 * @param receipt			Receipt document
	 * @param application		current application instance
	 */
	public static void writeData( Document receipt, 
			Application application ) {
		
		// The template path is the full name of the working directory, a separator and the
		// ReceiptCostTemplate system property.
		String receiptCostTemplate = Fullname.fullname( "." ) 
			+ File.separatorChar 
			+ application
				.getSystemProperty( "ReceiptCostTemplate" )
				.stringValue();
		
		TemplateReplacer receiptTemplate = 
			new TemplateReplacer( receiptCostTemplate );
		
		// Every placeholder starts blank or at 0.0, so a field that is missing prints as empty.
		String nameEmployee = "";
		String receiptID = "";
		String receiptDescription = "";
		String projectID = "";
		String costCenter = "";
		String date = "";
		double netAmount = 0.0;
		double vatAmount = getVatAmount( receipt );
		double grosAmount = 0.0;
		String employeeBank = "";
		String printConstant = "";
		
		receiptID = receipt.stringValue( "Receipt" );
		// Date and Description are only read when set, but the Receipt number is read without a
		// check.
		if( !receipt.getValue( "Date" ).isNull() ) {
			date = receipt.dateValue( "Date" ).getDateString();
		}
		if( !receipt.getValue( "Description" ).isNull() ) {
			receiptDescription = receipt.stringValue( "Description" );
		}
		netAmount = receipt.doubleValue( "Amount" );
		grosAmount = receipt.doubleValue( "AmountTotal" );
		
		// get employee from receipt
		DocumentLink employeeLink = null;
		Document employeeDoc = null;
		// The name is the first name plus a space, followed by Name. First name F and name N give
		// "F N"; with only a name set, just N is printed.
		if( !receipt.getValue( "Employee" ).isNull() ) {
			employeeLink = receipt.documentLinkValue( "Employee" );
			employeeLink.setAccessControl( false );
			
			// Denied access leaves the employee unresolved without logging; datastore errors are
			// logged. In both cases the name and bank stay blank.
			try {
				employeeDoc = application.getDocument( employeeLink );
			} catch( AccessException ex ) {
			} catch( DatastoreException ex ) {
				application.log( ex );
			}
			
			if( employeeDoc != null ) {
				if( !employeeDoc.getValue( "FirstName" ).isNull() ) {
					nameEmployee = employeeDoc.stringValue( "FirstName" ) + " ";
				}
				if( !employeeDoc.getValue( "Name" ).isNull() ) {
					nameEmployee += employeeDoc.stringValue( "Name" );
				}
				
				// get bank details of employee
				if( employeeDoc.collectionValue( "Bank" ).size() > 0 ) {
					Document bankDoc = null;
					DocumentLink bankLink = 
						employeeDoc.collectionValue( "Bank" )
						.get( 0 ).documentLinkValue();
					bankLink.setAccessControl( false );
					
					try {
						bankDoc = application.getDocument( bankLink );
					} catch( DatastoreException ex ) {
						application.log( ex );
					} catch( AccessException ex ) {
					}
					
					if( bankDoc != null ) {
						String bankName = "";
						if( !bankDoc.getValue( "BankName" ).isNull() ) {
							bankName = bankDoc.stringValue( "BankName" );
						}
						String blz = bankDoc.stringValue( "BankNumber" );
						String account = bankDoc.stringValue( "Number" );
						employeeBank = bankName + " BLZ: " + blz + 
							" Kto.Nr.: " + account;
					}
				}
			}
		}
		
		// project reference
		DocumentLink projectLink = null;
		Document projectDoc = null;
		if( !receipt.getValue( "Project" ).isNull() ) {
			projectLink = receipt.documentLinkValue( "Project" );
			projectLink.setAccessControl( false );
			
			try {
				projectDoc = application.getDocument( projectLink );
			} catch( AccessException ex ) {
			} catch( DatastoreException ex ) {
				application.log( ex );
			}
			// The project caption comes from the link itself, so it is filled even when fetching
			// the project document failed. The cost center prefers the localized value and falls
			// back to the raw one.
			projectID = application.getCaption( projectLink, false );
			if( projectDoc != null ) {
				costCenter = projectDoc.getLocalizedValue( "CostCenter" );
				if( costCenter == null ) {
					costCenter = projectDoc.stringValue( "CostCenter" );
				}
			}
		}
		
		// consulting
		ConsultingModule consultingModule = 
			(ConsultingModule)application.getModule( "Consulting" );
		// When the Consulting module is present, the project's cost center is discarded and
		// replaced by the employee's CostCenter, or left blank.
		if( consultingModule != null ) {
			costCenter = "";
			if( employeeDoc != null ) {
				if( !employeeDoc.getValue( "CostCenter" ).isNull() ) {
					costCenter = employeeDoc.stringValue( "CostCenter" );
				}
			}
		}
	
		receiptTemplate.replace( "BelegID", receiptID );
		receiptTemplate.replace( "Bezeichnung", receiptDescription );
		receiptTemplate.replace( "Name", nameEmployee );
		receiptTemplate.replace( "Projekt", projectID );
		receiptTemplate.replace( "Kostenstelle", costCenter );
		receiptTemplate.replace( "Datum", date );
		receiptTemplate.replace( "Netto", 
			StringUtils.printPrecision( netAmount, 2 ) );
		// The surcharge is gross minus net, printed with precision 2. For example, 119.0 and 100.0
		// give 19.0.
		receiptTemplate.replace( "Mehrwertsteueraufschlag", 
			StringUtils.printPrecision( ( grosAmount - netAmount ), 2 ) );
		// MwSt uses the plain double-to-string conversion, so a tax amount of 19.0 prints as
		// "19.0" and is not rounded like the other figures.
		receiptTemplate.replace( "MwSt", vatAmount + "" );
		receiptTemplate.replace( "Brutto", 
			StringUtils.printPrecision( grosAmount, 2 ) );
		receiptTemplate.replace( "MAKonto", employeeBank );
		
		// get default currency and write it
		Projectile projectile = 
			(Projectile)application.getComponentOfType( Projectile.class );
		printConstant = projectile.getDefaultCurrency().getPrintConstant();
		receiptTemplate.replace("Waehrung", printConstant );
		
    
		// get user name
		String userName = ( (Projectile)application
				.getComponentOfType( Projectile.class ) )
			.getUser()
			.stringValue( "Employee" );
		if( userName.indexOf( " " ) > -1 ) {
			userName = userName.replace( ' ', '_' );
		}
		userName = StringUtils.purifyFileName( userName );
		// create folder 
		String pathName = Fullname.fullname( "." ) + File.separatorChar
			+ "charts" + File.separatorChar + userName;
		
		// mkdirs creates charts/<user> under the working directory when it is missing; an existing
		// folder is reused.
		new File( pathName ).mkdirs();
		// create filename for document to print from the receipt number
		String printName = receipt.stringValue( "Receipt" );
		printName = StringUtils.purifyFileName( printName );
		// The file is named ReceiptCost_<purified receipt number>.rtf. The same name is passed to
		// FileServlet to get the download path, so print writes the file that the fileset later
		// offers.
		String printFileName = Fullname.fullname( "." ) + "/charts/"
			+ userName + "/" + "ReceiptCost_"
			+ printName + ".rtf";
		String filename = "ReceiptCost_"	+ printName + ".rtf";
		String path = FileServlet.getChartDownloadPath( 
			(WebBasedApplication)application, filename );

		// save document in the user's chart folder
		receiptTemplate.print( printFileName, path );
		receiptTemplate.finalize();
		
		// create a new fileset to show the document
		DownloadableFileset fileset = new DownloadableFileset(
			"$charts/"
				+ userName, application, false
		);
		fileset.add( "ReceiptCost_"	+ printName + ".rtf" );
    
		FilesetView filesetView = new FilesetView(
			application, application.getCaption( "Application", "ReceiptExpenses" ),
			fileset, "_new" );

		application.show( filesetView );
	}
	
	/**
	 * Gets the currency document of the receipt.
	 * 
	 * @return DocumentLink	currency document
	 */
	public DocumentLink getCurrency() {
		// The currency link is only returned when the field is present; the two currency amounts
		// fall back to 0.0 in the same way.
		if( bobData.has( "Currency" ) ) {
			return bobData.documentLinkValue( "Currency" );
		}
		return null;
	}
	
	/**
	 * Gets the currency amount of the receipt.
	 * 
	 * @return double	currency amount
	 */
	public double getCurrencyAmount() {
		if( bobData.has( "CurrencyAmount" ) ) {
			return bobData.doubleValue( "CurrencyAmount" );
		}
		return 0.0;
	}
	
	/**
	 * Gets the currency total amount of the receipt.
	 * 
	 * @return double	currency total amount
	 */
	public double getCurrencyAmountTotal() {
		if( bobData.has( "CurrencyAmountTotal" ) ) {
			return bobData.doubleValue( "CurrencyAmountTotal" );
		}
		return 0.0;
	}
  

	/**
	 * Gets the date of the receipt.
	 * 
	 * @return the date of the receipt
	 */
	public DateTime getDate() {
		// Unlike the currency getters, the date is read without a presence check.
		return bobData.dateValue( "Date" );
	}
}
