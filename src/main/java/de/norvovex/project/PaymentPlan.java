/*
 * Creates an invoice when a payment plan is closed, and refreshes the sum of the plan's contract.
 * createInvoiceOnClosing checks whether PaymentPlanClosed is now true, and for an edited record
 * whether it just changed from false to true. If no invoice is linked yet, it builds an invoice
 * header for the project reached through the plan's contract and adds a line built from the plan.
 * It then mails the project office group through sendMail and stamps who closed the plan and when.
 * Failures are mostly logged, so a save that triggers this is not aborted.
 */
package de.norvovex.project;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.access.AccessManager;
import com.infodesire.v20.access.DirectoryService;
import com.infodesire.v20.access.Group;
import com.infodesire.v20.access.User;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.MalformedDocumentLinkException;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.link.Links;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.log.base.SimpleMemoryLog;
import com.infodesire.v20.mail.BsmMailer;
import com.infodesire.v20.mail.mail2.persistency.PersistentMail;
import com.infodesire.v20.mail.mail2.recipient.EntityBasedInternalRecipient;

import de.norvovex.pmkernel.ContractStatus;
import de.norvovex.projectile.ClientSettingsDocument;
import de.norvovex.projectile.Projectile;

import java.util.Iterator;
import java.util.Set;

public class PaymentPlan {
	/**
	 * Field names on the payment plan document, used as keys for hasValue, getValue and setValue.
	 */
	public static final String PAYMENT_MODE = "PaymentMode";
	public static final String SYSTEM_GENERATED = "SystemGenerated";
	public static final String INVOICE_HEADER = "InvoiceHeader";
	public static final String PAYMENT_PLAN_CLOSED_WHEN = "PaymentPlanClosedWhen";
	public static final String PAYMENT_PLAN_CLOSED_BY = "PaymentPlanClosedBy";
	public static final String FINAL_BOOKING = "FinalBooking";

	/**
	 * insert marks a record being inserted; such records, and records in state 0, are judged by
	 * their current flag alone instead of being compared with the stored copy.
	 */
	public static void createInvoiceOnClosing(Document paymentPlan, boolean insert) {
		Application application = paymentPlan.getApplication();
		Projectile projectile = (Projectile) application.getComponentOfType(Projectile.class);
		if (paymentPlan.hasValue("PaymentPlanClosed")) {
			boolean closed = false;
			// Loading the stored version means a plan that was already closed and is saved again
			// yields no second invoice.
			if (paymentPlan.getState() != 0 && !insert) {
				Document original = new Document(paymentPlan);
				try {
					// Datastore actions are switched off while the stored copy is cloned and
					// reloaded, so that loading runs no actions; finally switches them back on
					// even when reload throws.
					paymentPlan.getDatastore().activateActions(false);
					try {
						original.cloneFrom(paymentPlan, true, false, false);
						original.reload();
					} finally {
						paymentPlan.getDatastore().activateActions(true);
					}
					Value originalValue = original.getValue("PaymentPlanClosed");
					Value currentValue = paymentPlan.getValue("PaymentPlanClosed");
					// Only a false-to-true change counts; true to true or true to false leaves
					// closed false.
					if (originalValue.booleanValue() == false && currentValue.booleanValue() == true)
						closed = true;
				} catch (DatastoreException ex) {
					application.handleException(ex);
				}
			} else {
				closed = paymentPlan.booleanValue("PaymentPlanClosed");
			}

			if (closed) {
				Document invoiceDoc = null;
				try {
					// An invoice header already linked to the plan stops creation; lookup failures
					// are logged and treated as no invoice.
					invoiceDoc = paymentPlan.followLink(PaymentPlan.INVOICE_HEADER);
				} catch (DataNotFoundException ex) {
					application.log(ex);
				} catch (AccessException ex) {
					application.log(ex);
				}
				if (invoiceDoc == null) {
					Document contractDoc = null;
					DocumentLink projectLink = null;
					Document projectDoc = null;
					// The project is reached as plan → Contract → Project. An access failure is
					// swallowed, leaving projectLink null, which skips creation below.
					if (!paymentPlan.getValue("Contract").isNull()) {
						try {
							contractDoc = paymentPlan.followLink("Contract", false);
							if (contractDoc != null && !contractDoc.getValue("Project").isNull()) {
								projectLink = contractDoc.documentLinkValue("Project");
								projectDoc = application.getDocument(projectLink);
							}
						} catch (AccessException ex) {
						} catch (DatastoreException ex) {
							application.log(ex);
						}
					}

					if (paymentPlan.hasValue("Percentage") && paymentPlan.hasValue("InvoiceAmount")
							&& projectLink != null) {
						// contractDoc is set whenever projectLink is, so the test reduces to: the
						// contract has no status field, a null status, or a status other than
						// CLOSED.
						if (contractDoc != null && (!contractDoc.hasValue("ContractStatus")
								|| contractDoc.getValue("ContractStatus").isNull())
								|| (!contractDoc.stringValue("ContractStatus").equals(ContractStatus.CLOSED.toString()))) {
							boolean createInvoice = false;
							// Plans with a PaymentMode field are invoiced only in "Milestone"
							// mode, unless the document property IgnoreModeForInvoiceCreation is
							// true; plans without the field are always invoiced.
							if (paymentPlan.hasValue(PaymentPlan.PAYMENT_MODE)) {
								Value mode = paymentPlan.getValue(PaymentPlan.PAYMENT_MODE);
								Value ignoreMode = paymentPlan.getProperty("IgnoreModeForInvoiceCreation");
								if (!mode.isNull() && mode.stringValue().equals("Milestone")
										|| ignoreMode != null && ignoreMode.booleanValue()) {
									createInvoice = true;
								}
							} else {
								createInvoice = true;
							}
							if (createInvoice) {

								Document invoiceHeader = application.createDocument("InvoiceHeader");

								// When Description is generated on billing (property true), no
								// description is preset here and the autonumbering below is
								// skipped as well.
								Value generateDescriptionOnBilling = invoiceHeader.getProperty("Description",
										"GenerateDescriptionOnBilling");
								if (generateDescriptionOnBilling == null
										|| generateDescriptionOnBilling.booleanValue() == false)
									invoiceHeader.setValue("Description",
											application.getCaption("TimedActions", "Automatically generated Invoice"));

								invoiceHeader.setValue("Project", projectLink);
								invoiceHeader.setValue("InvoiceDate", application.getLocalTime().now());
								// The billing period depends on a settings flag and is then passed
								// to presetBillingPeriod for further defaults.
								invoiceHeader.setValue("BillingPeriod",
										(projectile.getSettings().getIsRealtechVersion()) ? "Fixed" : "Expense");
								InvoiceHeader.presetBillingPeriod(invoiceHeader);
								invoiceHeader.setValue("Note",
										application.getCaption("TimedActions", "Automatically generated Invoice"));

								// autonumbering
								for (int i = 0; i < invoiceHeader.size(); i++) {
									// Every field carrying an AutoNumber property except
									// Description is numbered. A failing field is logged and the
									// loop carries on with the rest.
									if (invoiceHeader.getProperty(i, "AutoNumber") != null
											&& invoiceHeader.getField(i).getName().equals("Description") == false) {
										if (generateDescriptionOnBilling == null
												|| generateDescriptionOnBilling.booleanValue() == false) {
											try {
												invoiceHeader.autoNumber(i);
											} catch (Exception ex) {
												application.log(ex);
											}
										}
									}
								}

								// A final booking takes its VAT link from the client settings for
								// closing invoices; without settings or a VAT link, the header
								// keeps its default.
								if (paymentPlan.hasValue("FinalBooking") && paymentPlan.booleanValue("FinalBooking")) {
									DocumentLink vat = null;
									ClientSettingsDocument settings = projectile.getClientSettings();
									if (settings != null) {
										vat = settings.getVATForClosingInvoice();
										if (vat != null)
											invoiceHeader.setValue("ValueAddedTax", vat);
									}
								}
								try {
									// The header is saved before the line is built from it and
									// saved again afterwards. A failure while building or saving
									// the line is only logged, so the header is still saved and
									// mailed.
									invoiceHeader.save(true);

									try {
										// Now generate InvoiceLine

										InvoiceLine line = new InvoiceLine(invoiceHeader, paymentPlan,
												InvoiceLine.KIND_PAYMENT_PLAN);
										Document position = line.getBobData();
										position.save(true, false);

									} catch (Exception ex) {
										application.log(ex);
									}

									invoiceHeader.save(true);

									// A RuntimeException from sendMail, such as a missing group
									// key, is caught by the outer catch and logged.
									sendMail(paymentPlan, invoiceHeader);

									// The closing user and time are written only when the plan has
									// a PaymentPlanClosedBy field; PaymentPlanClosedWhen is set
									// only inside that branch.
									if (paymentPlan.hasValue(PaymentPlan.PAYMENT_PLAN_CLOSED_BY)) {
										if (paymentPlan.hasValue(PaymentPlan.PAYMENT_PLAN_CLOSED_BY)) {
											Document user = projectile.getUser();
											if (user != null) {
												paymentPlan.setValue(PaymentPlan.PAYMENT_PLAN_CLOSED_BY,
														user.createDocumentLink());
											}
										}
										if (paymentPlan.hasValue(PaymentPlan.PAYMENT_PLAN_CLOSED_WHEN)) {
											paymentPlan.setValue(PaymentPlan.PAYMENT_PLAN_CLOSED_WHEN,
													application.getLocalTime().now());
										}
										// Saving the plan stores the flag as true, so a later save
										// sees no false-to-true change.
										paymentPlan.save(true, false);
										paymentPlan.rightsChanged();
									}
								} catch (Exception ex) {
									application.log(ex);
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Does nothing for a null invoice or a blank project office setting. Otherwise it builds a
	 * draft mail scheduled for now, addressed to every group member that maps to an employee
	 * document, and sends it through the internal mailer.
	 */
	private static void sendMail(Document paymentPlan, Document invoice) {
		if (invoice == null)
			return;
		Application application = invoice.getApplication();
		Projectile projectile = (Projectile) application.getComponentOfType(Projectile.class);
		String sendToGroup = projectile.getDefault().getMailProjectOffice();
		if (sendToGroup != null && sendToGroup.trim().equals("") == false) {

			PersistentMail mail = PersistentMail.createNew(application, (byte) 1, "DRAFTS");
			mail.setScheduled(application.getLocalTime().now());
			String subject = new LocalizedString("Application", "Invoice creation according to payment plan $0", paymentPlan.getDisplayName())
					.toString(application);
			String text = new LocalizedString("Application", "Invoice enclosed has been created on the basis of payment plan $0",
					paymentPlan.getDisplayName()).toString(application);

			DocumentLink groupLink = null;
			try {
				// A malformed group link is logged and no mail is sent.
				groupLink = new DocumentLink(sendToGroup);
			} catch (MalformedDocumentLinkException ex) {
				application.log(ex);
			}
			if (groupLink != null) {
				DirectoryService directoryService = (DirectoryService) application
						.getComponentOfType(DirectoryService.class);
				
				String groupId = null;
				try {
					// A missing group key is rethrown unchecked instead of being logged here.
					groupId = Links.getFirstKey(application, groupLink);
				} catch (DataNotFoundException ex) {
					throw new RuntimeException(ex);
				}
				// The group key string is parsed as the numeric group id.
				int roleId = (new Value(groupId)).intValue();
				AccessManager am = application.getAccessManager();
				
				Document currentUser = projectile.getUser();
				// The client comes from the current user, falling back to the plan's client when
				// no user is known.
				String clientId = currentUser != null ? currentUser.getClientId() : paymentPlan.getClientId();
				Group group = am.getGroupById(clientId, new Integer(roleId));
				Set<Integer> users = group.getUsers();
				Iterator<Integer> iteratorUsers = users.iterator();
				while ( iteratorUsers.hasNext()) {
					Integer id = iteratorUsers.next();
					User user = am.getUserById(clientId, id);

					Document emp = directoryService.remapUser(user);
					// Members without an employee document from remapUser are skipped and receive
					// no mail.
					if (emp != null) {
						mail.addRecipient(
								new EntityBasedInternalRecipient(application.getClientId(), directoryService,
										application.getAccessManager(), emp.createDocumentLink()));
					}
				}
				mail.setText(text);
				mail.setSubject(subject);
				mail.addReference(invoice.createDocumentLink());
				mail.addReference(paymentPlan.createDocumentLink());

				// Send errors collect in the memory log and are only written to the application
				// log.
				SimpleMemoryLog log = new SimpleMemoryLog(application);
				BsmMailer internalMailServer = (BsmMailer) application.getComponentOfType(BsmMailer.class);
				internalMailServer.send(mail, log);
				if (log.hasErrors()) {
					application.log(log.toString(application));
				}
			}
		}

	}

	/**
	 * A null plan or missing contract is ignored; the contract's sum is recomputed by Contract,
	 * and any exception is logged.
	 */
	public static void refreshContractSum(Document paymentPlan) {
		if (paymentPlan == null)
			return;
		Application application = paymentPlan.getApplication();
		try {
			Document contract = paymentPlan.followLink("Contract", false);
			if (contract != null) {
				Contract.refreshContractSum(contract);
			}
		} catch (Exception ex) {
			application.log(ex);
		}

	}
}
