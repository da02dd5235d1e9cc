// Stand-in for the host framework (com.infodesire.v20): keeps the calculated figures (field values) of the documents.
package com.infodesire.v20.figures;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A figure is the value of a document field, calculated on request and kept with the time of its
 * calculation. A kept figure is handed out again while the age definition allows it; recalculate
 * drops it, so the next request calculates it anew from the document.
 */
public class FiguresManager {


    private Map<String, FigureValue> figures = new HashMap<String, FigureValue>();


    /**
     * @param index     the field's index in the document
     * @param calculate whether an outdated or missing figure is calculated now; otherwise the
     *                  kept value is returned as it is, or the field's value if none is kept
     */
    public synchronized Result getFigure( Document document, int index, FigureParam param, FigureAgeDefinition maxAge,
        boolean calculate ) {
        String key = key( document, index, param );
        FigureValue kept = figures.get( key );
        if ( kept != null && ( !calculate || maxAge == null || maxAge.isUpToDate( kept.getCalculatedAt() ) ) ) {
            return new Result( kept, param, false );
        }
        Value value = document.getValueForView( index );
        FigureValue calculated = new FigureValue( value, System.currentTimeMillis() );
        figures.put( key, calculated );
        return new Result( calculated, param, true );
    }


    /**
     * Drops the kept figures of one field of the document.
     */
    public synchronized void recalculate( Document document, int index ) {
        String prefix = prefix( document ) + index + "|";
        figures.keySet().removeIf( key -> key.startsWith( prefix ) );
    }


    /**
     * Drops all kept figures of the document; true if there were any.
     */
    public synchronized boolean recalculateAll( Document document ) {
        String prefix = prefix( document );
        boolean dropped = false;
        for ( Iterator<String> keys = figures.keySet().iterator(); keys.hasNext(); ) {
            if ( keys.next().startsWith( prefix ) ) {
                keys.remove();
                dropped = true;
            }
        }
        return dropped;
    }


    private static String prefix( Document document ) {
        return document.getType() + "|" + document.createDocumentLink() + "|";
    }


    private static String key( Document document, int index, FigureParam param ) {
        return prefix( document ) + index + "|" + ( param == null ? "" : param.getKey() );
    }


}
