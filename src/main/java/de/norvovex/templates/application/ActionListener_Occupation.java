/*
 * Handles Occupation document events by action command. Validation adds a rule that an occupation
 * cannot be both for travelling and on-call duty. An unsaved occupation copies its three hourly
 * prices from a chosen parent occupation. Deletion throws while a Job or an AdditionalInformation
 * document still refers to the occupation, and a document is reloaded after each update.
 */
package de.norvovex.templates.application;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.QueryExpression;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DocumentValidator;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.locale.LocalizedString;

public class ActionListener_Occupation
  implements com.infodesire.v20.application.ExtendedActionListener {
     
  @Override
  public void actionPerformed (
    final java.awt.event.ActionEvent actionEvent) throws Exception {
    final Document document = (Document)actionEvent.getSource ();
    if ( actionEvent.getActionCommand ().equals ( "AfterCreate")) {
    } else if ( actionEvent.getActionCommand ().equals ( "ValidityChecking")) {
      valid ( document);
    } else if ( actionEvent.getActionCommand ().equals ( "AcceptChange")) {
      acceptChange ( document);
    } else if (  actionEvent.getActionCommand ().equals ( "AfterInsert")) {
    } else if (  actionEvent.getActionCommand ().equals ( "AfterUpdate")) {
      // Reloads after saving so the in-memory document matches what was stored.
      document.reload ();
    } else if ( actionEvent.getActionCommand ().equals ( "OnChange_ParentOccupation")) {
      // Only unsaved occupations take the parent's prices, so setting a parent on a stored
      // occupation keeps its own prices.
      if ( document.getChangeState ().notPersistent ()) {
        if ( document.documentLinkValue ( "ParentOccupation") != null) {
          final Application application = document.getApplication ();
          final Document parentOccupation = application.getDocument ( document.documentLinkValue ( "ParentOccupation"));
          document.setValue ( "HourlyPrice", parentOccupation.getValue ( "HourlyPrice"));
          document.setValue ( "HourlyPriceInternal", parentOccupation.getValue ( "HourlyPriceInternal"));
          document.setValue ( "HourlyPriceProduction", parentOccupation.getValue ( "HourlyPriceProduction"));
        } // if
      } // if
    } else if ( actionEvent.getActionCommand ().equals ( "BeforeDelete")) {
      // before deleting occupation, make sure, that the occupation is not referenced by a
      // job or a time tracking
      final Application application = document.getApplication ();
      Query query = new Query ();
      // Access control is off, so references the current user cannot see still block deletion.
      query.setAccessControl ( false);
      query.setDocumentType ( "Job");
      query.addQueryExpression (
        new QueryExpression (
          "Occupation",
          (byte) 0,
          new Value ( new DocumentLink ( document))));
      CollectionDocument result = application.performQuery ( query);
      if ( result.getDocumentCount () > 0) {
        // The ApplicationException leaves actionPerformed with a localized message, and the second
        // query is never run.
        throw new ApplicationException (
          new LocalizedString ( 
            "Error", "This occupation is already referenced in a job and cannot be deleted"));
      } // if
      // Time tracking references are looked up in AdditionalInformation documents through their
      // Collection02 field.
      query = Query.create ( false, "AdditionalInformation");
      query.add ( "Collection02", "~", new Value ( document));
      result = application.performQuery ( query);
      if ( result.getDocumentCount () > 0) {
        throw new ApplicationException (
          new LocalizedString ( 
            "Error", "This occupation is already referenced in a time tracking and cannot be deleted"));
      } // if
    } // if
  } // actionPerformed ()


  
   
  /**
   * Starts from the validator result merged with the document's existing validity, then adds the
   * travel and on-call rule. Any error stores the validity on the document and returns false.
   */
  protected boolean valid (
    final Document document) {
    final DocumentValidator validator = new DocumentValidator ();
    DocumentValidity validity = validator.validate ( document);    
    final Application application = document.getApplication ();
    acceptChange  ( document);
    if ( validity == null) {
      // accept change
      validity = document.getValidity ();
    } else {
      validity.add ( document.getValidity ());
    } // if
    
    // On call duty and travelling are mutually exclusive
    if ( document.hasValue ( "TravelOccupation") &&
         document.hasValue ( "OnCallDuty") &&
         document.booleanValue ( "TravelOccupation") &&
         document.booleanValue ( "OnCallDuty")) {
      // A fresh DocumentValidity is created when nothing was reported yet, so invalidateField
      // always has an object to mark.
      if ( validity == null) {
        validity = new DocumentValidity ( document, (byte) 2, null);
      } else {
        validity.add ( document.getValidity ());
      } // if  
      final String message = application.getCaption (
        "Validity", 
        "Occupation cannot be for travelling an on-call duty at the same time");
      validity.invalidateField ( "OnCallDuty", (byte) 2, message);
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
   * Has no checks of its own and always returns true.
   */
  protected boolean acceptChange (
    final Document document) {
    return true;
  } // acceptChange ()
    
  
} // ActionListener_Occupation
