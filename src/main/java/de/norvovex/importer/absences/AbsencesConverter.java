/*
 * Builds one new document for each identifier the matcher reported as missing and fills Date,
 * Presence, Mode and Employee from the row; matched documents are passed in but left untouched.
 */
package de.norvovex.importer.absences;

import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.SimpleCompoundComparable;

import de.norvovex.importer.Converter;
import de.norvovex.importer.Importer;

import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AbsencesConverter extends Converter {

    public AbsencesConverter( Importer importer ) {

        super( importer );

    }

    //--------------------------------------------------------------------------
    @Override
    protected CollectionDocument createDocuments( Map<String, Value> data, List<Document> matches, Set<SimpleCompoundComparable> missing, Document view ) {

        CollectionDocument created = new CollectionDocument( application );

        for ( SimpleCompoundComparable identifier : missing ) {

            Document document = createDocument( identifier );

            // Tag is parsed as a date and moved to hour 8; if parsing fails, the error is logged
            // and Date is not set here.
            String day = data.get( "Tag" ).stringValue();
            try {

                DateTime start = new DateTime( day, true );
                // start at 8 o'clock
                start.set( Calendar.HOUR_OF_DAY, 8 );
                document.setValue( "Date", new Value( start ) );

            } catch ( Exception e ) {

                logger.error( "Can not parse date: " + day );

            }

            document.setValue( "Presence", AbsenceImporter.getPresence( data.get( "Art" ) ) );
            document.setValue( "Mode", data.get( "Modus" ) );
            // The Employee entry is the link that AbsencesMatcher.matchRow stored in the row map,
            // so matching has to run before conversion.
            document.setValue( "Employee", new Value( data.get( "Employee" ) ) );
            created.addDocument( document );

        }

        return created;

    }
}
