/*
 * Keeps an offer line's derived fields, and the documents linked to it, in step with edits by
 * dispatching on the action command of each document event. Field-change commands (OnChange_*)
 * adjust single values: the position unit from the project's commission type, the trade discount,
 * normal and minimum hours, the VA value, and the manual hours of a grouping position.
 * BeforeInsert and BeforeUpdate recompute the line itself: unit price, rights, project-currency
 * amount, cost sums, and the valid-from date with product fields. AfterInsert, AfterUpdate and
 * AfterDelete act on other documents: the offer header, the grouping documents and the surcharge
 * positions. ValidityChecking merges the generic validator's result with the validity already on
 * the document.
 */
package de.norvovex.templates.application;

import com.infodesire.v20.J;
import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DocumentValidator;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.document.Value;

import de.norvovex.modules.groupingPositions.GroupingPositionsUtils;
import de.norvovex.pmkernel.DocumentType;
import de.norvovex.pmkernel.cache.ComputationCache;
import de.norvovex.pmkernel.util.ServiceCostUtils;
import de.norvovex.project.InvoiceLine;
import de.norvovex.project.OfferHeader;
import de.norvovex.project.OfferLine;
import de.norvovex.project.Position;
import de.norvovex.project.pricing.ExternalJobPricing;
import de.norvovex.projectile.Projectile;

import java.awt.event.ActionEvent;

/**
 * Action listener for document type "OfferLine"
 */
public class ActionListener_OfferLine implements ExtendedActionListener {

	@Override
	public void actionPerformed(ActionEvent ae) throws Exception {

		// The event source must be the offer line Document itself; any other source makes this
		// cast throw out of actionPerformed.
		Document offerLine = (Document) ae.getSource();
		Application application = offerLine.getApplication();

		// AfterCreate does nothing. Every other command is tested against the chain below, and a
		// command that matches none of them also does nothing.
		if (!ae.getActionCommand().equals("AfterCreate")) {

			/*
			 * OnChange Events
			 */
			if (ae.getActionCommand().equals("OnChange_Offer")) {

				// This only acts when the document type has a PositionUnit field. A project whose
				// TypeCommision is "Festpreis" forces the unit to "Fixed price"; any other or
				// empty commission type leaves the unit as it is.
				if (offerLine.hasValue("PositionUnit")) {

					try {

						DocumentLink offerLink = offerLine
								.documentLinkValue("Offer");

						// Access control is switched off on the link so the offer loads whatever
						// the current user's rights on it are.
						offerLink.setAccessControl(false);

						Document offer = application.getDocument(offerLink);

						// An offer without a project link leaves the position unit unchanged.
						if (offer.getValue("Project").documentLinkValue() != null) {

							Document project = offer.followLink("Project",
									false);

							if (project != null) {
								if (!project.getValue("TypeCommision").isNull()) {
									if (project.stringValue("TypeCommision")
											.equals("Festpreis")) {
										offerLine.setValue("PositionUnit",
												"Fixed price");
									}
								}
							}

						}

					} catch (DatastoreException dse) {

						// A datastore failure is logged and the event still completes, with the
						// position unit untouched.
						application.log(dse);

					} catch (AccessException e) {
					}
				}

			} else if (ae.getActionCommand().equals("OnChange_TradeDiscount")) {

				// A trade discount change uses the one-argument calculation. An external amount
				// change uses the two-argument form with false.
				InvoiceLine.calculateTradeDiscount(offerLine);

			} else if (ae.getActionCommand().equals("OnChange_AmountExternal")) {

				InvoiceLine.calculateTradeDiscount(offerLine, false);

			} else if (ae.getActionCommand().equals("OnChange_Hours")) {

				// This is skipped when getState() returns 0. In that case only the
				// HoursNormal/HoursMinimum seeding and the grouping total below run.
				if (offerLine.getState() != 0) {

					Projectile projectile = (Projectile) application
							.getComponentOfType(Projectile.class);
					ComputationCache recalculateCache = projectile
							.getComputationCache();

					// The copy is cloned from the edited line and then reloaded, so `original` can
					// supply the Hours to compare the edited value against.
					Document original = new Document(offerLine, true, false);

					try {

						original.cloneFrom(offerLine, true, false);
						original.reload();

					} catch (DatastoreException ex) {
						// If reloading fails, the error is logged and the comparison still runs on
						// whatever the copy holds.
						application.log(ex);
					}

					// calculateSelf runs with the shared computation cache only when this
					// comparison of the edited Hours with the reloaded Hours returns false.
					if (offerLine.get("Hours").compareTo((byte) 0,
							original.get("Hours")) == false) {

						OfferLine offerLineUtil = new OfferLine(offerLine);
						offerLineUtil.calculateSelf(recalculateCache);

					}

				}

				// HoursNormal and HoursMinimum are seeded from Hours only while they are empty.
				// For example, entering Hours 8 first sets both to 8; changing Hours to 10 later
				// leaves them at 8.
				if (offerLine.hasValue("HoursNormal")
						&& offerLine.getValue("HoursNormal").isNull()) {
					offerLine.setValue("HoursNormal",
							offerLine.getValue("Hours"));
				}

				if (offerLine.hasValue("HoursMinimum")
						&& offerLine.getValue("HoursMinimum").isNull()) {
					offerLine.setValue("HoursMinimum",
							offerLine.getValue("Hours"));
				}

				// When the line is linked to a grouping position that has a HoursManual field,
				// that field is rebuilt as the sum of Hours over every line in the grouping's
				// OfferLines collection.
				if (offerLine.hasValue("OfferGroupingPosition"))
					if (!offerLine.getValue("OfferGroupingPosition").isNull()) {

						Document offerGroupingPosition = offerLine
								.load("OfferGroupingPosition");
						double hours = 0;
						if (offerGroupingPosition.hasValue("HoursManual")) {

							for (Value link : offerGroupingPosition
									.collectionValue("OfferLines")) {

								Document line = application.load(link
										.documentLinkValue());
								// For its own entry the edited line adds Hours from the in-memory
								// document, not from the loaded copy. For example, stored lines of
								// 4 and 6, with the 6 being edited to 8, give 12 rather than 10.
								if (line.equalKeys(offerLine))
									hours += offerLine.doubleValue("Hours");
								else
									hours += line.doubleValue("Hours");

							}

							// Precision defaults to 3 when the HoursManual field declares no
							// Precision property.
							int precision = offerGroupingPosition
									.getProperty("HoursManual", "Precision",
											new Value(3)).intValue();

							// The total passes through convertToPt at that precision before it is
							// stored. save(true) then writes the grouping position at once,
							// outside the offer line's own save.
							hours = GroupingPositionsUtils.convertToPt(
									offerGroupingPosition, hours, precision);
							offerGroupingPosition.setValue("HoursManual", hours);
							offerGroupingPosition.save(true);
						}

					}

			} else if (ae.getActionCommand()
					.equals("OnChange_OfferGroupingPosition")
					|| ae.getActionCommand().equals("OnChange_OfferBlock")) {
				// VA aus OfferGroupingPosition bzw. OfferBlock uebernehmen
				Value vA = null;
				// VA is taken from the grouping position when one is linked, otherwise from the
				// block. The grouping position wins when both are set. With neither link, or a
				// null linked VA, the line's VA stays unchanged.
				if (!offerLine.getValue(DocumentType.OFFER_GROUPING_POSITION)
						.isNull()) {
					vA = offerLine.getLinked(DocumentType.OFFER_GROUPING_POSITION
							+ ".VA");
				} else if (!offerLine.getValue(DocumentType.OFFER_BLOCK)
						.isNull()) {
					vA = offerLine.getLinked(DocumentType.OFFER_BLOCK + ".VA");
				}
				if (vA != null)
					offerLine.setValue("VA", vA);
			}

			else if (ae.getActionCommand().equals("ValidityChecking")) {

				// The boolean from valid is not used here; the outcome reaches the caller only
				// through the validity stored on the document.
				valid(offerLine);

			} else if (ae.getActionCommand().equals("AcceptChange")) {

				acceptChange(offerLine);

				// Aufschlagspositionen erzeugen
			} else if (ae.getActionCommand().equals("AfterInsert")) {
				// AfterInsert and AfterDelete regenerate surcharge positions with false;
				// AfterUpdate passes true.
				OfferHeader.createSurchargePosition(application, offerLine,
						false);
			} else if (ae.getActionCommand().equals("AfterUpdate")) {

				// After every update of a line that is linked to an offer, the offer header is
				// loaded and saved again. Load or save failures are logged.
				if (offerLine.get("Offer").documentLinkValue() != null) {

					try {

						Document offerHeader = application.load(offerLine.get(
								"Offer").documentLinkValue());
						offerHeader.save(true);

					} catch (DatastoreException ex) {
						application.log(ex);
					}

				}

				// Grouping documents are updated before the surcharge positions are regenerated.
				GroupingPositionsUtils.updateGroupingDocs(offerLine);
				OfferHeader.createSurchargePosition(application, offerLine,
						true);
			} else if (ae.getActionCommand().equals("BeforeInsert")) {

				// The unit price is computed before calculateSelf runs with the shared computation
				// cache, so the recalculation sees the new price.
				Projectile projectile = (Projectile) application
						.getComponentOfType(Projectile.class);
				ComputationCache recalculateCache = projectile
						.getComputationCache();

				OfferLine.calculateUnitPrice(offerLine);

				OfferLine offerLineUtil = new OfferLine(offerLine);
				offerLineUtil.calculateSelf(recalculateCache);

				Document offer = null;

				try {

					// As in OnChange_Offer, the offer is read with access control off. Rights are
					// created only when the offer has a project, while header rights are adopted
					// for any offer found.
					DocumentLink offerLink = offerLine
							.documentLinkValue("Offer");

					offerLink.setAccessControl(false);

					offer = application.getDocument(offerLink);

					if (offer != null) {

						if (offer.getValue("Project").documentLinkValue() != null) {
							OfferLine offerLineF = new OfferLine(offerLine);
							offerLineF.createRights(false);
						}

						OfferLine offerLineF = new OfferLine(offerLine);
						offerLineF.adoptHeaderRights(false);

					}

				} catch (DataNotFoundException ex) {
					// should not be reported
				} catch (DatastoreException ex) {
					// Datastore and access failures are logged. Insertion continues with the
					// remaining calculations either way.
					application.log(ex);
				} catch (AccessException ex) {
					application.log(ex);
				}

				// AmountExternalOriginal keeps the first external amount. For example, a line
				// inserted with AmountExternal 500 keeps 500 there even if AmountExternal is
				// edited later.
				if (offerLine.getValue("AmountExternalOriginal").isNull()) {

					offerLine.setValue("AmountExternalOriginal",
							offerLine.getValue("AmountExternal"));

				}

				// A line whose Source links to a Job always gets the unit "Hours", overriding any
				// unit set before.
				if (offerLine.hasValue("PositionUnit")
						&& !offerLine.getValue("Source").isNull()) {

					DocumentLink sourceLink = offerLine
							.documentLinkValue("Source");

					if (sourceLink != null) {

						if (sourceLink.getType().equals("Job")) {

							offerLine.setValue("PositionUnit", "Hours");

						}

					}

				}

				// In order: the note is copied, the project-currency amount is set with true, the
				// Sum fields are recomputed from Hours, then ValidFrom and the product fields are
				// taken from the source product.
				Position.copyNote(offerLine);
				ExternalJobPricing.setProjectCurrencyAmount(offerLine, true);
				calculateSums(offerLine);
				setValidDate(offerLine);

			} else if (ae.getActionCommand().equals("BeforeUpdate")) {

				// Unlike BeforeInsert, this reads the offer without disabling access control. It
				// skips calculateSelf, the AmountExternalOriginal and PositionUnit defaults and
				// the note copy, and passes false to setProjectCurrencyAmount.
				OfferLine.calculateUnitPrice(offerLine);

				try {

					Document offer = null;

					DocumentLink offerLink = offerLine
							.documentLinkValue("Offer");

					offer = application.getDocument(offerLink);

					if (offer.getValue("Project").documentLinkValue() != null) {
						OfferLine offerLineF = new OfferLine(offerLine);
						offerLineF.createRights(false);
					}

					OfferLine offerLineF = new OfferLine(offerLine);
					offerLineF.adoptHeaderRights(false);

				} catch (DataNotFoundException ex) {
					// should not be reported
				} catch (DatastoreException ex) {
					application.log(ex);
				} catch (AccessException ex) {
					application.log(ex);
				}

				ExternalJobPricing.setProjectCurrencyAmount(offerLine, false);
				calculateSums(offerLine);
				setValidDate(offerLine);

			} else if (ae.getActionCommand().equals("AfterDelete")) {
				OfferHeader.createSurchargePosition(application, offerLine,
						false);

			}

		}

	}

	/**
	 * Check the offer line.
	 */
	protected boolean valid(Document _document) {

		// AmountExternalOriginal is seeded before validation, just as on insert, so the validator
		// already sees a value there.
		if (_document.getValue("AmountExternalOriginal").isNull()) {

			_document.setValue("AmountExternalOriginal",
					_document.getValue("AmountExternal"));

		}

		_document.getApplication();
		DocumentValidator validator = new DocumentValidator();
		// A null validator result means the validator itself reported nothing.
		DocumentValidity validity = validator.validate(_document);

		acceptChange(_document);

		// The validator's result and the validity already set on the document are merged. Whenever
		// either exists, it is stored back on the document and the check returns false.
		if (validity == null) {
			validity = _document.getValidity();
		} else {
			validity.add(_document.getValidity());
		}

		if (validity != null) {
			_document.setValidity(validity);
			return false;
		}
		return true;

	}

	protected boolean acceptChange(Document offerLine) {

		DocumentValidity validity = null;

		if (validity != null) {
			offerLine.setValidity(validity);
			return false;
		}
		return true;
	}

	/**
	 * Initialisiere leere Kostenfelder mit dem Wert des jeweiligen
	 * Base-Feldes
	 */
	private void initCosts(Document offerLine) {
		String[] costTypes = { "CostOnceHW", "CostOnceSW", "CostYearMaint",
				"CostMonthMaint", "EffortOnceEst", "EffortYear",
				"CostOnceMisc", "CostYearMisc" };
		String[] costSubTypes = { "Sur", "One", "Sum" };
		for (String costType : costTypes) {
			for (String costSubType : costSubTypes) {
				String fieldName = costType + costSubType;
				int index = offerLine.getIndex(fieldName);
				if (index > -1) {
					if (J.isNull(offerLine.getValue(index))) {
						int baseIndex = offerLine.getIndex(fieldName + "Base");
						offerLine.setValue(index, new Value(offerLine
								.getValueForView(baseIndex)));
					}
				}
			}
		}
	}

	private void addEffortToCosts(Document offerLine)
			throws DataNotFoundException, AccessException {

		if (offerLine.hasValue("AddEffortToCosts")) {

			// Wenn Sonstige Kosten selber bearbeitet wurden, Mehraufwand neu
			// uebernehmen
			if (offerLine.getValue("CostOnceMiscOne").hasChanged()
					|| offerLine.getValue("CostOnceMiscSum").hasChanged()
					|| offerLine.getValue("CostYearMiscOne").hasChanged()
					|| offerLine.getValue("CostYearMiscSum").hasChanged()) {

				offerLine.setValue("OrigCostOnce",
						offerLine.getValue("CostOnceMiscOne"));
				offerLine.setValue("OrigCostOnceSum",
						offerLine.getValue("CostOnceMiscSum"));
				offerLine.setValue("OrigCostYear",
						offerLine.getValue("CostYearMiscOne"));
				offerLine.setValue("OrigCostYearSum",
						offerLine.getValue("CostYearMiscSum"));

			}

			Value addTo = offerLine.getValue("AddEffortToCosts");

			if (addTo.hasChanged()
					|| offerLine.getValue("EffortOnceEstOne").hasChanged()
					|| offerLine.getValue("EffortOnceEstSum").hasChanged()
					|| offerLine.getValue("EffortYearOne").hasChanged()
					|| offerLine.getValue("EffortYearSum").hasChanged()) {

				// Angebots-Tagessatz
				Value vDayRate = offerLine.getLinked("Offer.DayRate", false);

				double dDayRate = (vDayRate != null ? vDayRate.doubleValue()
						: 0.0);

				// Originalkosten
				double origCostOnce = offerLine.doubleValue("OrigCostOnce");
				double origCostOnceSum = offerLine
						.doubleValue("OrigCostOnceSum");
				double origCostYear = offerLine.doubleValue("OrigCostYear");
				double origCostYearSum = offerLine
						.doubleValue("OrigCostYearSum");

				if (addTo.stringValue().equals("Yes")) {

					origCostOnce += dDayRate
							* offerLine.doubleValue("EffortOnceEstOne");
					origCostOnceSum += dDayRate
							* offerLine.doubleValue("EffortOnceEstSum");
					origCostYear += dDayRate
							* offerLine.doubleValue("EffortYearOne");
					origCostYearSum += dDayRate
							* offerLine.doubleValue("EffortYearSum");

				} else if (addTo.stringValue().equals("JustOneTimeCosts")) {

					origCostOnce += dDayRate
							* offerLine.doubleValue("EffortOnceEstOne");
					origCostOnceSum += dDayRate
							* offerLine.doubleValue("EffortOnceEstSum");

				} else if (addTo.stringValue().equals("JustYearlyCosts")) {

					origCostYear += dDayRate
							* offerLine.doubleValue("EffortYearOne");
					origCostYearSum += dDayRate
							* offerLine.doubleValue("EffortYearSum");

				}

				offerLine.setValue("CostOnceMiscOne", origCostOnce);
				offerLine.setValue("CostOnceMiscSum", origCostOnceSum);
				offerLine.setValue("CostYearMiscOne", origCostYear);
				offerLine.setValue("CostYearMiscSum", origCostYearSum);

			}

		}

	}

	/** Berechne Summen (abhaengig von den Stunden) */
	private void calculateSums(Document offerLine) {

		// This runs only when all nine Sum fields exist on the document type; otherwise no sum is
		// touched.
		if (offerLine.hasValue("CostOnceHWSum")
				&& offerLine.hasValue("CostOnceSWSum")
				&& offerLine.hasValue("CostYearMaintSum")
				&& offerLine.hasValue("CostMonthMaintSum")
				&& offerLine.hasValue("EffortOnceEstSum")
				&& offerLine.hasValue("EffortYearSum")
				&& offerLine.hasValue("CostOnceMiscSum")
				&& offerLine.hasValue("CostYearMiscSum")
				&& offerLine.hasValue("PriceMonthMaintSum")) {

			// Hours is the quantity for every cost type. Each Sum is One × Hours × (1 + Sur/100);
			// for example, CostOnceHWOne 200, Hours 3 and CostOnceHWSur 10 give 200 × 3 × 1.1 =
			// 660.
			final double amount = offerLine.doubleValue("Hours");

			offerLine.setValue("CostOnceHWSum", offerLine
					.doubleValue("CostOnceHWOne")
					* amount
					* (1 + offerLine.doubleValue("CostOnceHWSur") / 100.0));
			offerLine.setValue("CostOnceSWSum", offerLine
					.doubleValue("CostOnceSWOne")
					* amount
					* (1 + offerLine.doubleValue("CostOnceSWSur") / 100.0));
			offerLine.setValue("CostYearMaintSum", offerLine
					.doubleValue("CostYearMaintOne")
					* amount
					* (1 + offerLine.doubleValue("CostYearMaintSur") / 100.0));
			offerLine.setValue("CostMonthMaintSum", offerLine
					.doubleValue("CostMonthMaintOne")
					* amount
					* (1 + offerLine.doubleValue("CostMonthMaintSur") / 100.0));
			offerLine.setValue("EffortOnceEstSum", offerLine
					.doubleValue("EffortOnceEstOne")
					* amount
					* (1 + offerLine.doubleValue("EffortOnceEstSur") / 100.0));
			offerLine.setValue("EffortYearSum", offerLine
					.doubleValue("EffortYearOne")
					* amount
					* (1 + offerLine.doubleValue("EffortYearSur") / 100.0));
			offerLine.setValue("CostOnceMiscSum", offerLine
					.doubleValue("CostOnceMiscOne")
					* amount
					* (1 + offerLine.doubleValue("CostOnceMiscSur") / 100.0));
			offerLine.setValue("CostYearMiscSum", offerLine
					.doubleValue("CostYearMiscOne")
					* amount
					* (1 + offerLine.doubleValue("CostYearMiscSur") / 100.0));

		}

	}

	/**
	 * Berechne die Beiden Aufschlagsfelder und den Preis, der sich daraus
	 * ergibt
	 */
	private void calculateSurcharges(Document _offerLine) {

		if (_offerLine.hasValue("SurchargeServOnce")
				&& _offerLine.hasValue("SurchargeServYear")
				&& _offerLine.hasValue("ServicePrice")) {

			Value vOffer_TermContract3 = _offerLine
					.getLinked("Offer.TermContract3");
			Value vProduct_PaymentCycleMaint = _offerLine
					.getLinked("Source.Product.PaymentCycleMaint");
			double interestRate = _offerLine.doubleValue("InterestRate") / 100;
			double interestRateAdd = _offerLine.doubleValue("InterestRateAdd") / 100;
			double termContract3 = (vOffer_TermContract3 != null ? vOffer_TermContract3
					.doubleValue() : 0.0d);
			double productPaymentCycle = (vProduct_PaymentCycleMaint != null ? vProduct_PaymentCycleMaint
					.doubleValue() : 0.0d);
			double termContract4 = _offerLine.doubleValue("TermContract4");

			double sOnce = 0;
			double sYear = 0;
			double dTmp = 0;

			dTmp = Math.pow(1 + interestRate / 12, termContract3) - 1;
			sOnce = (interestRate / 12)
					* Math.pow(1 + interestRate / 12, termContract3)
					/ (dTmp > 0 ? dTmp : 1);
			dTmp = Math.pow(1 + interestRate / 12, productPaymentCycle) - 1;
			sYear = (interestRate / 12)
					* Math.pow(1 + interestRate / 12, productPaymentCycle)
					/ (dTmp > 0 ? dTmp : 1);

			double newPrice = _offerLine.doubleValue("CostOnceProjectSum")
					* sOnce
					* (1 + interestRateAdd)
					+ ((_offerLine.doubleValue("CostYearMaintSum") + _offerLine
							.doubleValue("CostYearMiscSum"))
					* (productPaymentCycle / 12.0)
					* (termContract3 > 0 && termContract4 > 0 ? termContract3
							/ termContract4 : 1) * sYear
					* (1 + interestRateAdd)
					+ _offerLine.doubleValue("CostMonthMaintSum"));
			_offerLine.setValue("SurchargeServOnce", sOnce);
			_offerLine.setValue("SurchargeServYear", sYear);
			_offerLine.setValue("ServicePrice", newPrice);

		}

	}

	/** Versuche ValidDate anhand Source festzustellen */
	private void setValidDate(Document offerLine) {

		if (offerLine.hasValue("ValidFrom")) {

			// This new Value, built with type code 5, is what ValidFrom receives when no product
			// or current cost document is found, or when the lookup throws.
			Value vValidDate = new Value((byte) 5);

			// Datum zu Kosten auslesen
			try {

				// The line's Source link is followed, and from there its Product link, to reach
				// the product document.
				Document product = offerLine.followLinks(
						"Source.Product",
						false,
						false,
						true,
						false);
				if (product != null) {
					// The product fields are copied as a side effect before the current cost is
					// looked up.
					setProductFields(offerLine, product);
					Document costDocument = ServiceCostUtils
							.getActualCost(product);

					if (costDocument != null) {
						// ValidFrom comes from the cost document that
						// ServiceCostUtils.getActualCost returns for the product.
						vValidDate = costDocument.getValue("ValidFrom");
					}
				}

			} catch (DataNotFoundException e) {
			} catch (AccessException e) {
			}

			// ValidFrom is always overwritten when the field exists, even if it already held a
			// date.
			offerLine.setValue("ValidFrom", vValidDate);

		}

	}

	private void setProductFields(Document offerLine, Document product) {

		// All four target fields must exist on the line. Service products supply Description,
		// Phase and CurrentVersion2; Product and ProductComponent supply Name, Status and Version.
		// Any other product type leaves the fields as they are.
		if (offerLine.hasValue("Product") && offerLine.hasValue("Category")
				&& offerLine.hasValue("Status")
				&& offerLine.hasValue("Version")) {

			if (product.getType().equals("Service")) {
				
				offerLine.setValue("Product", product.getValue("Description"));
				offerLine.setValue("Category", product.getValue("Category"));
				offerLine.setValue("Status", product.getValue("Phase"));
				offerLine.setValue("Version",
						product.getValue("CurrentVersion2"));

			} else if (product.getType().equals("Product")
					|| product.getType().equals("ProductComponent")) {
				
				offerLine.setValue("Product", product.getValue("Name"));
				offerLine.setValue("Category", product.getValue("Category"));
				offerLine.setValue("Status", product.getValue("Status"));
				offerLine.setValue("Version", product.getValue("Version"));
			}

		}

	}
}
