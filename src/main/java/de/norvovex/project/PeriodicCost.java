/*
 * Validates a periodic-cost document and recalculates its amounts. valid() runs a fixed order of
 * steps, all on the shared periodicCost document. validBegin collects the base validity, and
 * checkDatevValidity checks supplier against counter account. sumPositions overwrites AmountTotal
 * from the positions, and calculateAmounts then reconciles net and gross with the VAT rate.
 * calculateAmountTotals multiplies the gross by the number of periods into Total, and validEnd
 * stores any invalidity. The order matters: calculateAmounts reads the AmountTotal that
 * sumPositions just wrote. calculateNettoTotals and checkPeriodCostPositions only read the
 * document.
 */
package de.norvovex.project;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentImpl;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DocumentValidator;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.util.DateTime;

import de.norvovex.modules.datev.DatevUtils;
import de.norvovex.projectile.Projectile;
import java.util.Calendar;

public class PeriodicCost {
	
	/**
	 * The wrapped document; every method reads and writes its fields directly.
	 */
	protected Document periodicCost;
	
	public PeriodicCost(Document periodicCost) {
		this.periodicCost = periodicCost;
	}
	
	/**
	 * Returns a reference to the project the periodic cost belongs to
	 */
	public Document getProject (){
		// Returns null when Project is unset; lookup failures go to handleException and also yield
		// null.
		Value value = periodicCost.getValue ("Project");
		if (value != null && !value.isNull ()){
			DocumentLink documentLink = value.documentLinkValue ();
			Document document = null;
			Application application = periodicCost.getApplication ();
			
			try {
				document = application.getDocument (documentLink);
			}
			catch (AccessException ex) {
				application.handleException (ex);
			}
			catch (DataNotFoundException ex) {
				application.handleException (ex);
			}
			return document;
		}
		return null;
	}
	
	/**
	 * This method is called at the start of the validation process.
	 */
	protected DocumentValidity validBegin(){
		// Merges the validator's result with the validity already on the document, and creates a
		// level-0 validity if both are null, so the result is never null.
		DocumentValidator validator = new DocumentValidator ();
		DocumentValidity validity = validator.validate (periodicCost);
		
		acceptChange ();
		
		if (validity == null){
			validity = periodicCost.getValidity ();
		}
		else{
			validity.add (periodicCost.getValidity ());
		}
		if (validity == null){
			validity = new DocumentValidity (periodicCost, (byte) 0,
					null);
		}
		return validity;
	}
	
	protected boolean validEnd(DocumentValidity validity){
		// A non-zero level is stored on the document and false is returned; level 0 or null means
		// valid.
		if (validity != null && validity.getValidity () != 0){
			periodicCost.setValidity (validity);
			return false;
		}
		return true;
	}
	
	public boolean valid() {
		DocumentValidity validity = validBegin();
		checkDatevValidity(validity);
		sumPositions ();
		calculateAmounts(validity);
		calculateAmountTotals(validity);
		return validEnd(validity);
	}

	protected void checkDatevValidity(DocumentValidity validity) {
		Application application = periodicCost.getApplication();
		Projectile projectile = (Projectile) application.getComponentOfType(Projectile.class);

		// Runs only when the document has a CounterAccount field, DATEV is in use, a Datev
		// customization exists and a Supplier field exists.
		if (periodicCost.hasValue("CounterAccount") && DatevUtils.useDatev(projectile)) {
			
			Document datevConfig = projectile.getCustomization("Datev");
			if (datevConfig != null) {
				
				if (periodicCost.hasValue("Supplier")) {
					// Exactly one of Supplier and CounterAccount must be set; both set or both
					// empty marks Supplier invalid at level 2.
					if (!periodicCost.getValue("Supplier").isNull() && !periodicCost.getValue("CounterAccount").isNull()) {
						if (validity == null)
							validity = new DocumentValidity(periodicCost, (byte) 2, null);
						else
							validity.add(periodicCost.getValidity());
						
						validity.invalidateField("Supplier", (byte) 2,"Supplier and counter account may not be set at same time");
					}
					else if (periodicCost.getValue("Supplier").isNull() && periodicCost.getValue("CounterAccount").isNull()) {
						if (validity == null)
							validity = new DocumentValidity(periodicCost, (byte) 2, null);
						else
							validity.add(periodicCost.getValidity());
						
						validity.invalidateField("Supplier", (byte) 2,"Either supplier and counter account must be set");
					}
				}
				
			}
			
		}
		
	}
	
	/**
	 * Sums the total amounts of the positions into the total amount
	 */
	protected void sumPositions() {
		// Positions are summed only while Status is "Not Included"; a null status counts as such.
		if (periodicCost.hasValue("PeriodCostPositions")) {
			String status = "Not Included";
			if (periodicCost.getValue("Status").isNull() == false) status= periodicCost.stringValue("Status");
			if (status.equals("Not Included")) {
				Application application = periodicCost.getApplication();
				double lineIntSum = 0.0;
				double lineExtSum = 0.0;
				ValueList positions = periodicCost.collectionValue ("PeriodCostPositions");
				for (int i = 0; i < positions.size (); i++){
					Value lineKey = new Value (positions.get (i).documentLinkValue ());
					DocumentLink link = lineKey.documentLinkValue();
					Document positionDoc = null;
					try {
						positionDoc = application.getDocument (link);
					}
					catch (DatastoreException ex) {
						application.handleException(ex);
					}
					catch (AccessException ex) {
						application.handleException(ex);
					}
					// Positions that cannot be loaded are skipped after handleException, so the
					// sum covers the readable ones only.
					if (positionDoc != null) {
						double amountInt = positionDoc.getValue("AmountPart").doubleValue();
						lineIntSum += amountInt;
						double amountExt = positionDoc.getValue("AmountPartTotal").doubleValue();
						lineExtSum += amountExt;
					}
				}
				
				// AmountTotal is overwritten with the sum of AmountPartTotal, rounded to 6 places,
				// even when the list is empty, in which case it becomes 0. For example, 119.0 and
				// 59.5 give 178.5.
				Value v = new Value(lineExtSum);
				v.round(6);
				periodicCost.getValue("AmountTotal").setValue(v.doubleValue());
			}
		}
	}
	
	protected void calculateAmounts (DocumentValidity validity){
		// Skip VAT handling when the VAT field is hidden
		boolean hasVAT = true;
		try {
			// A VAT field with Visible "0" skips all VAT handling. A missing property causes a
			// NullPointerException that is caught, and VAT stays enabled.
			String property = periodicCost.getProperty("ValueAddedTax", "Visible").stringValue();
			if (property != null && property.equals("0"))
				hasVAT = false;
		} catch (NullPointerException ex) {};
		
		if (hasVAT) {
			Application application = periodicCost.getApplication ();
			Value amount = periodicCost.getValue ("Amount");
			Value amountTotal = periodicCost.getValue ("AmountTotal");
			Value period = periodicCost.getValue ("Period");
			double netto = amount.doubleValue ();
			double total = amountTotal.doubleValue ();
			double nettoResult = netto;
			double totalResult = total;
			
			Document original = null;
			double taxAmountDouble = 0.0;
			DocumentLink link = periodicCost.documentLinkValue("ValueAddedTax");
			Document vat = null;
			try {
				vat= application.getDocument(link);
			}
			catch (DatastoreException ex) {
				application.handleException(ex);
			}
			catch (AccessException ex) {
				application.handleException(ex);
			}
			// Without a VAT document the rate stays 0, so net and gross end up equal.
			if (vat != null) {
				Value taxAmount = vat.getValue("TaxAmount");
				taxAmountDouble = taxAmount.doubleValue(); 
			}


			// Cost edited - analyze which amount has been to be changed
			if (periodicCost.getState () != 0){
				original = new DocumentImpl (periodicCost);
				try{
					original.cloneFrom (periodicCost, true, false);
					original.reload ();
				}
				catch (DatastoreException ex){
					application.handleException (ex);
				}
				Value originalAmount = original.getValue ("Amount");
				Value originalAmountTotal = original.getValue ("AmountTotal");
				// When both Amount and AmountTotal changed and both are non-zero, they must agree
				// at 6 places. For example, net 100 at rate 19 expects 119, so a total of 120
				// invalidates Amount at level 2.
				if (!amount.compareTo ((byte) 0, originalAmount) && !amountTotal.compareTo ((byte) 0, originalAmountTotal)){
					if (netto != 0 && total != 0 && netto != 0 && total != 0){
						Value v1 = new Value(total);
						v1.round(6);
						Value v2 = new Value(((netto) * (100 + taxAmountDouble) / 100));
						v2.round(6);
						if(!v1.compareTo((byte) 0,v2)) {
							if (validity == null)
								validity = new DocumentValidity (periodicCost, (byte) 2, null);
							else
								validity.add (periodicCost.getValidity ());
							validity.invalidateField ("Amount", (byte) 2,
									"The total amount of the periodic cost is not equal to the net amount plus VAT, please delete either amount or total amount");
						}
					}
				} 
				else { 			
					// If only Amount changed and is positive, the gross is zeroed so it is
					// recomputed below. If only AmountTotal changed and is positive, the net is
					// zeroed instead.
					if (!amount.compareTo((byte) 0, originalAmount)) { 
						if (netto > 0){ 
							total = 0;			
						} 
					}
					else if (!amountTotal.compareTo((byte) 0, originalAmountTotal)) {
						if (total > 0){ 
							netto = 0;
						}
					}
				}
			}

			// A missing or non-positive gross is derived from the net: 100 at 19 gives 119.0.
			// Otherwise a non-positive net is derived from the gross: 119 at 19 gives 100.0. When
			// both are positive, nothing is written.
			if (total <= 0 && netto != 0) {
				totalResult = ((netto) * (100 + taxAmountDouble) / 100);
				Value v = new Value(totalResult);
				v.round(6);
				periodicCost.setValue("AmountTotal", v);
			}
			else if (netto <= 0) {
				nettoResult = ((total) * 100 / (100 + taxAmountDouble));
				Value v = new Value(nettoResult);
				v.round(6);
				periodicCost.setValue("Amount", v);
			}
		}
	}
	
	protected void calculateAmountTotals (DocumentValidity validity){
		// Counts periods by stepping from DateBegin by Period while the date is not after DateEnd.
		// For example, Monthly from Jan 1 to Mar 15 visits Jan 1, Feb 1 and Mar 1, giving 3
		// periods. Begin equal to end gives 1.
		DateTime begin = new DateTime (periodicCost.getValue ("DateBegin").dateValue ());
		DateTime end = new DateTime (periodicCost.getValue ("DateEnd").dateValue ());
		Value amount = periodicCost.getValue ("Amount");
		Value amountTotal = periodicCost.getValue ("AmountTotal");
		Value period = periodicCost.getValue ("Period");
		double netto = amount.doubleValue ();
		double total = amountTotal.doubleValue ();
		double nettoResult = netto;
		double totalResult = total;
		if (begin.compare (end) <= 0){
			DateTime rangeDate = begin;
			int periods = 0;
			while (rangeDate.compare (end) <= 0){
				if (period.compareTo ((byte) 0, new Value ("Daily"))){
					rangeDate.add (Calendar.DAY_OF_YEAR, 1);
				}
				else if (period.compareTo ((byte) 0, new Value ("Weekly"))){
					rangeDate.add (Calendar.DAY_OF_YEAR, 7);
				}
				else if (period.compareTo ((byte) 0, new Value ("Monthly"))){					
					rangeDate.add (Calendar.MONTH, 1);
				}
				else if (period.compareTo ((byte) 0, new Value ("Quartal"))){
					rangeDate.add (Calendar.MONTH, 3);
				}
				else if (period.compareTo ((byte) 0, new Value ("Halfyearly"))){
					rangeDate.add (Calendar.MONTH, 6);
				}
				else if (period.compareTo ((byte) 0, new Value ("Yearly"))){
					rangeDate.add (Calendar.YEAR, 1);
				}
				else{
					periods++;
					break;
				}
				periods++;
			}
			nettoResult = (netto * periods);
			totalResult = (total * periods);
			// Total is AmountTotal times the period count, rounded to 6 places.
			Value v = new Value(totalResult);
			v.round(6);
			periodicCost.setValue("Total", v);
		}
		else{
			// When begin is after end, Total is left unchanged and DateEnd is marked invalid at
			// level 2.
			if (validity == null)
				validity = new DocumentValidity (periodicCost, (byte) 2, null);
			validity.invalidateField ("DateEnd", (byte) 2,
					"Dates of begin and end of period in wrong order");
		}
	}
	
	/**
	 * Returns the net amount multiplied by the number of periods between begin and end
	 */
	public double calculateNettoTotals () {
		// Uses the same period count as calculateAmountTotals but writes nothing. There is no
		// order check: a begin after end runs no step and returns 0.0.
		DateTime begin = new DateTime (periodicCost.getValue ("DateBegin").dateValue ());
		DateTime end = new DateTime (periodicCost.getValue ("DateEnd").dateValue ());
		Value amount = periodicCost.getValue ("Amount");
		Value period = periodicCost.getValue ("Period");
		double netto = amount.doubleValue ();
		double nettoResult = netto;
			DateTime rangeDate = begin;
			int periods = 0;
			while (rangeDate.compare (end) <= 0){
				if (period.compareTo ((byte) 0, new Value ("Daily"))){
					rangeDate.add (Calendar.DAY_OF_YEAR, 1);
				}
				else if (period.compareTo ((byte) 0, new Value ("Weekly"))){
					rangeDate.add (Calendar.DAY_OF_YEAR, 7);
				}
				else if (period.compareTo ((byte) 0, new Value ("Monthly"))){					
					rangeDate.add (Calendar.MONTH, 1);
				}
				else if (period.compareTo ((byte) 0, new Value ("Quartal"))){
					rangeDate.add (Calendar.MONTH, 3);
				}
				else if (period.compareTo ((byte) 0, new Value ("Halfyearly"))){
					rangeDate.add (Calendar.MONTH, 6);
				}
				else if (period.compareTo ((byte) 0, new Value ("Yearly"))){
					rangeDate.add (Calendar.YEAR, 1);
				}
				else{
					periods++;
					break;
				}
				periods++;
			}
			nettoResult = (netto * periods);
		return nettoResult;
	}

	public boolean acceptChange(){
		DocumentValidity validity = null;
		// The local validity starts as null, so this returns true and sets nothing on the
		// document.
		if (validity != null){
			periodicCost.setValidity (validity);
			return false;
		}
		return true;
	}
	
	/**
	 * @return [0]: overall percentage,
	 *         [1]: maximum possible Amount 
	 */
	public double[] checkPeriodCostPositions () {
		// Overall Percentage
		double overallPercentage = 0.0;
		// Maximum Amount (Amount - amounts already included)
		double sumDifference = 0.0;
		double [] result = new double[2];
		// Without a positions field the result is {100, 0}.
		if (!periodicCost.hasValue("PeriodCostPositions")) {
			result[0] = 100.0;
			result[1] = 0.0;
			return result;
		}
		Application application = periodicCost.getApplication();
		ValueList positions = periodicCost.collectionValue ("PeriodCostPositions");
		// Starts from Amount, with null treated as 0, and subtracts each position's AmountPart
		// while summing PercentPart; null parts count as 0. For example, Amount 1000 with 30%/300
		// and 20%/250 gives {50, 450}, and overbooking gives a negative amount.
		if (periodicCost.getValue("Amount").isNull() == false) {
			sumDifference = periodicCost.doubleValue("Amount");
		}
 		for (int i = 0; i < positions.size (); i++){
 			Value lineKey = new Value (positions.get (i).documentLinkValue ());
 			DocumentLink link = lineKey.documentLinkValue();
 			Document positionDoc = null;
 			try {
 				positionDoc = application.getDocument (link);
 			}
 			catch (DatastoreException ex) {
 				application.handleException(ex);
 			}
 			catch (AccessException ex) {
 				application.handleException(ex);
 			}
 			if (positionDoc != null) {
				double perc = 0.0;
				if (positionDoc.getValue("PercentPart").isNull() == false) {
					perc = positionDoc.getValue("PercentPart").doubleValue();
				}
				overallPercentage += perc;
				double amount = 0.0;
				if (positionDoc.getValue("AmountPart").isNull() == false) {
					amount = positionDoc.getValue("AmountPart").doubleValue();
				}
				sumDifference -= amount;
 			}
 		}
		result[0] = overallPercentage;
		result[1] = sumDifference;
		return result;
	}
}
