// Stand-in for the host framework (com.infodesire.v20): a mail held in memory, with an envelope, a subject and parts.
package com.infodesire.v20.mail.mail2.base;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.mail.mail2.Mail;
import com.infodesire.v20.mail.mail2.MailEnvelope;
import com.infodesire.v20.mail.mail2.MailRecipient;

import java.util.ArrayList;
import java.util.List;

public class SimpleMail implements Mail {


    private Application application;
    private MailEnvelope envelope;
    private String subject;
    private byte type;
    private List<SimpleMailPart> parts = new ArrayList<SimpleMailPart>();


    /**
     * @param type the kind of mail, as the mail system numbers them
     */
    public SimpleMail( Application application, MailEnvelope envelope, String subject, byte type ) {
        this.application = application;
        this.envelope = envelope;
        this.subject = subject;
        this.type = type;
    }


    public Application getApplication() {
        return application;
    }


    public MailEnvelope getEnvelope() {
        return envelope;
    }


    public MailRecipient getSender() {
        return envelope.getSender();
    }


    public List<MailRecipient> getRecipients() {
        return envelope.getRecipients();
    }


    public String getSubject() {
        return subject;
    }


    public byte getType() {
        return type;
    }


    /**
     * The inline text parts, one after the other; null if there is none.
     */
    public String getText() {
        StringBuilder text = null;
        for ( SimpleMailPart part : parts ) {
            if ( !part.isAttachment() ) {
                if ( text == null ) {
                    text = new StringBuilder();
                }
                else {
                    text.append( "\n" );
                }
                text.append( part.getText() );
            }
        }
        return text == null ? null : text.toString();
    }


    public void addPart( SimpleMailPart part ) {
        parts.add( part );
    }


    public List<SimpleMailPart> getParts() {
        return new ArrayList<SimpleMailPart>( parts );
    }


}
