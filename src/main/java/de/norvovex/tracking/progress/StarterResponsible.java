/*
 * Action that opens the progress tracker restricted to the logged-in user's responsibilities. It
 * sets the responsible filter on the shared TimeTracker config, shows the config dialog, and on
 * confirmation builds the model from the dialog's choices before creating, setting up and showing
 * the tracker view.
 */
package de.norvovex.tracking.progress;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.GeneralAction;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.VisualConfig;

import de.norvovex.config.ProjectileDefault;
import de.norvovex.consolidator.TimeTrackingConsolidator;
import de.norvovex.projectile.Projectile;
import de.norvovex.projectile.TimeTracker;
import de.norvovex.tracking.progress.base.ProgressTrackerConfigDialog;
import de.norvovex.tracking.progress.base.ProgressTrackerModelImpl;
import de.norvovex.tracking.progress.base.ProgressTrackerViewImpl;
import de.norvovex.tracking_2.config.TTConfigAdapter;

public class StarterResponsible extends GeneralAction {

 /**
  * Delegates to start with the application inherited from GeneralAction.
  */
 public void perform( Object source ) {
    
    start( application );
  }


  public static void start( final Application application ) {

    TTConfigAdapter ttConfigAdapter =
      (TTConfigAdapter) application.getComponentOfType( TTConfigAdapter.class );
    TimeTracker ttConfig = ttConfigAdapter.getConfig();
    // With this flag true, loadEntities keeps only entities whose responsible employee id equals
    // the current user's Employee value, read when OK is pressed.
    ttConfig.setFilter_Responsible( true );
    
    Projectile projectile = (Projectile) application.getComponentOfType( Projectile.class );    
    ProjectileDefault projectileDefault = projectile.getSettings();
    
    ProgressTrackerConfigDialog configDialog = new ProgressTrackerConfigDialog(
      application, ttConfig, projectileDefault ) {

      public void configConfirmed( ProgressTrackerConfig config ) {

        // The property defaults to "1"; when it evaluates to false the consolidator is deactivated
        // for the current transaction during model construction.
        if ( !Value.toBoolean( System.getProperty( "bsm.consolidator.active.progress.tracker", "1" ) ) ) {
          
          TimeTrackingConsolidator.setActive( false, application.currentTransaction() );
        }


        ProgressTrackerModel model = null;

        try {

          model = new ProgressTrackerModelImpl( config );
        }
        finally {

          // The finally block reactivates the consolidator even when the model constructor throws,
          // and also when it was never deactivated.
          TimeTrackingConsolidator.setActive( true, application.currentTransaction() );
        }


        View view = application.getViewManager().createView();
        VisualConfig visualConfig =
          (VisualConfig) application.getComponentOfType( VisualConfig.class );


        ProgressTrackerView tracker =
          new ProgressTrackerViewImpl( model, view, config, visualConfig );

        // The tracker view is configured here, before it is passed to the application to show.
        tracker.setup();

        application.show( tracker.getView() );
      }
    };

    application.show( configDialog );
  }

}
