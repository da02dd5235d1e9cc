/*
 * Presents a ProjectTiming document as a timing entity by copying its key, MinTime, MaxTime and
 * DaysPerWeek into inherited model fields. The copy is made at construction and kept until reload
 * reads the document again.
 */
package de.norvovex.pmkernel.document;

import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;

import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.model.ProjectTimingModel;

/**
 * Timing entity backed by a ProjectTiming document (key ProjectTiming; MinTime, MaxTime,
 * DaysPerWeek).
 */
public class ProjectTimingDocument extends ProjectTimingModel implements DocumentBasedEntity {


    private Document document;


    public ProjectTimingDocument( Document document )
    {
        this.document = document;
        fetch();
    }


    /**
     * A missing DaysPerWeek keeps the default of 5.
     */
    private void fetch()
    {
        id      = document.stringValue( "ProjectTiming" );
        // The int cast truncates, so a stored 7.9 becomes 7.
        minTime = (int) DocumentEntities.doubleValue( document, "MinTime" );
        maxTime = (int) DocumentEntities.doubleValue( document, "MaxTime" );
        // Only a present, non-null value overwrites daysPerWeek; a stored 4.5 becomes 4.
        if ( document.hasValue( "DaysPerWeek" ) && !document.getValue( "DaysPerWeek" ).isNull() )
            daysPerWeek = (int) document.doubleValue( "DaysPerWeek" );
    }


    @Override
    public Document getDocument()
    {
        return document;
    }


    @Override
    public Entity find( String id )
    {
        Document found = DocumentEntities.find( document, "ProjectTiming", id );
        return found == null ? null : new ProjectTimingDocument( found );
    }


    @Override
    public void reload() throws DatastoreException
    {
        // The document is reloaded before fetch so the copied fields match the stored state; fetch
        // alone would re-read the old in-memory values.
        document.reload();
        fetch();
    }
}
