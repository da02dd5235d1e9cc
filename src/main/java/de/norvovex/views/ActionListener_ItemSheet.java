/*
 * Handles item sheet view actions by comparing the action command against fixed strings, with one
 * branch per command. The Datev branches move the document's "Status" between NOT_INCLUDED,
 * INCLUDED and CANCELLED. The warehouse branches move "WarehouseStatus" between null or "open",
 * "included" and "cancelled". With the warehouse module that move happens later: a
 * CreateChangeInStockView sends includeAfterCISCreation or cancelAfterCISCreation back, and those
 * commands set the state. Deletion takes two steps: a yes/no dialog tagged
 * "actionEvent:DeleteDocument", then the actual delete on DeleteDocumentYes.
 */
package de.norvovex.views;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.archive.ArchiveManagerContainer;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewDialog;
import com.infodesire.v20.locale.LocalizedString;

import de.norvovex.modules.datev.DatevException;
import de.norvovex.modules.datev.DatevExport;
import de.norvovex.modules.datev.DatevUtils;
import de.norvovex.modules.warehouseManagement.WarehouseManagementModule;
import de.norvovex.modules.warehouseManagement.WarehouseManagementUtils;
import de.norvovex.modules.warehouseManagement.createChangeInStock.CreateChangeInStockView;
import de.norvovex.pmkernel.ExportedDocumentStatus;
import de.norvovex.pmkernel.InvoiceStatus;
import de.norvovex.projectile.Projectile;

import java.awt.event.ActionEvent;

public class ActionListener_ItemSheet implements ExtendedActionListener {

	public void actionPerformed( ActionEvent e ) throws Exception {

		View        v           = ( View ) e.getSource();
		Application a           = v.getApplication();
		Document    posdokument = v.getDocument();
		// status stays empty when the document has no Status field, and a present but null Status
		// counts as NOT_INCLUDED, so the Datev checks below see NOT_INCLUDED for a sheet never
		// exported.
		String	    status 		= "";

		if ( posdokument.hasValue( "Status" ) ) {
			status = posdokument.stringValue( "Status" );
			if ( status == null ) status = ExportedDocumentStatus.NOT_INCLUDED.toString();
		}

		if ( e.getActionCommand().equals( "OnConfirm_Item" ) ) {
			// Choosing an item copies its Cost only when the item has a non-null Cost, so a
			// previously entered cost survives an item without one; the unit is refreshed either
			// way.
			if ( ! posdokument.getValue( "Item" ).isNull() ) {
				Document item = posdokument.followLink( "Item", false );
				if ( item != null ) {
					if ( item.hasValue( "Cost" ) ) {
						if ( ! item.getValue( "Cost" ).isNull() )  posdokument.setValue( "Cost", item.getValue( "Cost" ) );
					}
				}
				setUnitFromItem( v );
			}
		}
		if ( e.getActionCommand().equals( "OnConfirm_Project" ) ) {
            v.redisplay();
		}
		if ( e.getActionCommand().equals( "BookToDatev" ) ) {

			Projectile projectile = (Projectile) a.getComponentOfType( Projectile.class );

			// Nur wenn Datev vorhanden ist
			if ( DatevUtils.useDatev( projectile ) ) {

				// State 0 is treated as unsaved, and every document action here refuses to run
				// until the document has been saved.
				if ( posdokument.getState() == 0 ) {
					v.showDialog( new ViewDialog(
						( byte ) 1
						, a.getCaption( "System", "Please save the Document before performing Actions with it" )
						, null
					) );
					return;
				}
	
				if ( posdokument.hasValue( "Status" ) ) {
					// Only NOT_INCLUDED documents can be booked; INCLUDED or CANCELLED ones only
					// get the warning.
					if ( ! status.equals( ExportedDocumentStatus.NOT_INCLUDED.toString() ) ) {
						String message = a.getCaption( "Warning", "Included or cancelled documents may not be modified" );
						v.showDialog( new ViewDialog(
							( byte ) 1
							, message
							, null
						) );
					} else {
						// A null or non-positive amount stops the export, for example AmountTotal
						// 0.0 or -5.0 shows the error and returns.
						if ( posdokument.getValue( "AmountTotal" ).isNull() || posdokument.doubleValue( "AmountTotal" ) <= 0 ) {
							v.showDialog( new ViewDialog(
								( byte ) 2
								, a.getCaption( "Error", "Export of receipts without any amount not possible" )
								, null
							) );
							return;

						}
						// message stays empty unless dokumentBuchen throws a DatevException.
						// Without a "Datev" customization no booking call is made and the status
						// below still becomes INCLUDED.
						String message = "";
						Document datevConfig = projectile.getCustomization( "Datev" );
						if ( datevConfig != null ) {
							try {
								DatevExport.dokumentBuchen( posdokument, false, true );
							} catch ( DatevException ex ) {
								message = ex.toString( a );
							}
						}
						// The exception text is passed to getCaption as the key under "Error", so
						// the user sees its localized form.
						if ( ! message.equals( "" ) ) {
							v.showDialog( new ViewDialog(
								( byte ) 2
								, a.getCaption( "Error", message )
								, null
							) );
							return;
						}
						// The status changes only after the booking succeeded; the save is
						// followed by rightsChanged, as in the other status changes.
						posdokument.setValue( "Status", new Value( ExportedDocumentStatus.INCLUDED.toString() ) );
						posdokument.save( true );
						posdokument.rightsChanged();
					}
				}

			}

		}

		if ( e.getActionCommand().equals( "CancelToDatev" ) ) {

			Projectile projectile = (Projectile) a.getComponentOfType( Projectile.class );

			if ( DatevUtils.useDatev( projectile ) ) {
				if ( posdokument.getState() == 0 ) {
					v.showDialog( new ViewDialog(
						( byte ) 1
						, a.getCaption( "System", "Please save the Document before performing Actions with it" )
						, null
					) );
					return;
				}
	
				if ( posdokument.hasValue( "Status" ) ) {
					// Cancelling rejects NOT_INCLUDED and already CANCELLED documents, so only
					// INCLUDED or other status values reach the booking call.
					if ( status.equals(ExportedDocumentStatus.NOT_INCLUDED.toString() ) ) {
						String message = a.getCaption( "Warning", "Only Included documents may be cancelled" );
						v.showDialog( new ViewDialog(
							( byte ) 1
							, message
							, null
						) );
					} else {
						if ( status.equals( ExportedDocumentStatus.CANCELLED.toString() ) ) {
							String message = a.getCaption( "Warning", "Document has already been cancelled" );
							v.showDialog( new ViewDialog(
								( byte ) 1
								, message
								, null
							) );
						} else {
							Document datevConfig = projectile.getCustomization( "Datev" );
							if ( datevConfig != null ) {
								// A DatevException here is not caught: it leaves actionPerformed
								// before the status is set to CANCELLED.
								DatevExport.dokumentBuchen( posdokument, true, true );
							}
							posdokument.setValue( "Status", new Value( ExportedDocumentStatus.CANCELLED.toString() ) );
							posdokument.save( true );
						}
					}
				}

			}

		} else
		if ( e.getActionCommand().equals( "ResetDatevState" ) ) {
			// Unlike booking and cancelling, the reset is not gated by DatevUtils.useDatev.
			if ( posdokument.getState() == 0 ) {
				v.showDialog( new ViewDialog(
					( byte ) 1
					, a.getCaption( "System", "Please save the Document before performing Actions with it" )
					, null
				) );
				return;
			}
			if ( posdokument.hasValue( "Status" ) ) {
				// Only CANCELLED documents go back to NOT_INCLUDED, which makes them bookable
				// again.
				if ( ! status.equals(ExportedDocumentStatus.CANCELLED.toString() ) ) {
					String message = a.getCaption( "Warning", "Only cancelled documents may be resetted" );
					v.showDialog( new ViewDialog(
						( byte ) 1
						, message
						, null
					) );
				} else {
					posdokument.setValue( "Status", ExportedDocumentStatus.NOT_INCLUDED.toString() );
					posdokument.save( true );
					posdokument.rightsChanged();
				}
			}
		} else
		if ( e.getActionCommand().equals( "DeleteDocument" ) ) {
			if ( posdokument.getState() == 0 ) {
				v.showDialog( new ViewDialog(
					( byte ) 1
					, a.getCaption( "System", "Please save the Document before performing Actions with it" )
					, null
				) );
				return;
			}
			String itemStatus = ExportedDocumentStatus.NOT_INCLUDED.toString();
			// A null Status counts as NOT_INCLUDED; only INCLUDED blocks deletion, so cancelled
			// documents may be deleted.
			if ( ! posdokument.getValue( "Status" ).isNull() ) itemStatus = posdokument.stringValue( "Status" );
			if ( itemStatus.equals( ExportedDocumentStatus.INCLUDED.toString() ) ) {
				String message = a.getCaption( "Warning", "Included documents may not be deleted" );
				v.showDialog( new ViewDialog(
					( byte ) 1
					, message
					, null
				) );
			} else {
				// Deletion is not done here; the yes/no dialog is tagged
				// "actionEvent:DeleteDocument", and the DeleteDocumentYes branch does the actual
				// delete.
				v.showDialog( new ViewDialog(
					( byte ) 4
					, a.getCaption( "Application", "Really delete the document" )
					, "actionEvent:DeleteDocument"
					, ViewDialog.yesNoOptions()
					, ViewDialog.yesNoCaptions( a )
				) );
			}
		} else
		if ( e.getActionCommand().equals( "DeleteDocumentYes" ) ) {
			if ( posdokument.getState() == 0 ) {
				v.showDialog( new ViewDialog(
					( byte ) 1
					, a.getCaption( "System", "Please save the Document before performing Actions with it" )
					, null
				) );
				return;
			}
			// The view is closed only after a successful delete; datastore and access failures go
			// to the application's handler and the view stays open.
			try {
				posdokument.delete( true, true, ArchiveManagerContainer.DEFAULT );
				a.close( v );
			} catch ( DatastoreException ex ) {
				a.handleException(ex);
			} catch ( AccessException ex ) {
				a.handleException(ex);
			}
		} else
		if ( e.getActionCommand().equals( "AfterViewCreation" ) ) {
			// The unit labels are set again once the view exists, so a sheet opened with an item
			// already linked shows them.
			setUnitFromItem( v );
		} else
		if ( e.getActionCommand().equals( "BookFromWarehouse" ) ) {
			// Warehouse actions require state exactly 1, stricter than the Datev branches, which
			// only reject 0.
			if ( posdokument.getState() != 1 ) {
				v.showDialog( new ViewDialog(
					( byte ) 1
					, a.getCaption( "System", "Please save the Document before performing Actions with it" )
					, null
				) );
				return;
			} else {
				bookFromWareHouse( v, posdokument, true );
			}
		} else
		if ( e.getActionCommand().equals( "CancelToWarehouse" ) ) {
			if ( posdokument.getState() != 1 ) {
				v.showDialog( new ViewDialog(
					( byte ) 1
					, a.getCaption( "System", "Please save the Document before performing Actions with it" )
					, null
				) );
				return;
			} else {
				bookFromWareHouse( v, posdokument, false );
			}
		} else
		if ( e.getActionCommand().equals( "includeAfterCISCreation" ) ) {
			// The sheet is marked included only when WarehouseManagementUtils reports no affected
			// positions left; otherwise WarehouseStatus stays unchanged.
			if ( WarehouseManagementUtils.getAffectedPositions( posdokument, true ).size() <= 0 ) {
				setState( v, "included" );
			}
		} else
		if ( e.getActionCommand().equals( "cancelAfterCISCreation" ) ) {
			// Same rule for cancelling: the state becomes "cancelled" only when
			// getAffectedPositions returns an empty list.
			if ( WarehouseManagementUtils.getAffectedPositions( posdokument, false ).size() <= 0 ) {
				setState( v, "cancelled" );
			}
		}

	}

	/**
	 * setzt für alle mit "SetUnitFromItem" markierten Felder die Mengeneinheit aus
	 * dem Artikelstamm.
	 */
	private void setUnitFromItem( View v ) throws DataNotFoundException, AccessException {

		Document    posdokument = v.getDocument();
		Application a           = v.getApplication();
		String      unit        = "";

		if ( ! posdokument.getValue( "Item" ).isNull() ) {
			Document item = posdokument.followLink( "Item", false );
			if ( item != null && item.hasValue( "Unit" ) ) {
				// When the item's Unit is null, unit stays empty and that empty value is still
				// looked up and set on the marked fields.
				if ( ! item.getValue( "Unit" ).isNull() ) unit = item.stringValue( "Unit" );
				for ( int i = 0; i < posdokument.size(); i ++ ) {
					String fieldName   = posdokument.getName( i );
					// The property defaults to "0" when absent, so only fields explicitly marked
					// SetUnitFromItem are changed.
					if ( posdokument.getProperty( i, "SetUnitFromItem", new Value( "0" ) ).booleanValue() ) {
						// The caption is stored as the field's "Unit" property, not as a document
						// value, so the redisplay below is what makes it visible.
						posdokument.setProperty( fieldName, "Unit", a.getCaption( "Value.Unit", unit ) );
					}
				}
				v.redisplay();
			}
		}
	}

	/**
	 * set true includes the sheet into the warehouse and false cancels it. The checks run in order
	 * and each ends the method with a message: already included when including, already cancelled
	 * for either direction, not yet included when cancelling, and still invoiced when cancelling.
	 */
	public void bookFromWareHouse( View v, Document posdokument, boolean set ) throws Exception {
		
		// A null document or one without a WarehouseStatus field is ignored silently, with no
		// message.
		if ( posdokument == null ) return;
		if ( ! posdokument.hasValue( "WarehouseStatus" ) ) return;

		Application a = posdokument.getApplication();
		
		if ( ! posdokument.hasValue( "WarehouseStatus" ) ) return;
		if ( set && ! posdokument.getValue( "WarehouseStatus" ).isNull() && posdokument.stringValue( "WarehouseStatus" ).equals( "included" ) ) {
			v.showMessage( a.getCaption( "Warehouse", "Item sheet has already been included" ) );
			return;
		}
		if ( ! posdokument.getValue( "WarehouseStatus" ).isNull() && posdokument.stringValue( "WarehouseStatus" ).equals( "cancelled" ) ) {
			v.showMessage( a.getCaption( "Warehouse", "Item sheet has already been cancelled" ) );
			return;
		}
		if ( ! set && ( posdokument.getValue( "WarehouseStatus" ).isNull() || posdokument.stringValue( "WarehouseStatus" ).equals( "open" ) ) ) {
			v.showMessage( a.getCaption( "Warehouse", "Item sheet has to be included first" ) );
			return;
		}
		if ( ! set ) {
			// The query finds invoice lines whose Source links to this sheet and whose invoice
			// header is not CANCELLED. Any hit blocks the cancel, and only the first invoice is
			// named in the message.
			Query iq = Query.create( false, "InvoiceLine" );
			iq.add( Query.exp( "Source",                    "=", new Value( posdokument.createDocumentLink() ) ) );
			iq.add( Query.exp( "InvoiceLine.Invoice",       "->", "InvoiceHeader" ) );
			iq.add( Query.exp( "InvoiceHeader.InvoiceStatus", "!=", new Value( InvoiceStatus.CANCELLED.toString() ) ) );
			CollectionDocument invoiceLines = a.performQuery( iq );
			if ( invoiceLines.getDocumentCount() > 0 ) {
				Document invoiceLine = invoiceLines.getDocument( 0 );
				String message = new LocalizedString(
					"Warehouse",
					"Item cannot be cancelled as long as it is still referenced in valid invoice: $0",
					a.getCaption( invoiceLine.documentLinkValue( "Invoice" ), false )
				).toString( a );
				v.showMessage( message );
				return;
			}
		}
		double quantity = posdokument.doubleValue( "Number" ) * posdokument.doubleValue( "Number2" ) * posdokument.doubleValue( "Number3" );
		// With the warehouse module the status is not set here. The view later sends
		// "includeAfterCISCreation" or "cancelAfterCISCreation". Without it the status becomes
		// "included" or "cancelled" directly.
		if ( a.hasModule( WarehouseManagementModule.MODULE_NAME ) ) {
			if ( set ) {
				// The true or false argument mirrors set, and the command string is what the view
				// sends back to this listener to set the final state.
				CreateChangeInStockView createChangeInStockView = new CreateChangeInStockView( a, posdokument, "includeAfterCISCreation", true );
				createChangeInStockView.show();
			} else {
				CreateChangeInStockView createChangeInStockView = new CreateChangeInStockView( a, posdokument, "cancelAfterCISCreation", false );
				createChangeInStockView.show();
			}
		} else {
			setState( v, set ? "included" : "cancelled" );
		}
	}
	
	/**
	 * Writes the new WarehouseStatus, saves and redisplays. It is shared by the direct path
	 * without the warehouse module and by the two callbacks after stock change creation.
	 */
	private void setState( View v, String newStatus ) throws DatastoreException, ApplicationException {
		Document posdokument = v.getDocument();
		posdokument.setValue( "WarehouseStatus", newStatus );
		posdokument.save( true );
		posdokument.rightsChanged();
		v.redisplay();
	}

}
