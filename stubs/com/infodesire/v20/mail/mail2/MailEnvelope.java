// Stand-in for the host framework (com.infodesire.v20): sender and recipients of a mail.
package com.infodesire.v20.mail.mail2;

import java.util.List;

public interface MailEnvelope {

    MailRecipient getSender();

    void addRecipient( MailRecipient recipient );

    List<MailRecipient> getRecipients();

}
