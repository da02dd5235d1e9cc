/*
 * Collects progress tracker choices in an input document and, once OK is pressed with at least one
 * project chosen, builds the entity list and calls the subclass's configConfirmed with itself as
 * the ProgressTrackerConfig. The constructor seeds the fields from ProjectileDefault, the
 * ProgressTracker module config and either the project template or the workflow's active states.
 * loadEntities flattens each chosen project, then applies the responsible, not-started and
 * finished filters in that order. Getters read either the live document or values captured at
 * construction.
 */
package de.norvovex.tracking.progress.base;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.BsmLogger;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.QueryExpression;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.gui.SimpleInputDialog;
import com.infodesire.v20.locale.Loc;
import com.infodesire.v20.locale.Phrase;

import de.norvovex.config.ProjectileDefault;
import de.norvovex.modules.progressTracker.DocumentBasedProgressTrackerConfig;
import de.norvovex.modules.progressTracker.ProgressTracker;
import de.norvovex.pmkernel.Employee;
import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.EntityType;
import de.norvovex.pmkernel.FlatListConfiguration;
import de.norvovex.pmkernel.Job;
import de.norvovex.pmkernel.Project;
import de.norvovex.pmkernel.document.DocumentEntityFactory;
import de.norvovex.pmkernel.exceptions.BrokenLinkException;
import de.norvovex.projectWorkflow.ProjectWorkflowConfig;
import de.norvovex.projectile.Projectile;
import de.norvovex.projectile.TimeTracker;
import de.norvovex.tracking.progress.ProgressTrackerConfig;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class ProgressTrackerConfigDialog
  extends SimpleInputDialog
  implements
    ExtendedActionListener,
    ProgressTrackerConfig {

  /**
   * Document of the ProgressTracker module; stays null when that module is not present.
   */
  private Document moduleConfig;
  /**
   * Null until OK succeeds; filled by loadEntities.
   */
  private List entities;
  private TimeTracker ttConfig;
  private boolean showTimeToCompletion;
  private boolean showProgress;
  /**
   * Starts as the TimeTracker's time-to-completion format narrowed to byte; setDurationFormat
   * changes only this copy, not ttConfig.
   */
  private byte durationFormat;
  

  public ProgressTrackerConfigDialog(
    Application application,
    TimeTracker ttConfig,
    ProjectileDefault projectileDefault ) {

    super( application );
    
    this.ttConfig = ttConfig;
    durationFormat = (byte) ttConfig.getDurationFormatTimeToCompletion();

    Document data = getDocument( true );


    ProgressTracker progressTracker = (ProgressTracker) application.getModule( "ProgressTracker" );
    if ( progressTracker != null ) {

      moduleConfig = ( (DocumentBasedProgressTrackerConfig) progressTracker.getConfig() )
        .getDocument();
    }
    

    data.addValue( "JobDetail",
      Value.create( projectileDefault.getJobDetailInProgressTracker() ), false );

    // When only job detail is allowed, the field is forced true and hidden, so getEntityType
    // returns JOB.
    if ( projectileDefault.getOnlyJobDetailInProgressTracker() ) {
    
      data.setValue( "JobDetail", Value.create( true )  );
      data.setProperty( "JobDetail", "Visible", false );
    }


    boolean showSelectNotStartedInProgressTracker =
      projectileDefault.getShowSelectNotStartedInProgressTracker();

    // These fields exist only when the defaults enable them; loadEntities checks hasValue, so an
    // absent field means not-started entities are kept and finished ones removed.
    if ( showSelectNotStartedInProgressTracker ) {

      data.addValue( "SelectNotStartedInProgressTracker", Value.create( true ), false );
    }


    boolean showSelectFinishedInProgressTracker =
      projectileDefault.getShowSelectFinishedInProgressTracker();

    if ( showSelectFinishedInProgressTracker ) {

      data.addValue( "SelectFinishedInProgressTracker", Value.create( true ), false );
    }
    
    
    data.addValue( "Projects", Value.create( (byte) 7 ), false );
    data.setProperty( "Projects", "IsSelectBox", Value.create( true ) );


    // A Collection_Projects_ProgressTracker property on the default Project template supplies the
    // selectable projects; otherwise the choice is limited by a query on Project documents whose
    // Active field matches the workflow's active states.
    DocumentTemplate projectTemplate = (DocumentTemplate) application.getTemplate( "Default", "Project" );
    if ( projectTemplate != null &&
         projectTemplate.getProperty( "Collection_Projects_ProgressTracker" ) != null ) {
      
      data.setProperty( "Projects", "Collection",
        projectTemplate.getProperty( "Collection_Projects_ProgressTracker" ) );
    }

    else {

      ProjectWorkflowConfig projectWorkflowConfig =
        (ProjectWorkflowConfig) application.getComponentOfType( ProjectWorkflowConfig.class );

      Collection<Value> activeStates = projectWorkflowConfig.getActiveStates();

      // With no active states, no query is set on the field and only an error is logged.
      if ( activeStates != null && activeStates.size() > 0 ) {

        Query query = new Query();
        query.setDocumentType( "Project" );
        query.add(
          new QueryExpression( false, QueryExpression.creatreQueryArray(
            "Active",
            (byte) 0,
            activeStates ) ) );

        data.setProperty( "Projects", "Query", new Value( "idql: " + query.toIdql() ) );
      }

      else {

        BsmLogger.logger.error(
          "No active states found. Please fix the project workflow configuration" );
      }
    }
    
    
    data.setProperty( "Projects", "ShowNew", Value.create( false ) );
    data.setProperty( "Projects", "DefaultType", Value.create( "DOCUMENT_LINK" ) );
    data.setProperty( "Projects", "AllowedDocumentType", Value.create( "Project" ) );
    data.setProperty( "Projects", "AllowedDuplicates", Value.create( false ) );


    // Editor grid option, only available with gui4
    boolean useEditorGrid = application.gui4()
      ? projectileDefault.useEditorGridInProgressTracker()
      : false;

    boolean showInConfigDialog = false;

    // Because && binds tighter than ||, the option is offered when there is no module config, or
    // when the module config has ShowUseEditorGridInConfigDialog set true.
    if ( moduleConfig == null || moduleConfig.hasValue( "ShowUseEditorGridInConfigDialog" ) &&
         moduleConfig.booleanValue( "ShowUseEditorGridInConfigDialog" ) ) {

      showInConfigDialog = true;
    }
    
    
    data.addValue( "UseEditorGrid", Value.create( useEditorGrid ) );
    data.setProperty( "UseEditorGrid", "Caption", "Improved view" );
    // Outside gui4 the checkbox is hidden and starts false, so useEditorGrid returns false.
    data.setProperty( "UseEditorGrid", "Visible", application.gui4() && showInConfigDialog );

    
    
    // Captured once here and not put into the input document, so the user does not change them in
    // this dialog.
    showTimeToCompletion = projectileDefault.getShowTimeToCompletionInProgressTracker();
    showProgress = projectileDefault.getShowProgressInProgressTracker();
    
    setup(
      application.getCaption( "Application", "Please select" ),
      data, null, this, null, null );
  }


  public void actionPerformed( ActionEvent actionEvent ) throws Exception {

    // Only the OK command is handled; any other command does nothing here.
    if ( actionEvent.getActionCommand().equals( "OK" ) ) {

      // An empty project selection shows an error and returns; entities stay unloaded and
      // configConfirmed is not called.
      if ( getDocument().getValue( "Projects" ).isNull() ) {

        showError( Phrase.pleaseSelect( Loc.name( 2, "Project" ) ) );
      }

      else {

        loadEntities();
        // Passes the dialog itself, so the subclass reads entities and flags through the getters
        // below.
        configConfirmed( this );
      }
    }
  }


  /**
   * Receives the dialog after its entity list has been loaded.
   */
  protected abstract void configConfirmed( ProgressTrackerConfig config );


  public EntityType getEntityType() {

    // Reads the live JobDetail value, so loadEntities and later callers see the user's final
    // choice.
    return getDocument().booleanValue( "JobDetail" ) ? EntityType.JOB : EntityType.PROCESS;
  }


  /**
   * Rebuilds entities from scratch on each call, then narrows the list in three passes:
   * responsible person, not started, closed.
   */
  private void loadEntities() {

    entities = new ArrayList();

    FlatListConfiguration flatListConfig = new FlatListConfiguration();    
    
    // The flattening configuration asks for jobs or processes to match getEntityType.
    if ( getEntityType() == EntityType.JOB ) {
    
      flatListConfig.addJobs();
    }
    else {
      
      flatListConfig.addProcesses();
    }
    
    flatListConfig.addProjects();
    flatListConfig.setIncludeProjects( false );

    ValueList projectLinks = getDocument().collectionValue( "Projects" );
    for ( int i = 0; i < projectLinks.size(); i++ ) {

      // A broken project link is logged and skipped; for example, three links with one broken
      // yield entities from the other two only.
      try {

        Project project = (Project) DocumentEntityFactory.load( getDocument(), "Projects", i );
        entities.addAll( project.flatten( flatListConfig ) );
      }
      catch ( BrokenLinkException ex ) {

        application.log( ex );
      }
    }

    // Applies only when the starter set the responsible filter; without a user document the list
    // is left unfiltered.
    if ( ttConfig.getFilter_Responsible() ) {
      
      Projectile projectile = (Projectile) application.getComponentOfType( Projectile.class );
      Document user = projectile.getUser();
      
      if ( user != null ) {
        
        String userId = user.stringValue( "Employee" );
    
        // Copies the list, clears it and refills it, keeping an entity only if it has a
        // responsible whose id equals the user's Employee value; entities without a responsible
        // are dropped.
        ArrayList temp = new ArrayList( entities );
        entities.clear();
        
        for ( int i = 0; i < temp.size(); i++ ) {
        
          Entity entity = (Entity) temp.get( i );
          Employee employee = null;
          
          if ( entity.getEntityType() == EntityType.JOB ) {

            Job job = (Job) entity;
            
            if ( !job.getHasResponsible() ) {

              continue;
            }

            employee = job.getResponsible();
          }

          else {

            de.norvovex.pmkernel.Process process = (de.norvovex.pmkernel.Process) entity;
            
            if ( !process.getHasResponsible() ) {

              continue;
            }

            employee = process.getResponsible();
          }
          
          if ( employee != null && employee.getId().equals( userId ) ) {
          
            entities.add( entity );
          }
        }
      }
    }

    
    
    Document data = getDocument();
    
    if ( data.hasValue( "SelectNotStartedInProgressTracker" ) ) {
    
      boolean selectNotStartedInProgressTracker =
        data.booleanValue( "SelectNotStartedInProgressTracker" );
      
      // Runs only when the field exists and is unchecked: a job needs tracked time above zero, a
      // process needs actual time above zero, and entities of any other type are dropped as well.
      if ( !selectNotStartedInProgressTracker ) {
        
        ArrayList temp = new ArrayList();
        
        for ( int e = 0; e < entities.size(); e++ ) {

          Entity entity = (Entity) entities.get( e );

          if ( entity instanceof Job ) {

            if ( ( (Job) entity ).findTrackedTime() > 0 ) {

              temp.add( entity );
            }
          }
          else if ( entity instanceof de.norvovex.pmkernel.Process ) {

            if ( ( (de.norvovex.pmkernel.Process) entity ).getActualTime() > 0.0 ) {
              
              temp.add( entity );
            }
          }
        }
        
        entities = new ArrayList( temp );
      }
    }

    // Closed entities are removed by default, including when the field was never added; only a
    // present, checked field keeps them.
    boolean removeClosed = true;

    if ( data.hasValue( "SelectFinishedInProgressTracker" ) ) {

      boolean selectFinishedInProgressTracker =
        data.booleanValue( "SelectFinishedInProgressTracker" );

      if ( selectFinishedInProgressTracker ) {

        removeClosed = false;
      }
    }

    // Keeps jobs and processes that are not closed; entities of any other type are dropped.
    if ( removeClosed ) {

      ArrayList temp = new ArrayList();

      for ( int e = 0; e < entities.size(); e++ ) {

        Entity entity = (Entity) entities.get( e );

        if ( entity instanceof Job ) {

          if ( !( (Job) entity ).isClosed() ) {

            temp.add( entity );
          }
        }
        else if ( entity instanceof de.norvovex.pmkernel.Process ) {

          if ( !( (de.norvovex.pmkernel.Process) entity ).getIsClosed() ) {

            temp.add( entity );
          }
        }
      }

      entities = new ArrayList( temp );
    }
  }


  /**
   * Returns null before a successful OK.
   */
  public List getEntities() {

    return entities;
  }


  public boolean getIndependentStateAndTimeToCompletion() {

    // Delegated live to ttConfig rather than captured at construction.
    return ttConfig.getIndependentStateAndTimeToCompletion();
  }


  public byte getDurationFormat() {

    return durationFormat;
  }


  public void setDurationFormat( byte durationFormat ) {

    this.durationFormat = durationFormat;
  }


  public boolean getShowProgressInProgressTracker() {
    
    return showProgress;
  }

  
  public boolean getShowTimeToCompletionInProgressTracker() {

    return showTimeToCompletion;
  }


  public boolean useEditorGrid() {

    // Reads the current checkbox value from the document.
    return getDocument().booleanValue( "UseEditorGrid" );
  }


  public Document getModuleConfig() {
    
    // May be null when the ProgressTracker module is absent.
    return moduleConfig;
  }
}
