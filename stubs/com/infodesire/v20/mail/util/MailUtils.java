// Stand-in for the host framework (com.infodesire.v20): helpers of the mail system.
package com.infodesire.v20.mail.util;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.mail.mail2.MailRecipient;
import com.infodesire.v20.mail.mail2.recipient.EMailRecipient;

public class MailUtils {


    /**
     * The sender for mails of the application: its current user.
     */
    public static MailRecipient getRecipient( Application application ) {
        return new EMailRecipient( String.valueOf( application.getUser() ) );
    }


}
