/*
 * Fills the empty parameters of a newly created chart document. One time period supplies both
 * Start and End: the period named by ChartPeriod, or else the current month. The user of the
 * Projectile component supplies Employee.
 */
package de.norvovex.templates.application;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.common.constants.NamedPeriod;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.util.DateUtils;
import com.infodesire.v20.util.TimePeriod;

import de.norvovex.projectile.Projectile;

import java.awt.event.ActionEvent;

/**
 * Listener of chart documents (the parameters of a chart). A new chart document gets the chart
 * defaults in the fields its template has and that are still empty: the period Start/End (from
 * its ChartPeriod, else the current month) and the current user as Employee.
 */
public class DefaultChartActionListener extends DefaultActionListener {

	public void afterCreate( ActionEvent e, Document document ) {
		Application application = document.getApplication();
		if ( isEmpty( document, "Start" ) || isEmpty( document, "End" ) ) {
			// A ChartPeriod that is missing, null or an empty string falls back to the current
			// month in the application's local time.
			String periodName = document.hasValue( "ChartPeriod" ) ? document.stringValue( "ChartPeriod" ) : null;
			TimePeriod period = periodName != null && periodName.length() > 0
				? DateUtils.createPeriod( periodName )
				: DateUtils.createPeriod( NamedPeriod.THIS_MONTH, application.getLocalTime().now() );
			// Each bound is filled on its own. A document that already has Start keeps it, while
			// End still comes from the computed period.
			if ( isEmpty( document, "Start" ) ) {
				document.setValue( "Start", period.getStart() );
			}
			if ( isEmpty( document, "End" ) ) {
				document.setValue( "End", period.getEnd() );
			}
		}
		if ( isEmpty( document, "Employee" ) ) {
			Projectile projectile = (Projectile) application.getComponentOfType( Projectile.class );
			// Without a Projectile component, or when it has no user, Employee stays empty.
			Document user = projectile == null ? null : projectile.getUser();
			if ( user != null ) {
				document.setValue( "Employee", user.createDocumentLink() );
			}
		}
	}

	private static boolean isEmpty( Document document, String field ) {
		// A field the template lacks counts as not empty, so afterCreate never adds fields. Only
		// existing fields that hold a null value are filled.
		return document.hasValue( field ) && document.getValue( field ).isNull();
	}
}
