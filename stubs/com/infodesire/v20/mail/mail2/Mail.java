// Stand-in for the host framework (com.infodesire.v20): a mail: subject, text, parts and recipients.
package com.infodesire.v20.mail.mail2;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.mail.mail2.base.SimpleMailPart;

import java.util.List;

public interface Mail {

    Application getApplication();

    MailRecipient getSender();

    List<MailRecipient> getRecipients();

    String getSubject();

    /**
     * The text of the mail, or null if it has only parts.
     */
    String getText();

    void addPart( SimpleMailPart part );

    List<SimpleMailPart> getParts();

}
