// Stand-in for the host framework (com.infodesire.v20): a planned action read from a TimedAction document.
package com.infodesire.v20.timedaction.impl;

import com.infodesire.v20.access.DirectoryService;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.mail.mail2.MailRecipient;
import com.infodesire.v20.mail.mail2.recipient.EntityBasedInternalRecipient;
import com.infodesire.v20.timedaction.PlannedAction;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the document's fields Name, Option (the plugin), DocumentType, AdditionalInformation
 * (link), MailMessage and Recipients (links to the documents of internal recipients) when loaded.
 */
public class DocumentBasedPlannedAction implements PlannedAction {


    private Application application;
    private String name;
    private String plugin;
    private String documentType;
    private DocumentLink additionalInformation;
    private String mailMessage;
    private MailRecipient[] recipients;


    protected DocumentBasedPlannedAction( Document document ) {
        application = document.getApplication();
        name = document.stringValue( "Name" );
        plugin = document.stringValue( "Option" );
        documentType = document.stringValue( "DocumentType" );
        Value info = document.getValue( "AdditionalInformation" );
        additionalInformation = info == null || info.isNull() ? null : info.documentLinkValue();
        mailMessage = document.stringValue( "MailMessage" );
        List<MailRecipient> found = new ArrayList<MailRecipient>();
        Value recipientsValue = document.getValue( "Recipients" );
        if ( recipientsValue != null && !recipientsValue.isNull() ) {
            DirectoryService directoryService = application.getComponentOfType( DirectoryService.class );
            for ( Value recipient : document.collectionValue( "Recipients" ) ) {
                if ( recipient != null && !recipient.isNull() ) {
                    found.add( new EntityBasedInternalRecipient( application.getClientId(), directoryService,
                        application.getAccessManager(), recipient.documentLinkValue() ) );
                }
            }
        }
        recipients = found.toArray( new MailRecipient[ found.size() ] );
    }


    public static DocumentBasedPlannedAction loadFrom( Document document ) {
        return new DocumentBasedPlannedAction( document );
    }


    public Application getApplication() {
        return application;
    }


    public String getName() {
        return name;
    }


    public String getPlugin() {
        return plugin;
    }


    public String getDocumentType() {
        return documentType;
    }


    public DocumentLink getAdditionalInformation() {
        return additionalInformation;
    }


    public String getMailMessage() {
        return mailMessage;
    }


    public MailRecipient[] getRecipients() {
        return recipients.clone();
    }


    @Override
    public String toString() {
        return name + " (" + plugin + ")";
    }


}
