// Stand-in for the host framework (com.infodesire.v20): a column of a report: the field it shows and its caption.
package com.infodesire.v20.report;

public class ReportColumn {

	private final String fieldName;
	private String caption;

	public ReportColumn( String fieldName, String caption ) {
		this.fieldName = fieldName;
		this.caption = caption;
	}

	public String getFieldName() {
		return fieldName;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption( String caption ) {
		this.caption = caption;
	}
}
