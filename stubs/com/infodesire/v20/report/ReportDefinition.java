// Stand-in for the host framework (com.infodesire.v20): the design of a report: its columns, title, template and sums.
package com.infodesire.v20.report;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.report.base.ShowSums;

import java.util.ArrayList;
import java.util.List;

/**
 * A definition without columns shows every value of the report's rows, in the rows' order.
 */
public class ReportDefinition {

	protected final String type;
	protected final Application application;
	protected final List<ReportColumn> columns = new ArrayList<ReportColumn>();
	private DocumentTemplate template;
	private ShowSums showTotals = ShowSums.TOTALS;
	private String title;
	private boolean sumsBold;

	public ReportDefinition( String type, Application application ) {
		this.type = type;
		this.application = application;
	}

	/**
	 * The document type of the report's rows.
	 */
	public String getType() {
		return type;
	}

	public Application getApplication() {
		return application;
	}

	public void add( ReportColumn column ) {
		columns.add( column );
	}

	public ReportColumn get( int i ) {
		return columns.get( i );
	}

	/**
	 * The number of columns shown.
	 */
	public int getVisibleColumns() {
		return columns.size();
	}

	public void setTemplate( DocumentTemplate template ) {
		this.template = template;
	}

	public DocumentTemplate getTemplate() {
		return template;
	}

	public void setShowTotals( ShowSums showTotals ) {
		this.showTotals = showTotals;
	}

	public ShowSums getShowTotals() {
		return showTotals;
	}

	public void setTitle( String title ) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setSumsBold( boolean sumsBold ) {
		this.sumsBold = sumsBold;
	}

	public boolean getSumsBold() {
		return sumsBold;
	}
}
