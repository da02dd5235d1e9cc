/*
 * Wires the absence import together: rows are parsed with the default parser for the given source
 * type, matched to existing WorkingTime documents, converted into new ones and checked by
 * AbsenceImportValidator. getPresence turns a German presence caption into its stored value, and
 * both the matcher and the converter use it.
 */
package de.norvovex.importer.absences;

import com.infodesire.v20.J;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.locale.Captions;
import com.infodesire.v20.log.Logger;

import de.norvovex.importer.Converter;
import de.norvovex.importer.DefaultParser;
import de.norvovex.importer.ImportDialogSourceType;
import de.norvovex.importer.Importer;
import de.norvovex.importer.Matcher;
import de.norvovex.importer.Parser;
import de.norvovex.importer.Validator;

import java.util.HashMap;
import java.util.Map;

public class AbsenceImporter extends Importer {

    private ImportDialogSourceType type;
    /**
     * Source column names; only the Login entry is referenced, as the key column in prepareTypes.
     */
    String[] cols = {"Login", "Tag", "Art", "Modus"};

    public AbsenceImporter( Application application, Logger logger, ImportDialogSourceType type ) {

        super( application, logger );
        this.type = type;

    }

    @Override
    protected Parser createParser() {

        return DefaultParser.createDefaultParser( type );

    }

    @Override
    protected Matcher createMatcher() {

        return new AbsencesMatcher( this );

    }

    @Override
    protected Converter createConverter() {

        return new AbsencesConverter( this );

    }

    @Override
    protected Validator createValidator() {

        return new AbsenceImportValidator();

    }

    @Override
    protected Map<String[], String> prepareTypes() {

        Map<String[], String> types = new HashMap<String[], String>();
        // Registers WorkingTime as the single document type, keyed by the Login column that
        // AbsencesMatcher also passes to add.
        types.put( new String[]{cols[0]}, "WorkingTime" );
        return types;

    }

    @Override
    protected void initMappings() {

        // nothing to do here

    }

    @Override
    protected boolean onInvalid( Document document ) {

        // nothing to do here

        return false;

    }

    @Override
    protected void onSave( Document document ) {

    }

    @Override
    protected void onImport() {

    }

    /**
     * Retranslates the caption from German and returns the entry under Value.Presence; a null
     * input, or a caption with no such entry, yields an empty string value instead of null.
     */
    public static Value getPresence( Value untranslated ) {

        Value presence = new Value( "" );

        if ( !J.isNull( untranslated ) ) {

            Map<String, String> retranslations = Captions.getInstance().retranslate( "German", untranslated.stringValue() );
            if ( retranslations != null && retranslations.containsKey( "Value.Presence" ) ) {

                presence = new Value( retranslations.get( "Value.Presence" ) );

            }

        }

        return presence;

    }

}
