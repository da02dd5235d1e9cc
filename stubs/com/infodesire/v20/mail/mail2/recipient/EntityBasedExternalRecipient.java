// Stand-in for the host framework (com.infodesire.v20): an external recipient given by a document with an Email field (employee, contact).
package com.infodesire.v20.mail.mail2.recipient;

import com.infodesire.v20.access.DirectoryService;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.mail.mail2.MailRecipient;

/**
 * The mail goes to the address in the document's field Email; null if it has none.
 */
public class EntityBasedExternalRecipient implements MailRecipient {


    private DirectoryService directoryService;
    private String clientId;
    private DocumentLink link;


    public EntityBasedExternalRecipient( DirectoryService directoryService, String clientId, DocumentLink link ) {
        this.directoryService = directoryService;
        this.clientId = clientId;
        this.link = link;
    }


    public DocumentLink getLink() {
        return link;
    }


    public String getAddress() {
        Document document = link.checkDocument();
        if ( document == null ) {
            return null;
        }
        String address = document.stringValue( "Email" );
        if ( address == null || address.trim().length() == 0 ) {
            return null;
        }
        return address.trim();
    }


    public String getName() {
        Document document = link.checkDocument();
        return document != null ? document.getDisplayName() : String.valueOf( link );
    }


    public boolean isInternal() {
        return false;
    }


    @Override
    public String toString() {
        String address = getAddress();
        return address == null ? getName() : getName() + " <" + address + ">";
    }


}
