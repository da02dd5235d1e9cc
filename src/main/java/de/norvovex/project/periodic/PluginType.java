package de.norvovex.project.periodic;

import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.QueryExpression;
import com.infodesire.v20.document.Value;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Each constant names the datastore type, whether its fields carry a time of day, and its query
 * fields. Only TRAVEL has an end field, so only travels are matched by period overlap.
 */
public enum PluginType {

	TRAVEL( "Travel", true, "TimeBegin", "TimeEnd" ),
	ASSET_CHANGE( "AssetChange", false, "EstimationDate", null ),
	INVOICING_BILL( "InvoiceHeader", false, "BookingDateBill", null ),
	/**
	 * Both invoicing types query "InvoiceHeader" and differ only in their date field and extra
	 * filters.
	 */
	INVOICING_CANCEL( "InvoiceHeader",false, "BookingDateCancel", null );
	
	private String documentType;
	private boolean hasDateAndTime;
	private String startField;
	private String endField;

	private PluginType( String documentType, boolean hasDateAndTime, String startField, String endField ) {
		
		this.documentType = documentType;
		this.hasDateAndTime = hasDateAndTime;
		this.startField = startField;
		this.endField = endField;
	}

	/**
	 * The name of the document type (datastore)
	 */
	public String getDocumentType() {
		return this.documentType;
	}

	/**
	 * When true, query expression MUST be build to be independent from time of day.
	 * Queries MUST include entries at 23.59 o'clock on last day
	 * but NOT including 00.00 o'clock next day.
	 * When false, it is enough to exclude the day after.
	 */
	public boolean hasDateAndTime() {
		return this.hasDateAndTime;
	}

	
	
	/**
	 * The field for queries (start). For documents with a single date (for example, asset changes),
	 * this covers the entire "day".
	 */
	public String getStartField() {
		return this.startField;
	}

	/**
	 * For querying. Only set for travelling, otherwise <code>null</code>.
	 */
	public String getEndField() {
		return this.endField;
	}

	/**
	 * Return additional queries for this plugin type.
	 * @return Collection of QueryExpression
	 */
	public Collection<QueryExpression> getExtraExpressions() {
		// Bills exclude two BillingPeriod values, while cancellations exclude only
		// "PreliminaryInvoice". Other types return null, meaning no extra filters.
		if( this == INVOICING_BILL ) {
			Collection<QueryExpression> expressions = new ArrayList<QueryExpression>();
			expressions.add( Query.exp( "BillingPeriod", "!=", new Value( "PreliminaryInvoice" ) ) );
			expressions.add( Query.exp( "BillingPeriod", "!=", new Value( "PreliminaryMove" ) ) );
			return expressions; 
		}
		else if( this == INVOICING_CANCEL ) {
			Collection<QueryExpression> expressions = new ArrayList<QueryExpression>();
			expressions.add( Query.exp( "BillingPeriod", "!=", new Value( "PreliminaryInvoice" ) ) );
			return expressions;			
		}
		else {
			return null;
		}
	}

}
