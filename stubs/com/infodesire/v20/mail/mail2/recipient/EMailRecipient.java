// Stand-in for the host framework (com.infodesire.v20): an external recipient given by an e-mail address.
package com.infodesire.v20.mail.mail2.recipient;

import com.infodesire.v20.mail.mail2.MailRecipient;

public class EMailRecipient implements MailRecipient {


    private String address;


    public EMailRecipient( String address ) {
        this.address = address;
    }


    public String getAddress() {
        return address;
    }


    public String getName() {
        return address;
    }


    public boolean isInternal() {
        return false;
    }


    @Override
    public String toString() {
        return address;
    }


}
