package de.norvovex.util;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.GeneralAction;
import com.infodesire.v20.gui.BasicView;

/**
 * This class installs a view for selecting the time period and one employee and then displays  presences/absences.
 */
public class TrackSingleEmployeePresencesViewStarter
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

            // All modes, like the presences starter, but with true as the second argument instead
            // of false.
            TrackEmployeePresencesView.installParameters(this, true, TrackEmployeePresencesView.TrackingMode.ALL);
        }
    }
}
