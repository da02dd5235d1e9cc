// Stand-in for the host framework (com.infodesire.v20): an envelope with a sender and a list of recipients.
package com.infodesire.v20.mail.mail2.base;

import com.infodesire.v20.mail.mail2.MailEnvelope;
import com.infodesire.v20.mail.mail2.MailRecipient;

import java.util.ArrayList;
import java.util.List;

public class SimpleMailEnvelope implements MailEnvelope {


    private MailRecipient sender;
    private List<MailRecipient> recipients = new ArrayList<MailRecipient>();


    public SimpleMailEnvelope( MailRecipient sender ) {
        this.sender = sender;
    }


    public MailRecipient getSender() {
        return sender;
    }


    public void addRecipient( MailRecipient recipient ) {
        recipients.add( recipient );
    }


    public List<MailRecipient> getRecipients() {
        return new ArrayList<MailRecipient>( recipients );
    }


}
