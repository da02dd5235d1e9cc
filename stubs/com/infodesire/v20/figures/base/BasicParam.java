// Stand-in for the host framework (com.infodesire.v20): the plain figure parameters, for example the total of a document.
package com.infodesire.v20.figures.base;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.figures.FigureParam;

/**
 * Figure parameters for one document.
 */
public class BasicParam implements FigureParam {


    private Document document;
    private String kind;
    private boolean accessControl;


    protected BasicParam( Document document, String kind, boolean accessControl ) {
        this.document = document;
        this.kind = kind;
        this.accessControl = accessControl;
    }


    /**
     * The total of the document, over its whole time range.
     */
    public static BasicParam total( Document document, boolean accessControl ) {
        return new BasicParam( document, "total", accessControl );
    }


    public Document getDocument() {
        return document;
    }


    public boolean getAccessControl() {
        return accessControl;
    }


    public String getKey() {
        return kind;
    }


    @Override
    public String toString() {
        return kind + " of " + document;
    }


}
