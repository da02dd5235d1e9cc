// Stand-in for the host framework (com.infodesire.v20): an address book the mail system offers recipients from.
package com.infodesire.v20.mail.mail2;

import com.infodesire.v20.application.Application;

import java.util.List;

public interface Addressbook {

    String getName();

    /**
     * The recipients of the book, as the application's user may see them.
     */
    List<MailRecipient> getEntries( Application application );

    /**
     * True if the entries are internal recipients.
     */
    boolean getInternalRecipients();

}
