/*
 * Lists every document of one subclass-chosen type in the application's default datastore as mail
 * recipients, either internal or external according to a flag fixed at construction. Subclasses
 * supply only the name and the document type. getEntries queries afresh on each call and keeps no
 * cache, which is why reload has nothing to do.
 */
package de.norvovex.mail;

import com.infodesire.v20.access.DirectoryService;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.components.ServerComponent;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Sorting;
import com.infodesire.v20.mail.mail2.Addressbook;
import com.infodesire.v20.mail.mail2.MailRecipient;
import com.infodesire.v20.mail.mail2.recipient.EntityBasedExternalRecipient;
import com.infodesire.v20.mail.mail2.recipient.EntityBasedInternalRecipient;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractEntityAddressbook implements Addressbook, ServerComponent {


  /**
   * Pass one of these as the constructor's internal argument.
   */
  public final static boolean INTERNAL = true;
  public final static boolean EXTERNAL = false;

  private DirectoryService directoryService;


  /**
   * Picks the recipient class built in getEntries and is also returned by getInternalRecipients,
   * so the two always agree.
   */
  private boolean internal;
  


  public AbstractEntityAddressbook( boolean internal, DirectoryService directoryService ) {
    this.directoryService = directoryService;
    this.internal = internal;
  }

  
  
  
  /* (non-Javadoc)
   * @see com.infodesire.v20.mail.mail2.Addressbook#getEntries(com.infodesire.v20.application.Application)
   */
  @Override
  public List<MailRecipient> getEntries( Application application ) {
    
    // A new query runs on every call, so the entries reflect the datastore at that moment.
    Query query = new Query();
    query.setType( getDocumentType() );
    query.setSorting( new Sorting( application, false, true ) );
    CollectionDocument documents = application.getDefaultDatastore().query( query );
    
    List<MailRecipient> result = new ArrayList<>();
    
    String clientId = application.getClientId();
    
    // Each document becomes one recipient in query order, and an empty result gives an empty list.
    // The two recipient constructors take clientId and directoryService in opposite order.
    for ( int i=0; i<documents.getDocumentCount(); i++ ) {

      if ( internal ) {
        result.add( new EntityBasedInternalRecipient( clientId, directoryService, application.getAccessManager(), documents.getDocumentLink( i ) ) );
      } else {
        result.add( new EntityBasedExternalRecipient( directoryService, clientId, documents.getDocumentLink( i ) ) );
      }
      
    }
    
    return result;
  }




  /* (non-Javadoc)
   * @see com.infodesire.v20.mail.mail2.Addressbook#getInternalRecipients()
   */
  @Override
  public boolean getInternalRecipients() {
    return internal;
  }




  /* (non-Javadoc)
   * @see com.infodesire.v20.mail.mail2.Addressbook#getName()
   */
  @Override
  abstract public String getName();




  /**
   * Type of the documents queried by getEntries.
   */
  abstract public String getDocumentType();




  public void reload() {}
  
}
