/*
 * Keeps ModuleVersion documents consistent with their ModuleHead and flyer folder. Validation
 * rejects a VersionNumber that another version of the same head already uses. Picking a head on an
 * unsaved version proposes the head's CurrentVersionNumber plus one, and a successful insert
 * raises that CurrentVersionNumber if the new number is higher. NumberOfFiles is kept equal to the
 * file count of the document's flyer folder. Inserts and updates also pass through the
 * ProductAccessManagement access check.
 */
package de.norvovex.templates.application;

import com.infodesire.v20.action.listener.DefaultTemplateActionListener;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.BsmException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DocumentValidator;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.flyer.Flyer;
import com.infodesire.v20.flyer.Folder;
import com.infodesire.v20.locale.LocalizedString;

import de.norvovex.modules.productManagement.ProductAccessManagement;

public class ActionListener_ModuleVersion
  extends DefaultTemplateActionListener {


       
  /**
   * Merges the generic validator result with the validity already on the document and then adds
   * the uniqueness check. It returns false and stores the combined validity when anything is
   * reported, and true otherwise.
   */
  @Override
  public boolean validityChecking (java.awt.event.ActionEvent actionEvent, com.infodesire.v20.document.Document document) {
    DocumentValidator validator = new DocumentValidator ();
    DocumentValidity validity = validator.validate ( document);    
    document.setValidity ( null);
    if ( validity == null) {
      // accept change
      validity = document.getValidity ();
    } else {
      validity.add ( document.getValidity ());
    } // if
    // Runs after the merge, so a duplicate number replaces the merged result with whatever
    // markError returns.
    validity = uniqueVersionNumber ( validity, document);

    if ( validity != null) {
      // have validation errors - stop here
      document.setValidity ( validity);
      return false;
    } else {
      return true;    
    } // if;    
  } // validityChecking ()
  
  
  /**
   * Insures that a combination of head, version is unique
   */
  private DocumentValidity uniqueVersionNumber ( DocumentValidity validity, Document document) {
    Application application = document.getApplication ();
    Query q = new Query ();
    q.setAccessControl ( false);    
    q.setDocumentType ( "ModuleVersion");
    q.add ( Query.exp ( "VersionNumber", "=", document.getValue ( "VersionNumber")));  
    q.add ( Query.exp ( "Id", "!=", document.getValue ( "Id")));  
    q.add ( Query.exp ( "ModuleHead", "=", document.getValue ( "ModuleHead")));  
    if ( application.perform ( q).getDocumentCount () > 0) {
      return document.markError ( "VersionNumber", new LocalizedString ( "Validity", "not Unique"));
    } // if
    return validity;
  } // uniqueVersionNumber ()
   
  
  /**
   * Only renumbers versions that are not yet stored, so changing the head of a saved version keeps
   * its number. Example: a head with CurrentVersionNumber 4 proposes 5, and a head whose
   * CurrentVersionNumber is missing or null proposes 1.
   */
  public void onChange_ModuleHead (java.awt.event.ActionEvent actionEvent, Document document) throws Exception {
    Application application = document.getApplication ();
    if ( document.getChangeState ().notPersistent ()) {
      DocumentLink moduleHeadLink = document.documentLinkValue ( "ModuleHead");
      if ( moduleHeadLink != null) {
        // Access control is switched off on the link before loading, so the head is read even when
        // the user lacks rights to it.
        moduleHeadLink.setAccessControl ( false);
        
        Document moduleHead = application.getDocument ( moduleHeadLink);
        if ( moduleHead.hasValue ( "CurrentVersionNumber") && 
             ! moduleHead.getValue ( "CurrentVersionNumber").isNull ()) {
          document.setValue ( "VersionNumber", moduleHead.intValue ( "CurrentVersionNumber")+1);
        } else {
          document.setValue ( "VersionNumber", 1);
        } // if
      } // if
    } // if
  } // onChange_ModuleHead ()
  
  
  /**
   * Only moves the head's counter upward. Inserting version 3 while CurrentVersionNumber is 5
   * leaves it at 5, and inserting 6 sets it to 6 and saves the head. A VersionNumber of zero or
   * below skips the update.
   */
  public void afterInsert (java.awt.event.ActionEvent actionEvent, Document document) throws Exception {
    Application application = document.getApplication ();
    if ( document.intValue ( "VersionNumber") > 0) {
      DocumentLink moduleHeadLink = document.documentLinkValue ( "ModuleHead");
      if ( moduleHeadLink != null) {
        moduleHeadLink.setAccessControl ( false);
        
        Document moduleHead = application.getDocument ( moduleHeadLink);
        if ( moduleHead.hasValue ( "CurrentVersionNumber") && 
             document.intValue ( "VersionNumber") > moduleHead.intValue ( "CurrentVersionNumber")) {
          moduleHead.setValue ( "CurrentVersionNumber", document.intValue ( "VersionNumber"));
          moduleHead.save ( true);
        } // if
      } // if    
    } // if
  } // afterInsert ()
  
  
  /**
   * Recounts the flyer files and saves the document when the count changed and the document is
   * already stored.
   */
  public void flyerFilesChanged (java.awt.event.ActionEvent actionEvent, com.infodesire.v20.document.Document document) throws Exception {
    updateNumberOfFiles ( document, true);
  } // flyerFilesChanged ()
  

  public void beforeUpdate ( java.awt.event.ActionEvent actionEvent, com.infodesire.v20.document.Document document) throws Exception {
    // Fills a missing count without saving, because the update in progress will store the value.
    if ( document.getValue ( "NumberOfFiles").isNull ()) {
      updateNumberOfFiles ( document, false); // no save
    } // if
    final Application application = document.getApplication ();
    // The access check runs on every update, and any exception it throws leaves this method.
    ProductAccessManagement productAccessManagement = (ProductAccessManagement)application.getComponentOfType ( ProductAccessManagement.class);
    productAccessManagement.checkAccess ( document, false);    
  } // beforeUpdate ()
  
  
  public void beforeInsert ( java.awt.event.ActionEvent actionEvent, com.infodesire.v20.document.Document document) throws Exception {
    // The same access check as on update guards each insert.
    final Application application = document.getApplication ();
    ProductAccessManagement productAccessManagement = (ProductAccessManagement)application.getComponentOfType ( ProductAccessManagement.class);
    productAccessManagement.checkAccess ( document, false);    
  } // beforeInsert ()
  
  
  /**
   * Counts the number of flyer files
   */
  private void updateNumberOfFiles ( Document document, boolean save) {
    // All BsmExceptions are logged rather than rethrown, so a failed count or save never
    // interrupts the calling event.
    Application application = document.getApplication ();
    try {
      Flyer flyer = (Flyer)application.getModule ( "Flyer");
      // With no Flyer module registered, NumberOfFiles is left as it is.
      if ( flyer != null) {
        Folder folder = flyer.getFolder ( document); 
        int flyerFilesCount = folder.getFiles ().length;
        // Writes only when the value is missing or differs from the folder, which avoids a save
        // when nothing changed.
        if ( ( document.getValue ( "NumberOfFiles").isNull ()) || ( flyerFilesCount != document.intValue ( "NumberOfFiles"))) {
          document.setValue ( "NumberOfFiles", flyerFilesCount);
          if ( save) {
            // A document that is not yet stored only gets the value set here and is saved by its
            // own insert.
            if ( document.getChangeState ().isPersistent ()) {
              try {
                document.save ( true);
              } catch ( BsmException ex) {
                application.log ( ex);
              } // try
            } // if
          } // if
        } // if
      } // if
    } catch ( BsmException ex) {
      application.log ( ex);
    } // try    
  } // updateNumberOfFiles () 

  
} // ActionListener_ModuleVersion
