package de.norvovex.util;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.GeneralAction;
import com.infodesire.v20.gui.BasicView;

/**
 * This class installs a view for selecting the time period and employees and then displays their absences.
 */
public class TrackEmployeeAbsenceViewStarter
    extends GeneralAction
{
    public void perform( final Object source )
    {
        // An exception from building or showing the view is caught and not logged here.
        try {
            application.showView( new ParameterView( application ) );
        }
        catch( Exception ex ) {
        }
    }



    /**
     * Absence-only mode with false as the second argument, as in the presences starter. The shift
     * and single-employee starters pass true.
     */
    public class ParameterView extends BasicView {

        public ParameterView(
              final Application application )
        {
            super(application);

            TrackEmployeePresencesView.installParameters(this, false, TrackEmployeePresencesView.TrackingMode.ABSENCE_ONLY );
        }
    }
}
