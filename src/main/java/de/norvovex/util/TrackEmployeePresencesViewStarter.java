/*
 * Shows a parameter view for choosing a period and employees, whose fields are installed by
 * TrackEmployeePresencesView.installParameters in TrackingMode.ALL.
 */
package de.norvovex.util;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.GeneralAction;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.gui5.UidRef;

/**
 * This class installs a view for selecting the time period and employees and then displays their presences/absences.
 */
public class TrackEmployeePresencesViewStarter
    extends GeneralAction
{
    public void perform( final Object source )
    {
        try {
            application.showView( new ParameterView( application ) );
        }
        catch( Exception ex ) {
            // A failure while building or showing the view is logged, and the action ends without
            // a view.
            application.log(ex);
        }
    }



    public class ParameterView extends View {

        public ParameterView(
              final Application application )
        {
            super(application, new UidRef());

            TrackEmployeePresencesView.installParameters( this, false, TrackEmployeePresencesView.TrackingMode.ALL );
        }
    }
}
