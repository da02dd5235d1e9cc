// Stand-in for the host framework (com.infodesire.v20): a part of a mail, inline text or an attached file.
package com.infodesire.v20.mail.mail2.base;

import java.io.File;

public class SimpleMailPart {


    private String text;
    private File file;


    /**
     * An inline text part.
     */
    public SimpleMailPart( String text ) {
        this.text = text;
    }


    /**
     * A file attached under its name.
     */
    public SimpleMailPart( File file ) {
        this.file = file;
    }


    public String getText() {
        return text;
    }


    public File getFile() {
        return file;
    }


    public boolean isAttachment() {
        return file != null;
    }


    @Override
    public String toString() {
        if ( file != null ) {
            return "attachment " + file.getName() + " (" + file.length() + " bytes)";
        }
        return text;
    }


}
