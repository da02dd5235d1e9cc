// Stand-in for the host framework (com.infodesire.v20): the host's free-text search over the stored documents of a category.
package com.infodesire.v20.intro;

import java.util.Locale;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.gui.View;

/**
 * Searches the documents of the category (a document type) whose field values hold the words of
 * the text, case aside: all of them, or with type "OR" any of them. Shows a view listing the
 * documents found.
 */
public class DocumentSearch implements SearchAction {

    private final Application application;

    public DocumentSearch( Application application ) {
        this.application = application;
    }

    public void search( String text, String type, String category ) {
        String[] words = text == null ? new String[ 0 ] : text.trim().toLowerCase( Locale.ROOT ).split( "\\s+" );
        View view = application.getViewManager().createView();
        view.setCaption( application.getCaption( "Search" ) + ": " + text );
        int row = 0;
        CollectionDocument documents = application.performQuery( Query.create( category ) );
        for ( int i = 0; i < documents.getDocumentCount(); i++ ) {
            Document document = documents.getDocument( i );
            StringBuilder values = new StringBuilder();
            for ( int f = 0; f < document.size(); f++ ) {
                values.append( document.getValue( f ).toString().toLowerCase( Locale.ROOT ) ).append( '\n' );
            }
            int found = 0;
            for ( String word : words ) {
                if ( word.length() > 0 && values.indexOf( word ) >= 0 ) {
                    found++;
                }
            }
            if ( "OR".equalsIgnoreCase( type ) ? found > 0 : found == words.length && found > 0 ) {
                view.addLabel( new com.infodesire.v20.gui.Geometry( 1, 1, 0, row++ ), document.getDisplayName( true ) );
            }
        }
        application.show( view );
    }
}
