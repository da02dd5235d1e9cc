/*
 * Handles lifecycle events of Account documents, chosen by the action command string. On creation
 * it fills the currency from the configuration and stamps the creation time. On a parent change it
 * copies bank, project, currency and category from the parent. After insert it links the new
 * account into the parent's sub-accounts. Validation combines the generic validator with account
 * rules. These rules cover system-account uniqueness, an unchanged currency and several parent,
 * project and category constraints, and they require that the account number holds no letters.
 */
package de.norvovex.templates.application;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.QueryExpression;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentImpl;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DocumentValidator;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.DateTime;

import de.norvovex.projectile.ConfigDocument;
import de.norvovex.projectile.Projectile;

import java.awt.event.ActionEvent;

public class ActionListener_Account
    implements ExtendedActionListener {

    @Override
    public void actionPerformed(ActionEvent e) throws Exception {
        // Diese Ereignismethode wird auf der Dokumentinstanz ausgeführt, an
        // die der ActionListener gebunden ist.

        Document account = (Document)e.getSource();
        Application application = account.getApplication();
        // The Projectile component is only used on AfterCreate, to read the default currency.
        Projectile projectile = (Projectile)application.getComponentOfType(Projectile.class);

        if (e.getActionCommand().equals("AfterCreate")) {
            ConfigDocument config = projectile.getConfig();
            if (config!=null) {
                DocumentLink link = config.getCurrency();
                // The currency is only set when both a configuration and a currency link exist;
                // otherwise the field stays as created.
                if (link!=null) account.setValue("Currency",link);
            }

            DateTime today = application.now();
            account.setValue("Created",new Value(today,(byte)4));

        } else
        if (e.getActionCommand().equals("OnChange_ParentAccount")) {
            Document parentAccount = application.getDocument(
                account.getValue("ParentAccount").documentLinkValue()
                );
            // Values are only copied while the document state is 0 and a parent link is set, so
            // changing the parent afterwards leaves these four fields alone.
            if ((account.getState() == 0)
                && (account.getValue("ParentAccount").documentLinkValue()!=null)) {

                // Werte des übergeordneten Kontos übernehmen
                parentAccount = application.getDocument(
                    account.getValue("ParentAccount").documentLinkValue()
                    );
                Value bank = parentAccount.getValue("Bank");
                Value project = parentAccount.getValue("Project");
                Value currency = parentAccount.getValue("Currency");
                Value accountCategory = parentAccount.getValue("AccountCategory");

                account.setValue("Bank",bank);
                account.setValue("Project",project);
                account.setValue("Currency",currency);
                account.setValue("AccountCategory",accountCategory);
            }
            
        } else
            if (e.getActionCommand().equals("ValidityChecking")) {
            	valid(account);
        } else
            if (e.getActionCommand().equals("AcceptChange")) {
            	acceptChange(account);
        } else
        if (e.getActionCommand().equals("BeforeInsert")) {
        	
        } else
        if (e.getActionCommand().equals("AfterInsert")) {
            // Trägt das Konto als Unterkonto im übergeordneten Konto ein
            // und speichert dieses;

            Document parentAccount = null;
            // Both checks are needed: the field may be absent, or present with an empty link.
            if (account.hasValue("ParentAccount") && account.getValue("ParentAccount").documentLinkValue()!=null) {
                try {
                    parentAccount = application.getDocument(
                        account.getValue("ParentAccount").documentLinkValue(),true
                        );
                    // The new account is appended as a link to the parent's SubAccount collection,
                    // and the parent is saved right away so the link persists.
                    parentAccount.getValue("SubAccount").collectionValue()
                        .add(new Value(
                            new DocumentLink(account)
                            ),(byte)1);
                    parentAccount.save(true);
                } catch (DatastoreException ex) {
                    // Load and save failures are passed to the application's handler, so the
                    // insert of the child account itself is not undone.
                    application.handleException(ex);
                } catch (AccessException ex) {
                    application.handleException(ex);
                }
            }
        } else
            if (e.getActionCommand().equals("BeforeDelete")) {

            }
    }
    
    /**
     * Returns false and stores the merged validity on the document when any check fails. Generic
     * validator errors come first, then any validity already on the document, then the account
     * rules. Each rule that fails either creates a new validity or merges the document's current
     * one into it, and then marks its field.
     */
    protected boolean valid(Document document) {
    	Application application = document.getApplication();
    	
        DocumentValidator validator = new DocumentValidator();
        DocumentValidity v = validator.validate( document );
        // acceptChange runs after the generic validation and changes nothing as written, so v
        // comes only from the validator or the document.
        acceptChange(document);

        if (v == null) {
        	v = document.getValidity();
        } else {
        	v.add(document.getValidity());
        }
                
        // Andere Systemkonten zurücksetzen, wenn dieses Konto Systemkonto ist
        if (document.getValue("SystemAccount")!=null 
        		&& !document.getValue("SystemAccount").isNull() 
        		&& document.booleanValue("SystemAccount")) {
        	
        	// Looks up other Account documents that are flagged as system account, filtered by
        	// this document's Account value, and clears their flag.
        	Query query = new Query();
        	query.setDocumentType("Account");
        	query.addQueryExpression(
        			new QueryExpression("SystemAccount", (byte)0, new Value(true))
        	);
        	query.addQueryExpression(
        			new QueryExpression("Account",(byte)1, document.getValue("Account"))
        	);
        	
        	CollectionDocument result = application.performQuery(query);
        	for (int i=0;i<result.getDocumentCount();i++) {
        		Document oldSystemAccount = result.getDocument(i);
        		oldSystemAccount.setValue("SystemAccount",new Value(false));
        		// These saves happen during validation, before it is known whether this document
        		// passes, so they persist even if it fails.
        		try {
					oldSystemAccount.save(true);
				} catch (DatastoreException ex) {
					application.handleException(ex);
				} catch (ApplicationException ex) {
					application.handleException(ex);
				}
        	}        	
        }
        
        
        Projectile projectile = (Projectile)application.getComponentOfType(Projectile.class);
        Document config = projectile.getCustomization("Projectile");
        // The following rules only run when the customization flag is set and the document state
        // is not 0.
        if (config!=null && config.hasValue("CommerzbankRelease") && config.booleanValue("CommerzbankRelease")
        		&& document.getState() != 0) {
        	// Gespeicherten Stand laden, um die Währung zu vergleichen
        	Document stored = new DocumentImpl(document,true,false);
        	// The clone is reloaded from the datastore to get the stored currency; if that fails,
        	// the error is handled and the comparison uses the unreloaded clone.
        	try {
        		stored.cloneFrom(document,true,false);
        		stored.reload();
        	} catch (DatastoreException ex) {
        		application.handleException(ex);
        	}

        	// A changed currency is rejected, so an existing account keeps the currency it was
        	// stored with.
        	if (!document.getValue("Currency").compareTo((byte)0, stored.getValue("Currency"))) {
        		if (v == null) {
        			v = new DocumentValidity(document,(byte)2,null);
        		} else {
        			v.add(document.getValidity());
        		}
        		
        		v.invalidateField(
        				"Currency",
        				(byte)2,
        				"The currency of existing accounts cannot be altered"
        		);
        	}
        	
        	
        	if (document.getValue("ParentAccount")!=null && !document.getValue("ParentAccount").isNull()
                && document.getValue("Account")!=null && !document.getValue("Account").isNull()) {
        		
        		// Rejects a parent link that points to this same document.
        		if (document.getValue("ParentAccount").compareTo((byte)0, new Value(new DocumentLink(document)))) {
        			if (v == null) {
        				v = new DocumentValidity(document,(byte)2,null);
        			} else {
        				v.add(document.getValidity());
        			}
        			
        			v.invalidateField(
        					"ParentAccount",
        					(byte)2,
        					"The parent account cannot be identical to the current account"
        			);
        		}
        	}
        	
        	if (document.getValue("AccountCategory")!=null && !document.getValue("AccountCategory").isNull() 
        		&& document.getValue("Project")!=null && !document.getValue("Project").isNull()) {
        		
        		if ((document.stringValue("AccountCategory").equals("Cashbox")) 
        				|| ((document.stringValue("AccountCategory").equals("Projektkonto")))){
        			
        			// For Cashbox and Projektkonto accounts, another account filtered by this
        			// Account value that references the same project counts as a conflict.
        			Query query = new Query();
        			query.setDocumentType("Account");
        			query.addQueryExpression(
        					new QueryExpression("Account", (byte)1, document.getValue("Account"))
        			);
        			query.addQueryExpression(
        					new QueryExpression("Project", (byte)0, document.getValue("Project"))
        			);
        			
        			CollectionDocument result = application.performQuery(query);
        			// One or more matches is enough to mark Project invalid.
        			if (result.getDocumentCount()>0) {
        				
        				if (v == null) {
                			v = new DocumentValidity(document,(byte)2,null);
                		} else {
                			v.add(document.getValidity());
                		}
                		v.invalidateField("Project", (byte)2,"There is already one account which references this project");
        			}
        		}
        	}
        	
        	if (document.getValue("ParentAccount")!=null && !document.getValue("ParentAccount").isNull()) {
        		
        		Document parentAccount = null;
        		try {
        			DocumentLink dl = document.documentLinkValue("ParentAccount");
        			// Access control is switched off on the link, so the parent is loaded even if
        			// the current user could not open it; a load failure leaves the parent null
        			// and skips the check.
        			dl.setAccessControl(false);
					parentAccount = application.getDocument(dl);
				} catch (DatastoreException e) {
					application.handleException(e);
				} catch (AccessException e) {
					application.handleException(e);
				}
				
				// A parent of category Projektkonto marks this account's category field invalid.
				if (parentAccount!=null && parentAccount.getValue("AccountCategory")!=null && !parentAccount.getValue("AccountCategory").isNull()) {
					if (parentAccount.stringValue("AccountCategory").equals("Projektkonto")) {
						
						if (v == null) {
                			v = new DocumentValidity(document,(byte)2,null);
                		} else {
                			v.add(document.getValidity());
                		}
                		v.invalidateField("AccountCategory", (byte)2,"The parent account may not be one of the category project account");
					}
				}
        	}
        	
        	if (document.getValue("AccountCategory")!=null && !document.getValue("AccountCategory").isNull()) {
				// A Sammelkonto must not carry a project reference.
				if (document.stringValue("AccountCategory").equals("Sammelkonto")) {
					
					if (document.getValue("Project")!=null && !document.getValue("Project").isNull()) {
						
						if (v == null) {
                			v = new DocumentValidity(document,(byte)2,null);
                		} else {
                			v.add(document.getValidity());
                		}
                		v.invalidateField("Project", (byte)2,"A collection account may not contain a reference to a project");
					}
				}
        	}
			
        }
        
        // Runs for every state, outside the customization block.
        if (!document.getValue("Account").isNull()) {
			String f = document.stringValue("Account");
			for (int i=0;i<f.length();i++) {
				char x = f.charAt(i);
				// Only letters are rejected; digits and other characters such as '-' pass. For
				// "12A4" the loop stops at index 2.
				if (Character.isLetter(x)) {
					
					if (v == null) {
            			v = new DocumentValidity(document,(byte)2,null);
            		} else {
            			v.add(document.getValidity());
            		}
            		v.invalidateField("Account", (byte)2,application.getCaption("Validity", "Contents of field must be a number"));
					
					// Stops after the first letter, so the field is marked only once.
					break;
				}
			}			
        }
        
        // Any rule that failed leaves v non-null, so the validity is written back and validation
        // fails.
        if (v != null) {
            document.setValidity(v);
            return false;
        }
        return true;
    }
    

    /**
     * v is never assigned, so this always returns true and leaves the document untouched.
     */
    protected boolean acceptChange(Document account) {
        DocumentValidity v = null;
        if (v != null) {
           
           account.setValidity(v);
           return false;
        }
        return true;
    }


}
