/*
 * Wraps a TimeBit document and resolves its Job link to a Job entity.
 */
package de.norvovex.pmkernel;

import com.infodesire.v20.document.Document;

import de.norvovex.pmkernel.document.DocumentEntity;

/**
 * A tracked time as stored in a TimeBit document (key TimeBit; Job link, Date, Time).
 */
public class OldTimeBit extends DocumentEntity {


    public OldTimeBit( Document document )
    {
        super( document );
    }


    /**
     * The job the time was tracked on, or null when the Job link is empty or broken.
     */
    public Job getJob()
    {
        // An absent or null link gives null without trying to follow it.
        if ( !document.hasValue( "Job" ) || document.getValue( "Job" ).isNull() )
            return null;
        // If following the link throws, the error is logged and null is returned, the same result
        // as an empty link, so callers cannot tell the two cases apart.
        try {
            return new Job( document.followLink( "Job", false ) );
        } catch( Exception ex ) {
            document.getApplication().log( ex );
            return null;
        }
    }
}
