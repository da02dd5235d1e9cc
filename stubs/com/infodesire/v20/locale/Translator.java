// Stand-in for the host framework (com.infodesire.v20): something that turns caption keys into display text.
package com.infodesire.v20.locale;

import java.util.Locale;

public interface Translator {

    /** Returns the caption of key in category; without translation tables the key itself. */
    String getCaption( String category, String key );

    Locale getLocale();

}
