/*
 * Recognises HOAI projects by a non-empty HOAIType, climbs project trees to their root, and
 * records a billed work stage on an invoice line. getTypeOfProject is the single test the other
 * checks build on, and getHOAITopProject follows ParentProject links. createHistoryTab copies the
 * work stage's figures into a saved ProjectHOAIHistory and adds its link to the line.
 */
package de.norvovex.modules.hoai;

import com.infodesire.v20.J;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;

/**
 * Helpers of the HOAI module. A HOAI project tree has a project type in the field HOAIType of
 * its projects; its work stages have the type "WorkStage".
 */
public class HOAIUtils {

  public static final String WORK_STAGE = "WorkStage";

  /**
   * The fields of a work stage that its history document keeps when it is billed.
   */
  private static final String[] HISTORY_FIELDS = { "CostBasis", "Fee2", "PercentageHOAI", "ProportionService",
    "FeeSurcharge", "AdditionalCostsSum", "AdditionalCostsHistory" };


  /**
   * The HOAI type of the project, or null if the document is no project or has none.
   */
  public static String getTypeOfProject( Application application, Document project ) {
    // A null document, a non-Project document, a missing field, a null value and empty text all
    // give null.
    if( project == null || !project.getType().equals( "Project" ) || !project.hasValue( "HOAIType" )
        || J.isNull( project.getValue( "HOAIType" ) ) || project.stringValue( "HOAIType" ).length() == 0 ) {
      return null;
    }
    return project.stringValue( "HOAIType" );
  }


  /**
   * True if the project has a HOAI type.
   */
  public static boolean isHOAIProject( Application application, Document project ) {
    return getTypeOfProject( application, project ) != null;
  }


  public static boolean isWorkStageProject( Application application, Document project ) {
    // Comparing from the constant keeps a null type false.
    return WORK_STAGE.equals( getTypeOfProject( application, project ) );
  }


  /**
   * The top project of the project's tree (following ParentProject), or null if no project on
   * the way up has a HOAI type.
   */
  public static Document getHOAITopProject( Application application, Document project ) {
    boolean hoai = false;
    Document top = project;
    while( project != null ) {
      // One typed project anywhere on the path is enough; example: untyped A under typed B under
      // untyped root C gives C.
      hoai = hoai || getTypeOfProject( application, project ) != null;
      top = project;
      try {
        // A link that cannot be followed is logged and ends the climb, so the last project reached
        // counts as the top.
        project = J.notNull( project.getValue( "ParentProject" ) ) ? project.followLink( "ParentProject", false ) : null;
      }
      catch( Exception e ) {
        application.log( e );
        project = null;
      }
    }
    // A null project returns null.
    return hoai ? top : null;
  }


  /**
   * Keeps on the invoice line the state of the billed work stage: a history document
   * (ProjectHOAIHistory) with the work stage's description and fee figures, linked in the line's
   * HistoryDocuments. The line is not saved here.
   */
  public static void createHistoryTab( Application application, Document invoiceLine, Document workStage ) {
    Document history = application.create( "ProjectHOAIHistory" );
    history.setValue( "Project", workStage.createDocumentLink() );
    history.setValue( "ProjectDescription", workStage.getValue( "Description" ) );
    for( String field : HISTORY_FIELDS ) {
      // Fields the work stage lacks are left unset on the history.
      if( workStage.hasValue( field ) ) {
        history.setValue( field, workStage.getValue( field ) );
      }
    }
    try {
      history.save( true, false );
    }
    catch( Exception e ) {
      // If the history cannot be saved, the line stays unchanged.
      application.log( e );
      return;
    }
    // An empty HistoryDocuments starts a new list; otherwise the link is added to the line's
    // existing list, which is then set again.
    ValueList histories = J.notNull( invoiceLine.getValue( "HistoryDocuments" ) )
        ? invoiceLine.collectionValue( "HistoryDocuments" ) : new ValueList();
    histories.add( new Value( new DocumentLink( history ) ) );
    invoiceLine.setValue( "HistoryDocuments", histories );
  }
}
