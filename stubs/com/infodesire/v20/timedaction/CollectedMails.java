// Stand-in for the host framework (com.infodesire.v20): the mails a timed action collects, sent when it is done.
package com.infodesire.v20.timedaction;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.log.MemoryLog;
import com.infodesire.v20.mail.BsmMailer;
import com.infodesire.v20.mail.mail2.MailRecipient;
import com.infodesire.v20.mail.mail2.base.SimpleMail;
import com.infodesire.v20.mail.mail2.base.SimpleMailEnvelope;
import com.infodesire.v20.mail.mail2.base.SimpleMailPart;
import com.infodesire.v20.mail.util.MailUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Entries with the same recipient and subject go out as one mail, each entry as its title and
 * text, in the order they were added.
 */
public class CollectedMails {


    private List<Entry> entries = new ArrayList<Entry>();


    public CollectedMails() {
    }


    public void add( MailRecipient recipient, String subject, String title, String text ) {
        entries.add( new Entry( recipient, subject, title, text ) );
    }


    public List<Entry> getEntries() {
        return Collections.unmodifiableList( entries );
    }


    public boolean isEmpty() {
        return entries.isEmpty();
    }


    /**
     * Sends the collected mails through the mailer; problems go into the log.
     *
     * @return the number of mails handed to the mailer
     */
    public int send( Application application, BsmMailer mailer, MemoryLog log ) {
        Map<String, List<Entry>> byMail = new LinkedHashMap<String, List<Entry>>();
        for ( Entry entry : entries ) {
            String key = entry.recipient.isInternal() + "|" + entry.recipient.getAddress() + "|" + entry.subject;
            List<Entry> mailEntries = byMail.get( key );
            if ( mailEntries == null ) {
                mailEntries = new ArrayList<Entry>();
                byMail.put( key, mailEntries );
            }
            mailEntries.add( entry );
        }
        for ( List<Entry> mailEntries : byMail.values() ) {
            Entry first = mailEntries.get( 0 );
            SimpleMailEnvelope envelope = new SimpleMailEnvelope( MailUtils.getRecipient( application ) );
            envelope.addRecipient( first.recipient );
            SimpleMail mail = new SimpleMail( application, envelope, first.subject, (byte) 1 );
            StringBuilder text = new StringBuilder();
            for ( Entry entry : mailEntries ) {
                if ( text.length() > 0 ) {
                    text.append( "\n\n" );
                }
                if ( entry.title != null ) {
                    text.append( entry.title ).append( "\n" );
                }
                text.append( entry.text );
            }
            mail.addPart( new SimpleMailPart( text.toString() ) );
            mailer.send( mail, log );
        }
        return byMail.size();
    }


    /**
     * One collected entry.
     */
    public static class Entry {

        private MailRecipient recipient;
        private String subject;
        private String title;
        private String text;

        Entry( MailRecipient recipient, String subject, String title, String text ) {
            this.recipient = recipient;
            this.subject = subject;
            this.title = title;
            this.text = text;
        }

        public MailRecipient getRecipient() {
            return recipient;
        }

        public String getSubject() {
            return subject;
        }

        public String getTitle() {
            return title;
        }

        public String getText() {
            return text;
        }

    }


}
