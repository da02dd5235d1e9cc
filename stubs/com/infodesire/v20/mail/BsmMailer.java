// Stand-in for the host framework (com.infodesire.v20): the mailer; no mail server, each delivery is recorded in the application's transcript ("mail").
package com.infodesire.v20.mail;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.common.constants.LogLevel;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.log.MemoryLog;
import com.infodesire.v20.mail.mail2.Mail;
import com.infodesire.v20.mail.mail2.MailRecipient;
import com.infodesire.v20.mail.mail2.SmtpServer;
import com.infodesire.v20.mail.mail2.base.SimpleMailPart;
import com.infodesire.v20.mail.mail2.persistency.PersistentMail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Delivers a mail to each of its recipients: an internal recipient into the internal mail system,
 * an external one to its e-mail address. A recipient without a usable address, or a mail without
 * recipients, is an error in the log given. A persistent mail that reached anyone moves to the
 * folder SENT and is saved.
 */
public class BsmMailer {


    private static BsmMailer instance = new BsmMailer();

    private List<SentMail> sent = new ArrayList<SentMail>();


    public BsmMailer() {
    }


    public static BsmMailer getInstance() {
        return instance;
    }


    public void send( Mail mail, MemoryLog log ) {
        send( mail, log, null );
    }


    /**
     * @param server the server for external recipients; null for the default one
     */
    public void send( Mail mail, MemoryLog log, SmtpServer server ) {
        Application application = mail.getApplication();
        List<MailRecipient> recipients = mail.getRecipients();
        if ( recipients.isEmpty() ) {
            log.log( LogLevel.ERROR, new LocalizedString( "Mail", "Mail '$0' has no recipients", mail.getSubject() ) );
            return;
        }
        int delivered = 0;
        for ( MailRecipient recipient : recipients ) {
            String address = recipient.getAddress();
            if ( !recipient.isInternal() && ( address == null || address.indexOf( '@' ) < 1 ) ) {
                log.log( LogLevel.ERROR, new LocalizedString( "Mail", "No e-mail address for $0", recipient.getName() ) );
                continue;
            }
            SentMail sentMail = new SentMail( recipient, mail.getSubject(), text( mail ), recipient.isInternal() ? null : server );
            synchronized ( sent ) {
                sent.add( sentMail );
            }
            if ( application != null ) {
                application.transcript( "mail", sentMail.toString() );
            }
            delivered++;
        }
        if ( delivered > 0 && mail instanceof PersistentMail ) {
            PersistentMail persistentMail = (PersistentMail) mail;
            persistentMail.setFolder( "SENT" );
            try {
                persistentMail.getDocument().save( true, false );
            }
            catch ( Exception ex ) {
                log.log( LogLevel.ERROR, new LocalizedString( "Mail", "Cannot store mail '$0': $1", mail.getSubject(),
                    String.valueOf( ex.getMessage() ) ) );
            }
        }
    }


    /**
     * The deliveries so far, oldest first.
     */
    public List<SentMail> getSent() {
        synchronized ( sent ) {
            return Collections.unmodifiableList( new ArrayList<SentMail>( sent ) );
        }
    }


    private static String text( Mail mail ) {
        StringBuilder text = new StringBuilder();
        if ( mail.getText() != null ) {
            text.append( mail.getText() );
        }
        for ( SimpleMailPart part : mail.getParts() ) {
            if ( part.isAttachment() || mail instanceof PersistentMail ) {
                if ( text.length() > 0 ) {
                    text.append( "\n" );
                }
                text.append( part );
            }
        }
        return text.toString();
    }


    /**
     * One delivered mail: recipient, subject and text.
     */
    public static class SentMail {

        private MailRecipient recipient;
        private String subject;
        private String text;
        private SmtpServer server;

        SentMail( MailRecipient recipient, String subject, String text, SmtpServer server ) {
            this.recipient = recipient;
            this.subject = subject;
            this.text = text;
            this.server = server;
        }

        public MailRecipient getRecipient() {
            return recipient;
        }

        public String getSubject() {
            return subject;
        }

        public String getText() {
            return text;
        }

        @Override
        public String toString() {
            return ( recipient.isInternal() ? "internal to " : "to " ) + recipient.getAddress()
                + ( server != null ? " via " + server : "" ) + "; subject: " + subject + "; text: " + text;
        }

    }


}
