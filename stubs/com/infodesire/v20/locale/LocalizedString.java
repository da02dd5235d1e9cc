// Stand-in for the host framework (com.infodesire.v20): a caption key of a category with arguments $0..$n.
package com.infodesire.v20.locale;

public class LocalizedString extends LocalizeableChain {

    private final String category;
    private final String text;
    private final Object[] args;

    public LocalizedString( String category, String text, Object... args ) {
        this.category = category;
        this.text = text;
        this.args = args == null ? new Object[ 0 ] : args;
    }

    public String getCategory() {
        return category;
    }

    public String getText() {
        return text;
    }

    /** The message (the caption key) without its arguments. */
    public String getMessage() {
        return text;
    }

    /** This text alone, without appended parts, in the language (from the caption table). */
    public String toStringThis( String language ) {
        String caption = category == null ? text : Captions.getInstance().getCaption( language, category, text );
        return fill( caption, args, null );
    }

    @Override
    protected String ownText( Translator translator ) {
        String caption = text == null ? "" : text;
        if( translator != null && category != null && text != null ) {
            caption = translator.getCaption( category, text );
        }
        return fill( caption, args, translator );
    }

    /** Replaces $0..$n in text by the arguments; the highest index first, so $1 never eats $10. */
    public static String fill( String text, Object[] args, Translator translator ) {
        String result = text;
        for( int i = args.length - 1; i >= 0; i-- ) {
            result = result.replace( "$" + i, text( args[ i ], translator ) );
        }
        return result;
    }

}
