/*
 * Action that opens the progress tracker without narrowing to the current user's work. It clears
 * the responsible filter on the shared TimeTracker config and shows a config dialog. On
 * confirmation, a model is built from the dialog itself, acting as the ProgressTrackerConfig, and
 * a view is created, set up and shown.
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

public class Starter extends GeneralAction {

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
    // The dialog reads this flag only when OK is pressed, so false here keeps loadEntities from
    // limiting the list to jobs or processes whose responsible is the current user.
    ttConfig.setFilter_Responsible( false );
    
    Projectile projectile = (Projectile) application.getComponentOfType( Projectile.class );    
    ProjectileDefault projectileDefault = projectile.getSettings();
    
    ProgressTrackerConfigDialog configDialog = new ProgressTrackerConfigDialog(
      application, ttConfig, projectileDefault ) {

      public void configConfirmed( ProgressTrackerConfig config ) {

        // The property defaults to "1"; only when it evaluates to false is the consolidator
        // switched off for the current transaction while the model is built.
        if ( !Value.toBoolean( System.getProperty( "bsm.consolidator.active.progress.tracker", "1" ) ) ) {
          
          TimeTrackingConsolidator.setActive( false, application.currentTransaction() );
        }


        ProgressTrackerModel model = null;

        try {

          model = new ProgressTrackerModelImpl( config );
        }
        finally {

          // Runs even if model construction throws, and sets the consolidator active whether or
          // not it was switched off above.
          TimeTrackingConsolidator.setActive( true, application.currentTransaction() );
        }


        View view = application.getViewManager().createView();
        VisualConfig visualConfig =
          (VisualConfig) application.getComponentOfType( VisualConfig.class );


        ProgressTrackerView tracker =
          new ProgressTrackerViewImpl( model, view, config, visualConfig );

        // The tracker is set up before its view is handed to the application for display.
        tracker.setup();

        application.show( tracker.getView() );
      }
    };


    application.show( configDialog );
  }

}
