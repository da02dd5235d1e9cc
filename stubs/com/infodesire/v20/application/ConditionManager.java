// Stand-in for the host framework (com.infodesire.v20): named conditions on documents.
package com.infodesire.v20.application;

import java.util.LinkedHashMap;
import java.util.Map;

import com.infodesire.v20.datastore.QueryExpression;
import com.infodesire.v20.document.Document;

/**
 * Named conditions, each a query expression tested on a document (e.g. "Version Spain").
 */
public class ConditionManager {

    private final Map<String, QueryExpression> conditions = new LinkedHashMap<String, QueryExpression>();

    /** Host side: defines the condition. */
    public void define( String name, QueryExpression expression ) {
        conditions.put( name, expression );
    }

    /** True if the condition is defined and holds for the document. */
    public boolean isTrue( String name, Document document ) {
        QueryExpression expression = conditions.get( name );
        return expression != null && expression.matches( document );
    }
}
