// Stand-in for the host framework (com.infodesire.v20): one recipient of a mail, internal (a user's inbox) or external (an e-mail address).
package com.infodesire.v20.mail.mail2;

public interface MailRecipient {

    /**
     * The e-mail address of an external recipient; for an internal one, the name it is delivered
     * under.
     */
    String getAddress();

    /**
     * The name shown for the recipient.
     */
    String getName();

    /**
     * True for delivery into the internal mail system, false for e-mail.
     */
    boolean isInternal();

}
