/*
 * Provides a dialog that swaps one manager in a project's ProjectManagers collection for another
 * and carries the same change into every subproject. The constructor calls install, which builds a
 * scratch document holding the old and new choices and a hidden link to the project, and registers
 * two named choice lists: the current managers, and the candidate employees who are not yet
 * managers. install also lays out the labels, selectors and buttons, and attaches the listener
 * that does all the work on Apply. The listener checks the choices against the field's
 * AllowAddManager and AllowRemovalManager properties, edits and saves the project, then its
 * milestones and subprojects, and can notify the new manager through one of the static sendMail
 * methods. Both sendMail methods read the mail type from ProjectWorkflowConfig and send the same
 * mail externally, internally, to both, or internally only after an external send fails.
 */
package de.norvovex.pmkernel.util;

import com.infodesire.v20.J;
import com.infodesire.v20.access.DirectoryService;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.datastore.CollectionManager;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DuplicateValueException;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.base.ValueListImpl;
import com.infodesire.v20.document.template.DocumentField;
import com.infodesire.v20.figures.FigureAgeDefinition;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewComponent;
import com.infodesire.v20.gui.ViewDialog;
import com.infodesire.v20.gui.view.ButtonComponent;
import com.infodesire.v20.gui.view.LabelComponent;
import com.infodesire.v20.locale.Loc;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.locale.Phrase;
import com.infodesire.v20.log.MemoryLog;
import com.infodesire.v20.mail.BsmMailer;
import com.infodesire.v20.mail.mail2.persistency.PersistentMail;
import com.infodesire.v20.mail.mail2.recipient.EntityBasedExternalRecipient;
import com.infodesire.v20.mail.mail2.recipient.EntityBasedInternalRecipient;

import de.norvovex.project.Project;
import de.norvovex.projectWorkflow.ProjectWorkflowConfig;
import de.norvovex.projectile.Projectile;

import java.awt.event.ActionEvent;

/**
 * Makes the process of changing a project manager of a
 * project easier
 */
public class ProjectManagerChangeUtil extends View {
  
  
  /**
   * The project managers field
   */
  protected final static String PROJECT_MANAGERS_FIELD =
    "ProjectManagers";

  
  /**
   * The mail types
   */
  enum MailType {
    
    /**
     * Intern: The mail is sent as internal mail through the intern mail system
     */
    INTERNAL,
    
    /**
     * Extern: The mail is sent as per mail to the address of the receiving person
     */
    EXTERNAL,
    
    /**
     * Internal and external: The mail is sent to the recipient regardlessly as
     * internal and external mail
     */
    INTERNAL_AND_EXTERNAL,
    
    /**
     * Intern if external is not possible: If sending the external mail fails,
     * it is sent as internal mail 
     */
    INTERNAL_IF_EXTERNAL_NOT_POSSIBLE,
    
  }
  
  /**
   * <p> Creates a new project manager utility for the given project
   * </p>
   * @param project The project to change project managers for 
   */
  public ProjectManagerChangeUtil( Document project ) {
    
    // The dialog runs in the project's application; name and caption are set here and set again by
    // install.
    super( project.getApplication() );
    setName( application.getCaption( "Application", "Change project manager" ) );
    setCaption( application.getCaption( "Application", "Change project manager" ) );
    install( project );
    redisplay();
    
  }
  
  
  /**
   * <p> Installs the content for the given project 
   * </p>
   * @param project The project
   */
  private void install( Document project ) {
    
    // A fresh document, not the project, backs the dialog; the listener reads the choices and the
    // project link back from it through view.getDocument().
    Document data = new Document( application );
    setDocument( data );
    clear();
    
    setName( application.getCaption( "Application", "Change project manager" ) );
    setCaption( application.getCaption( "Application", "Change project manager" ) );
    setComponentSpacing( 5 );
            
    // The collection names carry the project's "Project" value, so projects with different values
    // get separate lists; for example "P-100" gives "ProjectManagerOld_P-100".
    String oldMG = "ProjectManagerOld_" + project.stringValue( "Project" );
    String newMG = "ProjectManagerNew_" + project.stringValue( "Project" ); 
            
    // The current managers are the choices for the old-manager field; managersNew starts empty and
    // receives only employees not already listed.
    ValueList managersOld = project.collectionValue( PROJECT_MANAGERS_FIELD );
    ValueList managersNew = new ValueListImpl( application );
    
    // Compute new list
    managersOld.sort( application.getDescriptiveSorting() );
    
    CollectionManager collectionManager = application.getCollectionManager();
    CollectionDocument employees =
      new CollectionDocument( application );
    
    // A Query property on the managers field takes precedence, and the Collection property is used
    // only without one. If neither is set, or the query is not found, employees stays empty and
    // there is nothing to choose as new manager.
    Value queryProperty = project.getProperty( PROJECT_MANAGERS_FIELD, "Query" );
    Value collectionProperty =
      project.getProperty( PROJECT_MANAGERS_FIELD, "Collection" );
    
    if ( queryProperty != null ) {
      
      Query query = application.getQueryManager().getQuery(
        application.getClientId(), queryProperty.stringValue() );
      if ( query != null ) {
        
        // Sorting defaults to "Name" unless the field has a SortInChangeDialogBy property.
        String sortBy = "Name";
        DocumentField projectManagersField = 
          project.getField( PROJECT_MANAGERS_FIELD );
        if ( projectManagersField.getProperty( "SortInChangeDialogBy" ) != null ) {
          sortBy = projectManagersField.getProperty( "SortInChangeDialogBy" ).stringValue();
        }
        query.sort( sortBy, true );
        employees = application.perform( query );
        
      }
      
    } else if ( collectionProperty != null ) {
      
      // The collection is resolved with the project as context; each link is loaded, and a missing
      // document is logged and skipped so the rest still load.
      ValueList list =
        collectionManager.getCollection( collectionProperty.stringValue(), project, null );
      
      for ( Value value : list ) {
        
        try {
          employees.addDocument( application.load( value.documentLinkValue() ) );
        } catch ( DataNotFoundException e ) {
          application.log( e );
        }
        
      }
      
    }
    
    // Keeps only employees not already managers: employees [A, B, C] with managers [B] gives
    // managersNew [A, C].
    for ( int e = 0; e < employees.getDocumentCount(); e++ ) {
        Value ev = employees.getCollection().get( e );
        if ( !managersOld.contains( ev ) ) {
          managersNew.add( ev );
        }
    }            
    
    // Registers both lists under the per-project names; the Collection properties set at 183 and
    // 185 point the two fields at these names, which is how the selectors get their choices.
    collectionManager.setCollection( oldMG, managersOld );
    collectionManager.setCollection( newMG, managersNew );
            
    // Only a project with exactly one manager gets that manager preselected; otherwise the old
    // field starts with the same value as the new field at 184.
    Value preset = new Value( (byte) 8 );
    if ( managersOld.size() == 1 ) {
      preset = managersOld.get( 0 );
    }
    try {
      
      // A DuplicateValueException is ignored, but it skips the remaining statements of this block.
      data.addValue( "ProjectManagerOld", preset, false );
      data.setProperty( "ProjectManagerOld", "Collection", new Value( oldMG ) );
      data.addValue( "ProjectManagerNew", new Value( (byte) 8 ), false );
      data.setProperty( "ProjectManagerNew", "Collection", new Value( newMG ) );
      // The project link is hidden from the user and is the listener's only way back to the
      // project.
      data.addValue( "Project", new Value( project.createDocumentLink() ), false );
      data.setProperty( "Project", "Visible", new Value( "0" ) );                              

    } catch ( DuplicateValueException ex ) {}
    
    redisplay();
    
    ViewComponent c;
    // ===[ GUI ]===============================================================
    int row = 1;
    // Components are one cell wide under gui5 and two otherwise; the columns stay 0 and 1.
    int width = application.gui5() ? 1 : 2;
    // Row 1 holds the old-manager label and selector, row 2 the new-manager pair, and row 3 the
    // Apply and Cancel buttons.
    c = createViewComponent( (byte) 1, "LabelOld", 0, row, width, 1 );
    ( ( LabelComponent ) c ).setCaption( 
      application.getCaption( "Application", "Manager old" ) );
    c = createViewComponent( (byte) 3, 
      "ProjectManagerOld", 1, row, width, 1 );
    row++;
    c = createViewComponent( (byte) 1, "LabelNew", 0, row, width, 1 );
    ( ( LabelComponent ) c ).setCaption( 
      application.getCaption( "Application", "Manager new" ) );
    c = createViewComponent( (byte) 3, 
      "ProjectManagerNew", 1, row, width, 1 );
    row++;
    // Buttons are cast to LabelComponent for the caption and to ButtonComponent for the action;
    // the listener tells them apart by the commands "Apply" and "Cancel".
    c = createViewComponent( (byte) 2, "Button_Apply", 0, row, width, 1 );
    ( ( LabelComponent ) c ).setCaption( 
      application.getCaption( "Application", "Apply" ) );
    ( ( ButtonComponent ) c ).setOnAction( "actionEvent:Apply" );
    c = createViewComponent( (byte) 2, "Button_Cancel", 1, row, width, 1 );
    ( ( LabelComponent ) c ).setCaption( 
      application.getCaption( "Application", "Cancel" ) );
    ( ( ButtonComponent ) c ).setOnAction( "actionEvent:Cancel" );
          
    setActionListener( new ExtendedActionListener() {

      @Override
      public void actionPerformed( ActionEvent e ) throws Exception {
        
        // Everything is read from the event's view at click time, not from install's locals.
        View view = ( View ) e.getSource();
        Application application = view.getApplication();
        Document data = view.getDocument();
        Document project = data.followLink( "Project" );
      
        Projectile projectile = ( Projectile ) application.getComponentOfType( Projectile.class );
        
        // The customization is fetched before the Cancel check; Cancel closes the dialog and
        // changes nothing.
        Document projectileConfig = projectile.getCustomization( "Projectile" ); 
        if ( e.getActionCommand().equals( "Cancel" ) ) {
          application.close( view );
          return;
        }
      
        // Both flags default to false, in which case an old and a new manager must both be chosen.
        boolean allowRemovalManager = project.getProperty( 
          "ProjectManagers", "AllowRemovalManager", 
          new Value( false ) ).booleanValue();
        boolean allowAddManager = project.getProperty( 
          "ProjectManagers", "AllowAddManager", 
          new Value( false ) ).booleanValue();
        Value managerOld =
          data.getValue( "ProjectManagerOld" ); 
        Value managerNew =
          data.getValue( "ProjectManagerNew" );
        // With AllowAddManager, an empty old choice only adds the new manager; with
        // AllowRemovalManager, an empty new choice only removes the old one.
        if ( managerOld.isNull() && !allowAddManager ) {
          String message = 
            application.getCaption( "Application", "Old manager has to be selected" );
          view.showDialog( new ViewDialog( (byte) 1, message, ( String ) null ) );
          return;
        } 
        if ( managerNew.isNull() && !allowRemovalManager ) {
          String message =
            application.getCaption( "Application", "New manager has to be selected" );
          view.showDialog( new ViewDialog( (byte) 1, message, ( String ) null ) );
          return;
        } 
        // Only Apply goes on to change data; any other command that passes validation does
        // nothing.
        if ( e.getActionCommand().equals( "Apply" ) ) {
          // The log starts with a heading; checkMissedManagers adds one error per project or
          // subproject left without managers.
          LocalizedString missedManagersMessage = Phrase.errorWhile( 
            Loc.toolip( "ChangeProjectManagers" ) );
          missedManagersMessage.append( "\n", Phrase.mustNotBeEmpty( 
            Loc.name( "ProjectManagers" ) ) );
          missedManagersMessage.append( ":" );
          MemoryLog missedManagersLog = new MemoryLog( application );
          missedManagersLog.info( missedManagersMessage );
          try {
            // The project's list is edited here but saved only at 304.
            ValueList managers =
              project.collectionValue( PROJECT_MANAGERS_FIELD );
            managers.remove( managerOld );
            if ( !managerNew.isNull() ) {
              managers.add( managerNew );
              // When SendMailToProjectEmployees is present, non-null and true, the mail uses the
              // "ProjectTeam" text of the three-argument sendMail; otherwise it uses the plain
              // manager-assignment text.
              if ( projectileConfig.hasValue( "SendMailToProjectEmployees" ) 
                && J.notNull( projectileConfig.getValue( "SendMailToProjectEmployees" ) ) 
                && projectileConfig
                  .booleanValue( "SendMailToProjectEmployees" ) ) {
                sendMail( managerNew.documentLinkValue(), project, "ProjectTeam" );
              } else {
                sendMail( managerNew.documentLinkValue(), project );
              }
              // With ChangeEmployeeWithPM set on the Milestone template, every "deliverables"
              // milestone gets the new manager as Employee and is saved at once, before the
              // project itself.
              Value changeEmployee = application.getTemplate( "Milestone" )
                .getProperty( "ChangeEmployeeWithPM" );
              if ( changeEmployee != null && changeEmployee.booleanValue() ) {
                ValueList milestones = project.collectionValue( 
                  "Milestones" );
                for ( Value milestone : milestones ) {
                  Document ms = application.getDocument( milestone.documentLinkValue() );
                  if ( ms.stringValue( "MilestoneCategory" )
                    .equals( "deliverables" ) ) {
                    ms.setValue( "Employee", managerNew );
                    ms.save( true, false );
                  }
                }
              }
            } else {
              // When a manager is only removed, checks that no project or subproject ends up
              // without a manager.
              checkMissedManagers( project, missedManagersLog, managerOld );
            }
            // On errors the log is shown and the method returns before any save, so the removal is
            // not stored and the dialog stays open.
            if ( missedManagersLog.hasErrors() ) {
              view.showLog( missedManagersLog, false );
              return;
            }
            // The ActualContract figure is recalculated before the save, so the saved project
            // includes it.
            if ( project.hasValue( "ActualContract" ) ) {
              project.recalculateFigure( "ActualContract", new FigureAgeDefinition( 0.0 ), false, true, true );
            }
            project.save( true, false );
            Project projectUtil =
              new Project( project );
            // Each subproject gets the same remove, add and milestone update and is saved on its
            // own; no mail is sent for subprojects.
            CollectionDocument subProjects = projectUtil.getSubprojects( true );
            for ( int s = 0; s < subProjects.getDocumentCount(); s++ ) {
              Document sub = subProjects.getDocument( s );
              ValueList managersSub =
                sub.collectionValue( PROJECT_MANAGERS_FIELD );
              managersSub.remove( managerOld );
              if ( !managerNew.isNull() ) {
                managersSub.add( managerNew );
                Value changeEmployee = application.getTemplate( "Milestone" )
                  .getProperty( "ChangeEmployeeWithPM" );
                if ( changeEmployee != null && changeEmployee.booleanValue() ) {
                  ValueList milestones = sub.collectionValue( "Milestones" );
                  for ( Value milestone : milestones ) {
                    Document ms = application.getDocument( milestone.documentLinkValue() );
                    if ( ms.stringValue( "MilestoneCategory" )
                      .equals( "deliverables" ) ) {
                      ms.setValue( "Employee", managerNew );
                      ms.save( true, false );
                    }
                  }
                }
              }
              sub.save( true, false );
            }
            // The dialog closes only after every save. A DatastoreException is logged and leaves
            // the dialog open, with the saves that already happened kept.
            application.close( view );
          } catch ( DatastoreException ex ) {
            application.log( ex );
          }
        }
      }
      
      // The project's list is checked as it stands, since the old manager was already removed at
      // 269. Each subproject's list is copied before the old manager is removed, so the check
      // leaves subprojects unchanged. For example, a subproject whose only manager is the old one
      // yields the error "SubProject" plus its caption.
      private void checkMissedManagers( Document project, MemoryLog missedManagersLog, Value managerOld ) {
        ValueList managers = project.collectionValue( PROJECT_MANAGERS_FIELD );
        if ( managers.isEmpty() ) {
          missedManagersLog.error( 
            Loc.untranslated( project.getCaption() ) );
        }
        Project projectUtil =
          new Project( project );
        CollectionDocument subProjects = projectUtil.getSubprojects( true );
        for ( Document sub : subProjects ) {
          ValueList managersSub = new ValueList( 
            sub.collectionValue( PROJECT_MANAGERS_FIELD ) );
          managersSub.remove( managerOld );
          if ( managersSub.isEmpty() ) {
            missedManagersLog.error( Loc.name( "SubProject" ).append( 
              " ", Loc.untranslated( sub.getCaption( false ) ) ) );
          }
        }
      }
      
    });
    
  }
	
      
  /**
   * <p> Is called to send an email of the project  
   * to the new project manager
   * </p>
   * @param employeeLink The link to the new project manager
   * @param project The project
   */
  public static void sendMail( DocumentLink employeeLink, Document project ) {
    
    // No mail is sent when the configured mail type is null. Otherwise the string must equal a
    // MailType constant name, such as "INTERNAL_AND_EXTERNAL", or valueOf throws
    // IllegalArgumentException.
    Application application = project.getApplication();
    ProjectWorkflowConfig projectWorkflowConfig =
      ( ProjectWorkflowConfig ) application.getComponentOfType( ProjectWorkflowConfig.class );
    String mailTypeStr =
      projectWorkflowConfig.getMailTypeOnAssignmentProjectManager();
    
    if ( mailTypeStr != null ) {
      
      ProjectManagerChangeUtil.MailType mailType =
        ProjectManagerChangeUtil.MailType.valueOf( mailTypeStr );
      
      DirectoryService directoryService = 
        ( DirectoryService ) application.getComponentOfType( 
          DirectoryService.class );
      // One mail object serves both sends below, so the internal send keeps the subject, text and
      // external recipient already added.
      PersistentMail mail = PersistentMail.createNew( application, (byte) 1, "DRAFTS" );
      mail.setSubject( project.getDisplayName() );
      LocalizedString message = new LocalizedString( "Mail", 
        "They were assigned as project manager for project $0", project.getCaption( false ) );
      mail.setText( message.toString( application ) );
      MemoryLog log = new MemoryLog( application );
      BsmMailer bsmMailer = BsmMailer.getInstance();
      EntityBasedInternalRecipient recipient =
        new EntityBasedInternalRecipient( application.getClientId(), 
        directoryService, application.getAccessManager(), employeeLink );
      EntityBasedExternalRecipient externalRecipient =
        new EntityBasedExternalRecipient( directoryService, 
          application.getClientId(), employeeLink );
      // The external send comes first, so its errors can trigger the internal fallback.
      if ( mailType == ProjectManagerChangeUtil.MailType.EXTERNAL ||
        mailType == ProjectManagerChangeUtil.MailType.INTERNAL_AND_EXTERNAL ||
        mailType == ProjectManagerChangeUtil.MailType.INTERNAL_IF_EXTERNAL_NOT_POSSIBLE ) {
        
        mail.addRecipient( externalRecipient );
        bsmMailer.send( mail, log );
        
      }
      // For INTERNAL_IF_EXTERNAL_NOT_POSSIBLE, the internal send happens only when the external
      // send left errors in the log. INTERNAL and INTERNAL_AND_EXTERNAL always send internally.
      if ( mailType == ProjectManagerChangeUtil.MailType.INTERNAL ||
        mailType == ProjectManagerChangeUtil.MailType.INTERNAL_AND_EXTERNAL || 
        ( log.hasErrors() && mailType == ProjectManagerChangeUtil.MailType.INTERNAL_IF_EXTERNAL_NOT_POSSIBLE ) ) {
        
        // Before the internal send, ExternalRecipients is set on the mail document and the project
        // is attached as a reference.
        mail.getDocument().setValue( "ExternalRecipients", new Value( (byte) 0 ) );
        mail.addReference( new DocumentLink( project ) );
        mail.addRecipient( recipient );
        bsmMailer.send( mail, log );
        
      }
      // Send errors go to the application log and are not thrown, so callers carry on.
      if ( log.hasErrors() ) {
        
        application.log( log.toString( application ) );
        
      }
      
    }
    
  }
  
    /**
     * <p> Is called to send an email of the project  
     * to the newly assigned employee
     * </p>
     * @param employeeLink The link to the newly assigned employee
     * @param project The project
     * @param employeeGroup The employee group e.g. ProjectTeam or SalesRepresentative
     */
  public static void sendMail( DocumentLink employeeLink, Document project, String employeeGroup ) {
      
      // Routes the mail exactly like the two-argument sendMail and uses the same mail type
      // setting; only the text depends on employeeGroup.
      Application application = project.getApplication();
      ProjectWorkflowConfig projectWorkflowConfig =
        ( ProjectWorkflowConfig ) application.getComponentOfType( ProjectWorkflowConfig.class );
      String mailTypeStr =
        projectWorkflowConfig.getMailTypeOnAssignmentProjectManager();
      
      if ( mailTypeStr != null ) {
        
        ProjectManagerChangeUtil.MailType mailType =
          ProjectManagerChangeUtil.MailType.valueOf( mailTypeStr );
        
        DirectoryService directoryService = 
          ( DirectoryService ) application.getComponentOfType( 
            DirectoryService.class );
        PersistentMail mail = PersistentMail.createNew( application, (byte) 1, "DRAFTS" );
        mail.setSubject( project.getDisplayName() );
        // A group other than the three handled below keeps this empty text.
        LocalizedString message =
          new LocalizedString( "" , "" );
        String newline = "\n";
        Document customer = null;
        Document projectLeader = null;
        String projectLeaderString = null;
        // query for needed infos 
        if ( project.hasValue( "Customer" ) && J.notNull( project.getValue( "Customer" ) ) ) {
          try {
            customer = application.load( project.getValue( "Customer" ).documentLinkValue() );
          } catch ( DataNotFoundException e ) {
            application.log( e );
          }
        }
        if ( project.hasValue( "ProjectLeader" ) && J.notNull( project.getValue( "ProjectLeader" ) ) ) {
          try {
            projectLeader = application.load( project.getValue( "ProjectLeader" ).documentLinkValue() );
            // The leader appears as FirstName, a space, then Name.
            projectLeaderString = projectLeader.getValue( "FirstName" ) + " " + projectLeader.getValue( "Name" );
          } catch ( DataNotFoundException e ) {
            application.log( e );
          }
        }
        // Picks the text by employeeGroup: "ProjectLeader", "ProjectTeam" or
        // "SalesRepresentative".
        if ( employeeGroup.equals( "ProjectLeader" ) ) {
          message = new LocalizedString( "Mail",
            "You were assigned as project leader for project $0. The customer " +
            "of this project is $1. Please perform the projectchecking " +
            "and configure the project and the jobs", project.getCaption( false), customer == null ? "" : customer.getCaption( false ), newline );
        } else if ( employeeGroup.equals( "ProjectTeam" ) ) {
          message = new LocalizedString( "Mail",
            "You were assigned as project member for project $0. The customer " +
            "of this project is $1. The project leader is $2. " +
            "Please adjust the project contents with the project leader", project.getCaption( false), customer == null ? "" : customer.getCaption( false ), projectLeaderString, newline );
        } else if ( employeeGroup.equals( "SalesRepresentative" ) ) {
          message = new LocalizedString( "Mail",
            "You were assigned as sales representative for project $0. The customer " +
            "of this project is $1. Please adjust the project contents with the project leader $2", project.getCaption( false), customer == null ? "" : customer.getCaption( false ), projectLeaderString, newline );
          
        }
        mail.setText( message.toString( application ) );
        MemoryLog log = new MemoryLog( application );
        BsmMailer bsmMailer = BsmMailer.getInstance();
        EntityBasedInternalRecipient recipient =
          new EntityBasedInternalRecipient( application.getClientId(), 
          directoryService, application.getAccessManager(), employeeLink );
        EntityBasedExternalRecipient externalRecipient =
          new EntityBasedExternalRecipient( directoryService, 
            application.getClientId(), employeeLink );
        if ( mailType == ProjectManagerChangeUtil.MailType.EXTERNAL ||
          mailType == ProjectManagerChangeUtil.MailType.INTERNAL_AND_EXTERNAL ||
          mailType == ProjectManagerChangeUtil.MailType.INTERNAL_IF_EXTERNAL_NOT_POSSIBLE ) {
          
          mail.addRecipient( externalRecipient );
          bsmMailer.send( mail, log );
          
        }
        if ( mailType == ProjectManagerChangeUtil.MailType.INTERNAL ||
          mailType == ProjectManagerChangeUtil.MailType.INTERNAL_AND_EXTERNAL || 
          ( log.hasErrors() && mailType == ProjectManagerChangeUtil.MailType.INTERNAL_IF_EXTERNAL_NOT_POSSIBLE ) ) {
          
          mail.getDocument().setValue( "ExternalRecipients", new Value( (byte) 0 ) );
          mail.addReference( new DocumentLink( project ) );
          mail.addRecipient( recipient );
          bsmMailer.send( mail, log );
          
        }
        if ( log.hasErrors() ) {
          
          application.log( log.toString( application ) );
          
        }
        
      }
      
    }
    
  
}
