/*
 * Finds or creates the one check mark for an employee's day and sets it to checked. checkDay
 * queries by Employee link and Date and reuses the first hit. Otherwise it creates the document
 * with those two keys. It then fills in the check fields and saves.
 */
package de.norvovex.modules.dayEmployeeCheck;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.DateTime;

import de.norvovex.projectile.Projectile;

/**
 * Check marks of an employee's days: a document "DayEmployeeCheck" per employee and day
 * (Employee, Date, Checked, CheckedBy, CheckedAt).
 */
public class DayCheckUtils {

  public static final String DOCUMENT_TYPE = "DayEmployeeCheck";


  /**
   * Marks the day of the employee as checked by the current user, now. An existing mark of that
   * day is updated, else one is created.
   */
  public static void checkDay( DateTime day, Document employee ) throws Exception {

    Application application = employee.getApplication();
    DocumentLink employeeLink = new DocumentLink( employee );

    Query query = Query.create( false, DOCUMENT_TYPE );
    query.add( Query.exp( "Employee", "=", new Value( employeeLink ) ) );
    // The Date value is built the same way here and for a new mark, so a later call on that day
    // finds this mark.
    query.add( Query.exp( "Date", "=", new Value( day, (byte) 4 ) ) );
    CollectionDocument found = application.performQuery( query );

    // When there are several marks for the day, only the first one found is updated.
    Document check = found.getDocumentCount() > 0 ? found.getDocument( 0 ) : null;
    if( check == null ) {
      check = application.create( DOCUMENT_TYPE );
      check.setValue( "Employee", new Value( employeeLink ) );
      check.setValue( "Date", new Value( day, (byte) 4 ) );
    }

    check.setValue( "Checked", new Value( true ) );
    Projectile projectile = (Projectile) application.getComponentOfType( Projectile.class );
    Document user = projectile == null ? null : projectile.getUser();
    // Without a Projectile or a user, CheckedBy keeps its previous value, or stays empty on a new
    // mark.
    if( user != null )
      check.setValue( "CheckedBy", new Value( new DocumentLink( user ) ) );
    check.setValue( "CheckedAt", new Value( application.now() ) );
    check.save( true );
  }

}
