// Stand-in for the host framework (com.infodesire.v20): a text that can be shown in the user's language.
package com.infodesire.v20.locale;

public interface LocalizeableObject {

    /** Returns the text for the translator (null: the plain text). */
    String toString( Translator translator );

}
