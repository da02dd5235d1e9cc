// Stand-in for the host framework (com.infodesire.v20): what a figure is asked for (the document and the range it covers).
package com.infodesire.v20.figures;

import com.infodesire.v20.document.Document;

/**
 * The parameters of a figure request.
 */
public interface FigureParam {

    Document getDocument();

    /**
     * A key that tells requests with the same parameters apart from others.
     */
    String getKey();

}
