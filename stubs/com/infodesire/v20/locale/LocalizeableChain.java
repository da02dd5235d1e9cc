// Stand-in for the host framework (com.infodesire.v20): a sequence of texts shown as one.
package com.infodesire.v20.locale;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.infodesire.v20.application.Application;

public class LocalizeableChain implements LocalizeableObject {

    /** The parts shown before and after the element's own text. */
    private final List<Object> before = new ArrayList<Object>();
    private final List<Object> after = new ArrayList<Object>();

    public LocalizeableChain( Object... parts ) {
        append( parts );
    }

    /** Adds texts at the end; each part is a LocalizeableObject or any object shown by toString(). */
    public LocalizeableChain append( Object... more ) {
        after.addAll( Arrays.asList( more ) );
        return this;
    }

    /** Adds texts at the front, in the given order. */
    public LocalizeableChain prepend( Object... more ) {
        before.addAll( 0, Arrays.asList( more ) );
        return this;
    }

    /** The text of this element alone, without the parts before and after it. */
    protected String ownText( Translator translator ) {
        return "";
    }

    public String toString( Translator translator ) {
        StringBuilder result = new StringBuilder();
        for( Object part : before ) {
            result.append( text( part, translator ) );
        }
        result.append( ownText( translator ) );
        for( Object part : after ) {
            result.append( text( part, translator ) );
        }
        return result.toString();
    }

    public String toString( Application application ) {
        return toString( (Translator) null );
    }

    @Override
    public String toString() {
        return toString( (Translator) null );
    }

    static String text( Object part, Translator translator ) {
        if( part instanceof LocalizeableObject ) {
            return ( (LocalizeableObject) part ).toString( translator );
        }
        return String.valueOf( part );
    }

}
