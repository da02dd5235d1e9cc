// Stand-in for the host framework (com.infodesire.v20): a plugin that performs timed actions.
package com.infodesire.v20.timedaction;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.mail.mail2.MailRecipient;

import java.util.Collection;

/**
 * The manager asks getSources, then performs the action for each source document (once without
 * a source when getSources gives null), handing the recipients as the plugin's recipients mode
 * says: all at once, or one recipient per call.
 */
public interface TimedActionPlugin {

    /**
     * performAction gets all recipients of the action in one call.
     */
    int RECIPIENTS_AS_DEFINED = 0;

    /**
     * performAction is called once for each recipient.
     */
    int RECIPIENTS_ONE_BY_ONE = 1;


    String getName();

    int getRecipientsMode();

    /**
     * The documents to perform the action on, or null to perform it once without a source.
     */
    Collection getSources( Application application, PlannedAction action );

    void performAction( Application application, PlannedAction action, Document source, MailRecipient[] recipients,
        CollectedMails mails );

    void performAction( Application application, PlannedAction action, Document source, MailRecipient recipient,
        CollectedMails mails );

}
