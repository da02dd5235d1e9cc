package de.norvovex.util;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.GeneralAction;
import com.infodesire.v20.gui.BasicView;

/**
 * This class installs a view for selecting the time period and employees and then displays their shifts
 */
public class TrackEmployeeShiftsViewStarter
    extends GeneralAction
{
    public void perform( final Object source )
    {
        try {
            application.showView( new ParameterView( application ) );
        }
        catch( Exception ex ) {
        }
    }



    public class ParameterView extends BasicView {

        public ParameterView(
              final Application application )
        {
            super(application);

            // Shift-only mode, with true as the second argument, as in the single-employee
            // starter.
            TrackEmployeePresencesView.installParameters(this, true, TrackEmployeePresencesView.TrackingMode.SHIFT_ONLY );
        }
    }
}
