/*
 * Dispatches Number document events by action command: ValidityChecking runs valid and
 * AcceptChange runs acceptChange, while every other command does nothing. valid merges the generic
 * validator result with the document's existing validity and stores it when any is found.
 */
package de.norvovex.templates.application;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentValidator;
import com.infodesire.v20.document.DocumentValidity;

public class ActionListener_Number
  implements com.infodesire.v20.application.ExtendedActionListener {
     
  @Override
  public void actionPerformed (final java.awt.event.ActionEvent actionEvent) throws Exception {
    Document document = (Document)actionEvent.getSource ();
    if ( actionEvent.getActionCommand ().equals ( "AfterCreate")) {
    } else if ( actionEvent.getActionCommand ().equals ( "ValidityChecking")) {
      valid ( document);
    } else if ( actionEvent.getActionCommand ().equals ( "AcceptChange")) {
      acceptChange ( document);
    } else if (  actionEvent.getActionCommand ().equals ( "AfterInsert")) {
    } else if ( actionEvent.getActionCommand ().equals ( "BeforeDelete")) {
    } // if
  } // actionPerformed ()
  
   
  /**
   * Returns false and stores the merged validity when either source reports a problem, and true
   * otherwise.
   */
  protected boolean valid (Document document) {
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
   * Nothing ever assigns validity, so this always returns true.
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
    
  
} // ActionListener_Number
