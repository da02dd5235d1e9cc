/*
 * Loads the calendar stored under a branch value. When that fails and fallback is allowed, it
 * looks up the branch named in the Config document and loads that branch's calendar instead. The
 * fallback branch is loaded by a recursive call with fallback off, so the recursion goes at most
 * one level deep.
 */
package de.norvovex.pmkernel.util;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;

import de.norvovex.pmkernel.Calendar;
import de.norvovex.pmkernel.document.CalendarDocument;

public class CalendarUtils {

    public static Calendar getCalendar( String filiale,
            Application application, boolean useDefaultFallback ) {

        Calendar calendar = null;

        // Try to fetch calendar for filiale
        DocumentLink calendarLink = new DocumentLink( "Default",
            "Calendar", new Value( filiale ) );
        // A missing calendar is logged and leaves calendar null, which triggers the fallback
        // below.
        try {
            calendar = new CalendarDocument( application.load( calendarLink ) );
        } catch ( DataNotFoundException ex ) {
            application.log( ex, "Cannot load calendar '" + filiale + "'" );
        }

        // With useDefaultFallback false the method may return null. With it true it either returns
        // a calendar or throws.
        if ( calendar == null && useDefaultFallback ) {

            // Try to load default configuration
            Query query = Query.create( false, "Config" );
            // No Config document throws RuntimeException. More than one logs an error and uses the
            // first.
            CollectionDocument configs = application.performQuery( query );
            if ( configs.getDocumentCount() == 0 ) {
                throw new RuntimeException( "No config document available" );
            }
            if ( configs.getDocumentCount() > 1 ) {
                application.logError(
                "More than one config documents found: '" +
                configs.getCollection() +
                "' Using first document. Please delete surplus config documents."
                );
            }
            Document config = configs.getDocument( 0 );

            // Try to fetch default calendar
            String defaultFiliale = config.stringValue( "Filiale" );
            // Passing false stops the inner call from falling back again. If it fails, a
            // RuntimeException is thrown.
            calendar = getCalendar( defaultFiliale, application, false );
            if ( calendar == null ) {
                throw new RuntimeException(
                    "System configuration problem: no calendar found for '" +
                    defaultFiliale + "'" );
            }
        }

        return calendar;
    }

}
