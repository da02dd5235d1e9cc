/*
 * Decides whether one workflow configuration fits. The document and the arguments are fixed at
 * construction, so one instance can judge any number of configurations. A DocumentType mismatch
 * rejects at once. After that, every Min_ or Max_ field of the configuration is compared with the
 * argument named by the rest of the field name.
 */
package de.norvovex.workflow.workflows;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.workflow.WorkflowConfig;
import com.infodesire.v20.workflow.WorkflowConfigVerifier;

import java.util.Map;

/**
 * Picks the workflow configuration that fits a document and the workflow's arguments. A
 * configuration document may limit its use: DocumentType must equal the document's type, and a
 * field Min_&lt;argument&gt; or Max_&lt;argument&gt; bounds the numeric argument of that name
 * (both included; for example Max_travel gros amount). A configuration without such fields fits
 * every case; a bounded argument that is missing or not a number does not fit.
 */
public class WorkflowConfigVerifierImpl implements WorkflowConfigVerifier {

  private Document document;

  private Map<String, Object> args;


  public WorkflowConfigVerifierImpl( Document document, Map<String, Object> args ) {
    this.document = document;
    this.args = args;
  }


  public boolean verify( WorkflowConfig config ) {

    Document definition = config.getDocument();
    // A configuration without a document has no limits and always fits.
    if( definition == null )
      return true;

    if( definition.hasValue( "DocumentType" ) && ! definition.getValue( "DocumentType" ).isNull() &&
        ! definition.stringValue( "DocumentType" ).equals( document.getType() ) )
      return false;

    // Every bound has to hold, so the first broken one returns false. Fields with other names, and
    // bounds left empty, are passed over.
    for( int i = 0; i < definition.size(); i++ ) {
      String field = definition.getName( i );
      boolean min = field.startsWith( "Min_" );
      boolean max = field.startsWith( "Max_" );
      if( ! min && ! max )
        continue;
      Value limit = definition.getValue( i );
      if( limit == null || limit.isNull() )
        continue;
      // Both prefixes are four characters long, so substring(4) yields the argument name:
      // Max_amount looks up amount. A null argument map makes every bounded argument missing.
      Double amount = number( args == null ? null : args.get( field.substring( 4 ) ) );
      if( amount == null )
        return false;
      // Bounds are inclusive: with Max_amount 500, an amount of 500 fits and 500.5 does not.
      if( min && amount.doubleValue() < limit.doubleValue() )
        return false;
      if( max && amount.doubleValue() > limit.doubleValue() )
        return false;
    }
    return true;
  }


  /**
   * Accepts plain numbers and non-null Values. Anything else, such as a list or a string, gives
   * null and so fails any bound.
   */
  private static Double number( Object argument ) {
    if( argument instanceof Number )
      return Double.valueOf( ( (Number) argument ).doubleValue() );
    if( argument instanceof Value && ! ( (Value) argument ).isNull() )
      return Double.valueOf( ( (Value) argument ).doubleValue() );
    return null;
  }

}
