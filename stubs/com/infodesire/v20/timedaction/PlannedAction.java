// Stand-in for the host framework (com.infodesire.v20): a planned timed action: which plugin runs, with what configuration and for whom.
package com.infodesire.v20.timedaction;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.mail.mail2.MailRecipient;

public interface PlannedAction {

    Application getApplication();

    String getName();

    /**
     * The name of the plugin that performs the action.
     */
    String getPlugin();

    /**
     * The document type the action works on.
     */
    String getDocumentType();

    /**
     * The document holding the plugin's settings, or null.
     */
    DocumentLink getAdditionalInformation();

    /**
     * The text put in front of the action's mails, or null.
     */
    String getMailMessage();

    MailRecipient[] getRecipients();

}
