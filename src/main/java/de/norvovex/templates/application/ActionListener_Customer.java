/*
 * Reacts to lifecycle and field-change events of a customer document, chosen by the event's action
 * command. On creation it fills defaults from the Projectile config, and after an insert it
 * redisplays open project views; after an update it may feed contact events to the notes export.
 * Before an update it stamps change dates, detects changed address fields and asks the user,
 * through a dialog and shared application data, whether to pass them on to contacts. Validation
 * combines the generic DocumentValidator with category-dependent required-field rules from the
 * Projectile customization, a subcontractor rule and a self-reference check on related customers.
 */
package de.norvovex.templates.application;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.application.ExtendedActionListener;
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
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewDialog;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.util.DateTime;

import de.norvovex.modules.export.util.CRMExportUtils;
import de.norvovex.modules.notes.NotesExport;
import de.norvovex.project.Customer;
import de.norvovex.projectile.ConfigDocument;
import de.norvovex.projectile.Projectile;

import java.awt.event.ActionEvent;
import java.util.Date;
import java.util.Map;

/**
 * The class has no fields, so all state between events lives in the documents and in application
 * data.
 */
public class ActionListener_Customer implements ExtendedActionListener {

	@Override
	public void actionPerformed( ActionEvent e ) throws Exception {
		// Every branch treats the event source as the customer document; a source of any other
		// type fails here with a ClassCastException.
		Document document = (Document) e.getSource();
		
		// --------------------------------------------------
		if ( e.getActionCommand().equals("AfterCreate") ) {
		// --------------------------------------------------
			Application application = document.getApplication();
			Projectile projectile = (Projectile) application.getComponentOfType(Projectile.class);
			ConfigDocument config = projectile.getConfig();
			// Without a config, no default is applied at all. Country and Language are only filled
			// when still empty, while Currency is overwritten whenever the config names one.
			if ( config != null ) {
				String country = config.getCountry();
				if ( country != null ) {
					if ( document.getValue("Country").isNull() ) {
						document.setValue( "Country", country );
					}
				}
				String language = config.getLanguage();
				if ( language != null ) {
					if ( document.getValue("Language").isNull() ) {
						document.setValue( "Language", language );
					}
				}
				DocumentLink currencyLink = config.getCurrency();
				if ( currencyLink != null ) {
					document.setValue("Currency", currencyLink);
				}
				// Each date field is stamped only if the document type has it; BeforeUpdate later
				// refreshes DateCreation when fields change.
				if ( document.hasValue( "DateCreation" ) ) {
					document.setValue("DateCreation",new DateTime());
				}
				if ( document.hasValue("Date") ) {
					document.setValue("Date",new DateTime());
				}
			}
		}
		// -----------------------------------------------------
		else if ( e.getActionCommand().equals("ValidityChecking") ) {
		// -----------------------------------------------------
			valid(document);
		}
		// --------------------------------------------
		else if ( e.getActionCommand().equals("AcceptChange") ) {
		// --------------------------------------------
			acceptChange(document);
		}
		// ---------------------------------------------
		else if ( e.getActionCommand().equals("AfterInsert") ) {
		// ---------------------------------------------
			Application application = document.getApplication();
			// Update live. Maybe a project is open and the user added a new customer. 
			for ( View view : application.getViews() ) {
				Document openDoc = view.getDocument();
				// Only views showing a Project whose Customer field is both visible and enabled
				// are redisplayed, so their customer choice can show the newly inserted customer;
				// all other views are left as they are.
				if ( openDoc.getType().equals("Project") ) {
					if ( openDoc.hasValue("Customer") ) {
						if ( openDoc.getField("Customer").isVisible() ) {
							if ( openDoc.getField("Customer").isEnabled() ) {
								view.redisplay();
							}
						}
					}
				}
			}
		}
		// ----------------------------------------------
		else if ( e.getActionCommand().equals("AfterUpdate") ) {
		// ----------------------------------------------
			Application application = document.getApplication();
			Projectile projectile = (Projectile) application.getComponentOfType(Projectile.class);
			// The contact lookup runs only when the notes export setting is on; otherwise
			// AfterUpdate does nothing.
			if ( projectile.getSettings().getUseNotesExport() ) {
				Query contacts = new Query();
				// Access control is turned off, so contacts linked to this customer are found even
				// when the current user could not see them.
				contacts.setAccessControl(false);
				contacts.setDocumentType("Contact");
				contacts.setSpecialProperty("SQL_LoadAll",new Value(true));
				contacts.add(Query.exp("Customer", "=", new Value(new DocumentLink(document))));
				CollectionDocument allContacts = application.performQuery(contacts);
				// Each linked contact is passed together with this customer; an empty result means
				// no call is made.
				for ( int i=0; i<allContacts.getDocumentCount(); i++ ) {
					NotesExport.appendContactEvents(0, allContacts.getDocument(i),document);
				}
			}
		} 
		// ---------------------------------------------
		else if ( e.getActionCommand().equals("BeforeDelete") ) {
		// ---------------------------------------------
			Application application = document.getApplication();

			// Check if in use... Query on "ForeignInvoice", field "Supplier" 
			Query q = new Query();
			q.setDocumentType("ForeignInvoice");
			// Any ForeignInvoice whose Supplier is this customer makes the delete event fail: the
			// reason is logged, and an ApplicationException with a localized message is thrown.
			q.add(Query.exp("Supplier", "=", new Value(document)));
			ValueList foreignInvoices = application.perform(q).getCollection();
			if ( foreignInvoices.size() > 0 ) {
				application.log("The customer is used in a ForeignInvoice");
				throw new ApplicationException(new LocalizedString( 
							"Error","The customer is used in a ForeignInvoice"));
			}
		} 
		// ---------------------------------------------
		else if ( e.getActionCommand().equals("BeforeUpdate") ) {
		// ---------------------------------------------
			Application application = document.getApplication();
			Projectile projectile = (Projectile) application.getComponentOfType(Projectile.class);
			
			// .................................................
			// Datum Letzte Änderung hochzählen
			// .................................................
			if ( document.hasValue("DateCreation") ) {
				
				// DateCreation is refreshed only for a document that is not in state 0 and has at
				// least one field that differs from the stored copy.
				boolean fieldModified = false;
				if ( document.getState() != 0 ) {
					Document original = new DocumentImpl(document);
					try {
						// The copy is cloned from the edited document and then reloaded, so it
						// holds the values as stored before this update.
						original.cloneFrom(document,true,false);
						original.reload();
						String fieldName = "";
						Value documentValue = null;
						Value originalValue = null;
						// Every field of the stored copy is compared with the same field of the
						// edited document. A true result from compareTo counts as a change, and
						// the loop does not stop at the first one. Example: if only Phone was
						// edited, fieldModified becomes true and DateCreation is set to now.
						for  ( int fieldIndex = 0; fieldIndex < original.size(); fieldIndex++  ) {
							fieldName = original.getName(fieldIndex);
							originalValue = original.getValue(fieldName);
							documentValue = document.getValue(fieldName);
							if ( originalValue.compareTo((byte) 1, documentValue)) {
								fieldModified = true;
							}
						}
						if ( fieldModified ) {
							document.setValue("DateCreation",new DateTime());
						}
					} catch ( DatastoreException ex ) {
						// On a datastore failure, the exception is handed to the application and
						// DateCreation stays as it was.
						application.handleException(ex);
					}
				}
			}
			// ................................................
			// Änderungen der Adressfelder an die Kontakte 
			// weitergeben...
			// ................................................
			Document oldCustomer = new DocumentImpl(document,true,false);
			oldCustomer.setNotifyOn(false);
			try {
				// A failed reload is only logged, and the address comparison then runs against
				// whatever the copy holds.
				oldCustomer.reload();
			} catch ( DatastoreException ex ) {
				application.log(ex);
			}
			if ( oldCustomer != null ) {
				// The user is asked only when an inherited address field changed, the customer has
				// contacts, the application has a GUI and a current view exists; in every other
				// case nothing is passed on here.
				if ( addressFieldsChanged( oldCustomer, document ) ) {
					ValueList contacts = document.collectionValue("Contacts");
					if ( contacts.size() > 0 ) {
						if ( application.hasGui() ) {
							View view = application.getCurrentView();
							if ( view != null ) {
								// The first option fires the action event ContactsInheritAddress
								// and the second is empty; the captions come from
								// ViewDialog.yesNoCaptions.
								String message = application.getCaption("Application","Shall the address change be handed down to contacts?");
								String[] options = new String[2];
								options[0] = "actionEvent:ContactsInheritAddress";
								// Keine weitere Aktion bei Klick auf Schaltfläche.
								options[1] = "";
								CollectionDocument changedCustomersInheritAddress = new CollectionDocument(application);
								// Customers awaiting the answer are collected in application data
								// under CustomerChangedAddress. The collection is created on first
								// use and reused afterwards, and this document is appended on each
								// such update.
								if ( application.getData( "CustomerChangedAddress" ) != null ) {
									changedCustomersInheritAddress = (CollectionDocument) application.getData( "CustomerChangedAddress" );
								}
								changedCustomersInheritAddress.addDocument(document);
								application.putData("CustomerChangedAddress",changedCustomersInheritAddress);
								view.showDialog(new ViewDialog((byte) 4,message,null,options,ViewDialog.yesNoCaptions(application)));
							}
						}
					}
				}
			}
			// .................................................
			// LastChange auf das jetzige Datum setzen, falls
			// das Feld vorhanden ist.
			// .................................................
			Value date = new Value(new Date());
			// LastChange is set to the current time on every update of a document that has the
			// field, whether or not anything changed.
			if(document.hasValue("LastChange")){
				document.setValue("LastChange", date);
			}
			// .................................................
			// Projekte des Kontakts als geändert markieren
			// .................................................
			CRMExportUtils.markProjectsAsChanged(document, application);
		}
		// ------------------------------------------------------
		else if ( e.getActionCommand().equals("OnChange_CreateUser") ) {
		// ------------------------------------------------------
			Customer.setNewOwner(document);
		}
		// ------------------------------------------------------
		else if ( e.getActionCommand().equals("OnChange_Private") ) {
		// ------------------------------------------------------
			Customer.setNewOwner(document);
		}
		// ------------------------------------------------------
		else if ( e.getActionCommand().equals("OnChange_Blocked") ) {
		// ------------------------------------------------------
			document.rightsChanged();
		} 
		// ------------------------------------------------------
		else if ( e.getActionCommand().equals("OnChange_LocationCustomer") ) {
		// ------------------------------------------------------
			Application application = document.getApplication();
			// A lookup failure is logged and leaves locationCustomer null, so City keeps its
			// value. City is only overwritten when the linked customer's Location is neither null
			// nor empty and the document has a City field.
			Document locationCustomer = null;
			if ( document.hasValue("LocationCustomer") ) {	
				try {
					locationCustomer = document.followLink("LocationCustomer");
				} catch ( DataNotFoundException ex ) {
					application.log(ex);
				} catch ( AccessException ex ) {
					application.log(ex);
				}
				if (locationCustomer != null) { 
					if ( !locationCustomer.getValue("Location").isNull() && 
							!"".equals(locationCustomer.stringValue("Location")) ) {
						if ( document.hasValue("City") ) {
						document.setValue("City", new Value(locationCustomer.getValue("Location")));
						}
					}
				} //else.... darf ja frei sein.. 
			}
		}
		// ------------------------------------------------------
		else if ( e.getActionCommand().equals("OnChange_Creditor") ) {
		// ------------------------------------------------------
			if ( document.hasValue("Category") ) {	
				// Only a Prospective Customer is promoted to Customer; any other category is kept.
				if ( document.getValue("Category").stringValue().equals("Prospective Customer" )) {
						document.setValue("Category", new Value( "Customer" ));
					}	
			}
		}
		// ------------------------------------------------------
		else if ( e.getActionCommand().equals("OnChange_Confidental") ) {
		// ------------------------------------------------------
			if ( document.hasValue("Contacts") ) {
				// The Confidental value is copied to every linked contact that has the field, and
				// each contact is loaded and saved on its own. A failure is logged and the loop
				// goes on, so some contacts may be saved and others not.
				if ( document.collectionValue("Contacts").size() > 0 ) {
					Application application = document.getApplication();
					Value confidentalValue = document.getValue("Confidental"); 
					ValueList contacts = document.collectionValue("Contacts");
					Document contact = null;
					for ( int i=0; i<contacts.size(); i++ ) {
						try {
							contact = application.load(contacts.get(i).documentLinkValue());
							if ( contact.hasValue("Confidental") ) {
								contact.setValue("Confidental", confidentalValue);
								contact.save(true);
							}
						}
						catch ( DatastoreException ex ) {
							application.log(ex);
						}
						catch ( ApplicationException ex ) {
							application.log(ex);
						}
					}
				}
			}
		}
	}

	/**
	 * Gültigkeit der im Dokument enthaltenen Daten prüfen.
	 * @param document
	 * 	Zu prüfendes Dokument.
	 * @return 
	 * 	<code>true</code>, wenn das Dokument gültig ist.
	 */
	protected boolean valid( Document document ) {
		// Starts like the generic check, then adds category rules from the Projectile
		// customization. Each rule creates a validity only while validity is still null, so only
		// the first failing rule adds its message, and any earlier finding, whether from the
		// validator or the document, hides the rest. Example: validator null,
		// CustomerNumberNotNull true, an empty visible CustomerNumber and Category Lead give a
		// level-2 validity naming CustomerNumber; an empty Special checked later then adds
		// nothing.
		Application application = document.getApplication();
		DocumentValidator validator = new DocumentValidator();
		DocumentValidity validity = validator.validate( document );
		acceptChange(document);
		if ( validity == null ) {
			validity = document.getValidity();
		} else {
			validity.add( document.getValidity() );
		}
		Projectile projectile = (Projectile) application.getComponentOfType(Projectile.class);
		Document config = projectile.getCustomization("Projectile");
		// Without a Projectile customization, every config-driven rule is skipped, but the
		// Subcontractor and RelatedCustomers checks below still run.
		if ( config != null ) {
			// CustomerNumberNotNull gesetzt?
			if ( config.hasValue("CustomerNumberNotNull") ) {
				if ( config.booleanValue("CustomerNumberNotNull") ) {
					// The non-null test on getValue lets a document without a CustomerNumber pass
					// this rule, and a hidden CustomerNumber is not required either.
					if ( document.getValue("CustomerNumber") != null && document.getValue("CustomerNumber").isNull() ) {
						if ( document.isVisible(document.getIndex("CustomerNumber")) ) {
							if ( !document.getValue("Category").isNull() ) {
								if ( document.stringValue("Category").equals("Customer") || 
										document.stringValue("Category").equals("Lead")) {
									if ( validity == null ) {
										String message = application.getCaption("Error","Contact of the category \"Customer\" requires an entry in field") + " " + application.getCaption("Document","CustomerNumber");
										validity = new DocumentValidity(document, (byte) 2, null );							
										validity.invalidateField("CustomerNumber", (byte) 2, message );
									}
								}	
							}	
						}	
					}
				}	
			}	
			// CustomerNumberNotNullSupplier gesetzt?
			if ( config.hasValue("CustomerNumberNotNullSupplier") ) {
				if ( config.booleanValue("CustomerNumberNotNullSupplier") ) {
					if ( document.getValue("CustomerNumber") != null && document.getValue("CustomerNumber").isNull() ) {
						if ( document.isVisible(document.getIndex("CustomerNumber")) ) {
							if ( !document.getValue("Category").isNull() ) {
								if ( document.stringValue("Category").equals("Supplier") || 
										document.stringValue("Category").equals("Lead - Supplier") ) {
									if ( validity == null ) {
										String message = application.getCaption("Error","Contact of the category \"Supplier\" requires an entry in field") + " " + application.getCaption("Document","CustomerNumber");
										validity = new DocumentValidity(document, (byte) 2, null );							
										validity.invalidateField("CustomerNumber", (byte) 2, message );
									}	
								}	
							}	
						}	
					}
				}	
			}
			// CustomerSpecialNotNull gesetzt?
			if ( config.hasValue("CustomerSpecialNotNull") ) {
				if ( config.booleanValue("CustomerSpecialNotNull") ) {
						// Unlike the CustomerNumber rules, the Special rules check neither whether
						// the field is visible nor whether getValue returns null.
						if ( document.getValue("Special").isNull() ) {
							if ( !document.getValue("Category").isNull() ) {					
								if ( document.stringValue("Category").equals("Customer") || 
										document.stringValue("Category").equals("Lead")) {
									if ( validity == null ) {
										String message = application.getCaption("Error","Contact of the category \"Customer\" requires an entry in field") + " " + application.getCaption("Document","Special");
										validity = new DocumentValidity(document, (byte) 2, null );							
										validity.invalidateField("Special", (byte) 2, message );
									}	
								}	
							}	
						}	
					}
			}				
			// DatevCustomerNumberNotNull gesetzt?
			if ( config.hasValue("DatevCustomerNumberNotNull") ) {
				if ( config.booleanValue("DatevCustomerNumberNotNull") ) {
					// This rule uses hasValue instead of a null test and covers the widest set of
					// categories: Customer, Supplier and the three Lead variants.
					if ( document.hasValue("CustomerNumber") ) {		
						if ( document.getValue("CustomerNumber").isNull() ) {
							if ( document.isVisible(document.getIndex("CustomerNumber")) ) {
								if ( !document.getValue("Category").isNull() ) {
									if ( document.stringValue("Category").equals("Customer") ||
											document.stringValue("Category").equals("Supplier") ||
											document.stringValue("Category").equals("Lead") ||
											document.stringValue("Category").equals("Lead - Supplier") ||
											document.stringValue("Category").equals("Lead - Partner") ) {
										if ( validity == null ) {
											String message = application.getCaption("Error","Contacts of the category \"Customer\" or \"Supplier\" require an entry in field") + " " + application.getCaption("Document","CustomerNumber");
											validity = new DocumentValidity(document, (byte) 2, null );							
											validity.invalidateField("CustomerNumber", (byte) 2, message );
										}	
									}	
								}		
							}	
						}
					}	
				}	
			}	
			// SpecialNotNullCustomer gesetzt?
			if ( config.hasValue("SpecialNotNullCustomer") ) {
				if ( config.booleanValue("SpecialNotNullCustomer") ) {
						if ( document.getValue("Special").isNull() ) {
							if ( !document.getValue("Category").isNull() ) {	
								if ( document.stringValue("Category").equals("Customer") ||
										document.stringValue("Category").equals("Prospective Customer") ||
										document.stringValue("Category").equals("Lead") ||
										document.stringValue("Category").equals("Lead - Supplier") ||
										document.stringValue("Category").equals("Lead - Partner") ) {
									if ( validity == null ) {
										String message = application.getCaption("Error","Contacts of the category \"Customer\" or \"Prospective Customer\" require an entry in field") + " " + application.getCaption("Document","Special");
										validity = new DocumentValidity(document, (byte) 2, null );							
										validity.invalidateField("Special", (byte) 2, message );
									}	
								}	
							}	
						}	
					}	
			}	
		}
		// A set Subcontractor flag is rejected for any category other than Supplier, Customer -
		// Supplier or Lead - Supplier; an empty category passes.
		if ( document.hasValue("Subcontractor") ) {
			if ( !document.getValue("Subcontractor").isNull() ) {
				if ( document.booleanValue("Subcontractor") ) { 
					if ( !document.getValue("Category").isNull() ) {
						if ( !document.stringValue("Category").equals("Supplier") && 
							!document.stringValue("Category").equals("Customer - Supplier") && 
							!document.stringValue("Category").equals("Lead - Supplier") ) {
							if ( validity == null ) {
								String message = application.getCaption("Error","Contact which is not of the category \"Supplier\" can't have an entry in field") + " " + application.getCaption("Document","Subcontractor");
								validity = new DocumentValidity(document, (byte) 2, null );							
								validity.invalidateField("Subcontractor", (byte) 2, message );
							}	
						}			
					}
				}	
			}
		}	
		if ( document.hasValue("RelatedCustomers") ) {
			ValueList relatedCustomers = document.collectionValue("RelatedCustomers");
			// A customer that lists its own link among RelatedCustomers is always flagged, even
			// when an earlier rule already built a validity; in that case the document's validity
			// is merged in before the field is marked.
			Value self = new Value(document.createDocumentLink());
			if ( relatedCustomers.contains(self) ) {
				if ( validity == null ) {
					validity = new DocumentValidity( document, (byte) 2, null );
				} else {
					validity.add( document.getValidity() );
				}
				validity.invalidateField("RelatedCustomers", (byte) 2, "CIRCULAR_REFERENCES_ARE_NOT_ALLOWED_IN_THIS_COLLECTION");
			}
		}
		// Any validity, whatever its level, makes the result false and is stored on the document.
		if ( validity != null ) {
			document.setValidity( validity );
			return false;
		}
		return true;
	}
	
	/**
	 * Gültigkeit der im Dokument enthaltenen Daten prüfen. Wird aufgerufen, 
	 * wenn der Benutzer Daten ändert.
	 * @param document
	 * 	Zu prüfendes Dokument.
	 * @return 
	 * 	Immer <code>true</code>.
	 */
	protected boolean acceptChange( Document document ) {
		// valid calls this before merging, so a validity stored here would be picked up through
		// getValidity.
		DocumentValidity validity = null;
		if ( validity != null ) {
			document.setValidity( validity );
			return false;
		}
		return true;
	}

	/**
	 * Checks whether the address related fields are changed.
	 * 
	 * @param oldCustomer
	 *            {@link Document} before the update
	 * @param customer
	 *            {@link Document} after update
	 * @return <code>true</code> if the address related fields are changed. 
	 */
	private boolean addressFieldsChanged(Document oldCustomer,
			Document customer) {
		// Only the keys of the map are used; the values are ignored. The first field whose old and
		// new values compare as different returns true, and an empty map returns false.
		Map<String, Value> inheritAddressFields = Customer.getInheritAddressFieldsInContact(customer);
		
		for (String addressField : inheritAddressFields.keySet()) {
			if (oldCustomer.getValue(addressField).compareTo((byte) 1, customer.getValue(addressField))) {
				return true;
			}
		}
		return false;
	}

}
