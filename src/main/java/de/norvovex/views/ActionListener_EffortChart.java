/*
 * Chart actions for effort reports, each handled by one method that takes the triggering event and
 * its view. Every handler fetches the view's document and application, then calls the inherited
 * doChart with the fixed name "EffortChart" and the event. The handlers therefore differ only in
 * which action routes to them and in whether they check dates first. A BaseException from doChart
 * is handed to the application's show instead of propagating. Only the customer report and the
 * monthly distribution call checkDatesSet first, and they stop without a chart when it returns
 * false.
 */
package de.norvovex.views;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.util.ActionListenerHelper;
import com.infodesire.v20.util.BaseException;

import java.awt.event.ActionEvent;

public class ActionListener_EffortChart extends ActionListener_ChartBase {

	private ActionListenerHelper actionHelper = new ActionListenerHelper(this);
	
	
	public void performMonthlyEffortReport(ActionEvent e , View view) {
			Document d = view.getDocument();
			final Application application = d.getApplication();
		    
			try {
			    // No date check runs here, unlike the customer report and the monthly
			    // distribution; a BaseException is shown and the method returns normally.
			    doChart( "EffortChart", e );
			} catch (BaseException ex) {
				application.show(ex);
			}
	}
	
	
	public void performCustomerEffortReport(ActionEvent e, View view) {

		Document d = view.getDocument();
		final Application application =d.getApplication();
		
		// A false result ends the handler before doChart runs, so no chart is produced; the check
		// receives the application, document and view together with false.
		if ( !checkDatesSet(application, d, view, false) )
		    return;
	    
	    try {
	        doChart( "EffortChart", e );
	    } catch (BaseException ex) {
	        application.show(ex);
	    }

	}

	
	public void performProjectEffortReport(ActionEvent e, View view) {
		
			Document d = view.getDocument();
		    final Application application =d.getApplication();

		    try {
		        doChart( "EffortChart", e );
		    } catch (BaseException ex) {
		        application.show(ex);
		    }
		
	}
	
	public void performProjectEffortAccumulated(ActionEvent e, View view) {
		
		Document d = view.getDocument();
	    final Application application = d.getApplication();
	    
	    try {
	        doChart( "EffortChart", e );
	    } catch( BaseException ex ) {
	    	application.show(ex);
	    }
		
}
	
	public void performMonthlyEffortDistribution(ActionEvent e, View view) {

	    Document d = view.getDocument();
	    final Application application = d.getApplication();
	    
		// Same guard as the customer report: doChart is reached only when checkDatesSet returns
		// true.
		if ( !checkDatesSet(application, d, view, false) )
			return;
	
		try {
			doChart( "EffortChart", e );
		} catch (BaseException ex) {
			application.show(ex);
		}

	}
	
	public void performProjectEffortReportYearly(ActionEvent e, View view) {
		
			Document d = view.getDocument();
		    final Application application =d.getApplication();

		    try {
		        doChart( "EffortChart", e );
		    } catch (BaseException ex) {
		        application.show(ex);
		    }
		
	}
	
	public void performProjectEffortShortReportYearly(ActionEvent e, View view) {
		
		Document d = view.getDocument();
	    final Application application =d.getApplication();

	    try {
	        doChart( "EffortChart", e );
	    } catch (BaseException ex) {
	        application.show(ex);
	    }
	
}
	
	public void performTopProjectEffortReportYearly(ActionEvent e, View view) {
		
		Document d = view.getDocument();
	    final Application application =d.getApplication();

	    try {
	        doChart( "EffortChart", e );
	    } catch (BaseException ex) {
	        application.show(ex);
	    }
	
}
	
	
	public void performAccumulatedEffortReport(ActionEvent e, View view) {

	    Document d = view.getDocument();
	    final Application application =d.getApplication();

	    try {
	        doChart( "EffortChart", e );
	    } catch (BaseException ex) {
	        application.show(ex);
	    }
	
}

}
