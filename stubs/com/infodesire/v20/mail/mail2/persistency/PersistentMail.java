// Stand-in for the host framework (com.infodesire.v20): a mail of the internal mail system, kept as a document of type "Mail".
package com.infodesire.v20.mail.mail2.persistency;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.document.base.ValueListImpl;
import com.infodesire.v20.mail.mail2.Mail;
import com.infodesire.v20.mail.mail2.MailRecipient;
import com.infodesire.v20.mail.mail2.base.SimpleMailPart;
import com.infodesire.v20.mail.mail2.recipient.EMailRecipient;
import com.infodesire.v20.mail.mail2.recipient.EntityBasedInternalRecipient;
import com.infodesire.v20.util.DateTime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The mail's document holds it all, so what is changed on the document counts: Subject, Text,
 * Folder, Scheduled, Recipients (links to the documents of the internal recipients),
 * ExternalRecipients (the e-mail addresses) and References (links to the documents the mail is
 * about).
 */
public class PersistentMail implements Mail {


    /**
     * The document type of the mails.
     */
    public static final String TYPE = "Mail";

    private Application application;
    private Document document;
    private byte type;
    private List<SimpleMailPart> parts = new ArrayList<SimpleMailPart>();
    private Map<String, MailRecipient> internalRecipients = new HashMap<String, MailRecipient>();


    protected PersistentMail( Application application, Document document, byte type ) {
        this.application = application;
        this.document = document;
        this.type = type;
    }


    /**
     * A new, not yet stored mail in the folder given (for example "DRAFTS").
     *
     * @param type the kind of mail, as the mail system numbers them
     */
    public static PersistentMail createNew( Application application, byte type, String folder ) {
        if ( application.getTemplate( TYPE ) == null ) {
            addTemplate( application );
        }
        Document document = application.createDocument( TYPE );
        document.setValue( "Folder", new Value( folder ) );
        return new PersistentMail( application, document, type );
    }


    public Application getApplication() {
        return application;
    }


    public Document getDocument() {
        return document;
    }


    public byte getType() {
        return type;
    }


    public String getFolder() {
        return document.stringValue( "Folder" );
    }


    public void setFolder( String folder ) {
        document.setValue( "Folder", new Value( folder ) );
    }


    public void setSubject( String subject ) {
        document.setValue( "Subject", new Value( subject ) );
    }


    public String getSubject() {
        return document.stringValue( "Subject" );
    }


    public void setText( String text ) {
        document.setValue( "Text", new Value( text ) );
    }


    public String getText() {
        return document.stringValue( "Text" );
    }


    /**
     * When the mail is to go out.
     */
    public void setScheduled( DateTime scheduled ) {
        document.setValue( "Scheduled", new Value( scheduled ) );
    }


    /**
     * The sender is the user of the mail's application.
     */
    public MailRecipient getSender() {
        return new EMailRecipient( String.valueOf( application.getUser() ) );
    }


    /**
     * An internal recipient with a document goes into Recipients, any other recipient's address
     * (or, lacking one, its name) into ExternalRecipients.
     */
    public void addRecipient( MailRecipient recipient ) {
        if ( recipient.isInternal() && recipient instanceof EntityBasedInternalRecipient ) {
            DocumentLink link = ( (EntityBasedInternalRecipient) recipient ).getLink();
            internalRecipients.put( String.valueOf( link ), recipient );
            append( "Recipients", new Value( link ) );
        }
        else {
            String address = recipient.getAddress();
            append( "ExternalRecipients", new Value( address != null ? address : recipient.getName() ) );
        }
    }


    /**
     * The recipients as the document holds them now: internal ones first.
     */
    public List<MailRecipient> getRecipients() {
        List<MailRecipient> recipients = new ArrayList<MailRecipient>();
        for ( Value value : values( "Recipients" ) ) {
            DocumentLink link = value.documentLinkValue();
            MailRecipient recipient = internalRecipients.get( String.valueOf( link ) );
            if ( recipient == null ) {
                recipient = new EntityBasedInternalRecipient( application.getClientId(), null, null, link );
            }
            recipients.add( recipient );
        }
        for ( Value value : values( "ExternalRecipients" ) ) {
            recipients.add( new EMailRecipient( value.stringValue() ) );
        }
        return recipients;
    }


    public void addReference( DocumentLink reference ) {
        append( "References", new Value( reference ) );
    }


    public List<DocumentLink> getReferences() {
        List<DocumentLink> references = new ArrayList<DocumentLink>();
        for ( Value value : values( "References" ) ) {
            references.add( value.documentLinkValue() );
        }
        return references;
    }


    public void addPart( SimpleMailPart part ) {
        parts.add( part );
    }


    public List<SimpleMailPart> getParts() {
        return new ArrayList<SimpleMailPart>( parts );
    }


    /**
     * The mail system's own document type, added to an application that lacks it.
     */
    private static synchronized void addTemplate( Application application ) {
        if ( application.getTemplate( TYPE ) != null ) {
            return;
        }
        DocumentTemplate template = new DocumentTemplate( application, "Default", TYPE );
        template.addValue( "Subject", new Value( Value.STRING ), false );
        template.addValue( "Text", new Value( Value.STRING ), false );
        template.addValue( "Folder", new Value( Value.STRING ), false );
        template.addValue( "Scheduled", new Value( Value.DATETIME ), false );
        template.addValue( "Recipients", new Value( Value.COLLECTION ), false );
        template.addValue( "ExternalRecipients", new Value( Value.COLLECTION ), false );
        template.addValue( "References", new Value( Value.COLLECTION ), false );
        application.addTemplate( template );
    }


    private List<Value> values( String field ) {
        List<Value> values = new ArrayList<Value>();
        Value value = document.getValue( field );
        if ( value != null && !value.isNull() ) {
            for ( Value element : document.collectionValue( field ) ) {
                if ( element != null && !element.isNull() ) {
                    values.add( element );
                }
            }
        }
        return values;
    }


    private void append( String field, Value element ) {
        ValueList list = new ValueListImpl( application );
        for ( Value value : values( field ) ) {
            list.add( value );
        }
        list.add( element );
        document.setValue( field, new Value( list ) );
    }


    @Override
    public String toString() {
        return getSubject();
    }


}
