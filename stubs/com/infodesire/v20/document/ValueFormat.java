// Stand-in for the host framework (com.infodesire.v20): turns a value into text for the user.
package com.infodesire.v20.document;

import com.infodesire.v20.locale.Translator;

/**
 * Turns a value into the text a user sees.
 */
public interface ValueFormat {

    String format( Translator translator, Value value );
}
