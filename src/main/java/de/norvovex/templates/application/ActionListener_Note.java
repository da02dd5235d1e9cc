/*
 * Handles Note document events by action command. AfterCreate stamps the current Projectile user
 * and the creation time. OnChange_Document numbers the note by counting notes on the referenced
 * document. After an insert, update or delete, any open view of the referenced document is
 * refreshed. valid and acceptChange are not reached from actionPerformed.
 */
package de.norvovex.templates.application;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DocumentValidator;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.gui.View;

import de.norvovex.projectile.Projectile;

public class ActionListener_Note
  implements com.infodesire.v20.application.ExtendedActionListener {
     
  @Override
  public void actionPerformed (final java.awt.event.ActionEvent actionEvent) throws Exception {
    Document document = (Document)actionEvent.getSource ();
    final Application application = document.getApplication ();
    if ( actionEvent.getActionCommand ().equals ( "AfterCreate")) {
      Projectile projectile = (Projectile)application.getComponentOfType ( Projectile.class);
      Document employee = projectile.getUser ();
      document.setValue ( "Employee", new Value ( new DocumentLink ( employee)));
      document.setValue ( "Created", new Value ( application.now ()));
    } else if ( actionEvent.getActionCommand ().equals ( "OnChange_Document")) {
      Query q = new Query ();
      q.setAccessControl ( false);
      q.setDocumentType ( "Note");
      q.add ( Query.exp ( "Document", "=", document.getValue ( "Document")));    
      // Access control is off, so all notes on the referenced document are counted. Example: with
      // two stored notes on that document, ID becomes 2.
      document.setValue ( "ID", application.performQuery ( q).getDocumentCount ());      
    } else if ( ( actionEvent.getActionCommand ().equals ( "AfterDelete")) ||
                ( actionEvent.getActionCommand ().equals ( "AfterUpdate")) ||
                ( actionEvent.getActionCommand ().equals ( "AfterInsert"))) {
      // redisplay the view of the referenced document, if it is open
      View v = application.getViewManager ().getViewForDocument ( document.documentLinkValue ( "Document"));
      if ( v != null) {
        // a new note of a status change (Projectile.showNewNoteView) hands its command to that view
        Value command = document.getProperty ( "AfterSaveCommand");
        // The stored command is only run for an insert, and it runs before the redisplay so the
        // view shows its outcome.
        if ( command != null && actionEvent.getActionCommand ().equals ( "AfterInsert")) {
          application.performViewAction ( v, command.stringValue ());
        } // if
        application.performViewAction ( v, "actionEvent:redisplay");
      } // if
    } // if
  } // actionPerformed ()


  
   
  /**
   * acceptChange here sets no validity, so the result depends only on the validator and the
   * validity already on the document. Any of these makes it store the merged validity and return
   * false.
   */
  protected boolean valid (Document document) {
    Application application = document.getApplication ();
    Projectile projectile = (Projectile)application.getComponentOfType ( Projectile.class);
    DocumentValidator validator = new DocumentValidator ();
    DocumentValidity validity = validator.validate ( document);    
    acceptChange  ( document);
    if ( validity == null) {
      // accept change
      validity = document.getValidity ();
    } else {
      validity.add ( document.getValidity ());
    } // if

    if ( validity != null) {
      // have validation errors - stop here
      document.setValidity ( validity);
      return false;
    } else {
      return true;
    } // if;    
  } // valid ()
  
    


  /**
   * The local validity starts as null and is never assigned, so this always returns true and
   * leaves the document's validity untouched.
   */
  protected boolean acceptChange (Document document) {
    DocumentValidity validity = null;
    
    if ( validity != null) {
      // have validation errors - stop here
      document.setValidity ( validity);
      return false;
    } else {
      return true;
    } // if;    
  } // acceptChange ()
    
  
} // ActionListener_Note
