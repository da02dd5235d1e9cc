// Stand-in for the host framework (com.infodesire.v20): several reports written one after the other into one file, under a common title.
package com.infodesire.v20.report;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;

import java.util.ArrayList;
import java.util.List;

/**
 * The title, then each report (its header, body and footer), then the compound footer. With a
 * page per report the reports are separated by a form feed.
 */
public class CompoundReport extends Report {

	private final String title;
	private final List<FormatingReport> reports = new ArrayList<FormatingReport>();
	private boolean singlePagePerReport;

	public CompoundReport( String title ) {
		this.title = title;
	}

	public void setSinglePagePerReport( boolean singlePagePerReport ) {
		this.singlePagePerReport = singlePagePerReport;
	}

	/**
	 * Adds a report; with first it goes before the reports added so far.
	 */
	public void add( FormatingReport report, boolean first ) {
		if ( first ) {
			reports.add( 0, report );
		} else {
			reports.add( report );
		}
	}

	@Override
	protected Application getApplication() {
		return reports.isEmpty() ? null : reports.get( 0 ).getApplication();
	}

	@Override
	protected OutputFormat getFormat() {
		return reports.isEmpty() ? OutputFormat.DEFAULT : reports.get( 0 ).getFormat();
	}

	@Override
	protected String getFileName() {
		return reports.isEmpty() ? "Report" : reports.get( 0 ).getFileName();
	}

	@Override
	protected void render( StringBuilder out ) throws ApplicationException {
		if ( title != null ) {
			out.append( title ).append( "\n\n" );
		}
		for ( int i = 0; i < reports.size(); i++ ) {
			if ( i > 0 ) {
				out.append( singlePagePerReport ? "\f" : "\n" );
			}
			out.append( reports.get( i ).toText() );
		}
	}
}
