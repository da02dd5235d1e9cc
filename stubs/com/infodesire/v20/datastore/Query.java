// Stand-in for the host framework (com.infodesire.v20): a query over the stored documents of one type.
package com.infodesire.v20.datastore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Sorting;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.parser.query.ParseException;

/**
 * A query: a document type, conditions (all must hold), joins, a sorting and user inputs.
 * It is evaluated over the documents stored in a datastore (Datastore.query,
 * Application.performQuery).
 * <p>
 * Its text form (IDQL) is
 * {@code Type [where <expression>] [order by field [asc|desc], ...]}; an expression is made of
 * conditions {@code path op literal} (op: = != < <= > >= contains ->) combined with and, or,
 * not and parentheses; a literal is a quoted text ('...', '' for a quote), null (empty), a
 * bare word or number, or a user input ?Name.
 */
public class Query implements DocumentFinder, Serializable {

    private String documentType;
    private boolean accessControl = true;
    private final List<QueryExpression> expressions = new ArrayList<QueryExpression>();
    private final Map<String, String> joins = new LinkedHashMap<String, String>();
    private Sorting sorting;
    private final List<String> earlyLoad = new ArrayList<String>();
    private final Map<String, String> inputs = new LinkedHashMap<String, String>();
    private final Map<String, Value> specialProperties = new LinkedHashMap<String, Value>();

    public Query() {
    }

    /** A copy of the query (conditions, joins, sorting, inputs). */
    public Query( Query other ) {
        this.documentType = other.documentType;
        this.accessControl = other.accessControl;
        this.expressions.addAll( other.expressions );
        this.joins.putAll( other.joins );
        this.sorting = other.sorting;
        this.earlyLoad.addAll( other.earlyLoad );
        this.inputs.putAll( other.inputs );
        this.specialProperties.putAll( other.specialProperties );
    }

    public static Query create( String documentType ) {
        return create( true, documentType );
    }

    public static Query create( boolean accessControl, String documentType ) {
        Query q = new Query();
        q.setAccessControl( accessControl );
        q.setDocumentType( documentType );
        return q;
    }

    /** The condition "field op value" (op: = != < <= > >= contains, or -> for "links to"). */
    public static QueryExpression exp( String field, String operator, Value value ) {
        return new QueryExpression( field, QueryExpression.operator( operator ), value );
    }

    /** "field -> Alias" is a join (see QueryExpression); any other operator compares with the text. */
    public static QueryExpression exp( String field, String operator, String value ) {
        byte op = QueryExpression.operator( operator );
        if ( op == QueryExpression.JOIN ) {
            return QueryExpression.join( field, value );
        }
        return new QueryExpression( field, op, new Value( value ) );
    }

    public static QueryExpression and( QueryExpression... expressions ) {
        return new QueryExpression( true, expressions );
    }

    public static QueryExpression or( QueryExpression... expressions ) {
        return new QueryExpression( false, expressions );
    }

    public static QueryExpression or( List<QueryExpression> expressions ) {
        return new QueryExpression( false, expressions.toArray( new QueryExpression[ expressions.size() ] ) );
    }

    /**
     * The query stored in an IDQLQuery document (its field IDQL, see the class comment).
     */
    public static DocumentFinder createFromIDQL( Document queryDocument ) throws ParseException {
        return QueryManager.parse( queryDocument.stringValue( "IDQL" ), queryDocument.getApplication(), false );
    }

    // ---- building --------------------------------------------------------------------------

    public void add( QueryExpression expression ) {
        expressions.add( expression );
        expression.collectJoins( joins );
    }

    public void addQueryExpression( QueryExpression expression ) {
        add( expression );
    }

    public void add( String field, String operator, Value value ) {
        add( exp( field, operator, value ) );
    }

    public List<QueryExpression> getExpressions() {
        return expressions;
    }

    Map<String, String> getJoins() {
        return joins;
    }

    public String getDocumentType() {
        return documentType;
    }

    public void setDocumentType( String documentType ) {
        this.documentType = documentType;
    }

    public String getType() {
        return documentType;
    }

    public void setType( String type ) {
        this.documentType = type;
    }

    public boolean getAccessControl() {
        return accessControl;
    }

    /** Whether the current user's access is checked (kept; there is no access control here). */
    public void setAccessControl( boolean accessControl ) {
        this.accessControl = accessControl;
    }

    public Sorting getSorting() {
        return sorting;
    }

    public void setSorting( Sorting sorting ) {
        this.sorting = sorting;
    }

    /** Sorts by the field (after the sort fields given before). */
    public void sort( String field, boolean ascending ) {
        if ( sorting == null ) {
            sorting = new Sorting();
        }
        sorting.sort( field, ascending );
    }

    public void ascend( String field ) {
        sort( field, true );
    }

    /** Fields to be loaded with the documents at once (all are, here; kept for the query text). */
    public void addEarlyLoad( String field ) {
        if ( !earlyLoad.contains( field ) ) {
            earlyLoad.add( field );
        }
    }

    public List<String> getEarlyLoad() {
        return earlyLoad;
    }

    /** Hints to the database (e.g. SQL_LoadAll); kept, not needed in memory. */
    public void setSpecialProperty( String name, Value value ) {
        specialProperties.put( name, value );
    }

    public Value getSpecialProperty( String name ) {
        return specialProperties.get( name );
    }

    // ---- user inputs -----------------------------------------------------------------------

    /** Sets the value of the user input (as text). */
    public void setInput( String name, String value ) {
        inputs.put( name, value );
    }

    public String getInput( String name ) {
        return inputs.get( name );
    }

    /** The names of the user inputs the conditions use. */
    public List<String> getInputNames() {
        List<String> names = new ArrayList<String>();
        for ( QueryExpression e : expressions ) {
            e.collectInputs( names );
        }
        return names;
    }

    /**
     * True if the query needs an input from the user that neither the query nor the given
     * defaults fill.
     */
    public boolean hasUserInputs2( Map<String, String> defaults ) {
        for ( String name : getInputNames() ) {
            if ( !inputs.containsKey( name ) && ( defaults == null || !defaults.containsKey( name ) ) ) {
                return true;
            }
        }
        return false;
    }

    // ---- evaluation ------------------------------------------------------------------------

    /** True if the document is of the query's type and fulfils every condition. */
    public boolean matches( Document document ) {
        if ( documentType != null && documentType.length() > 0 && !documentType.equals( document.getType() ) ) {
            return false;
        }
        for ( QueryExpression e : expressions ) {
            if ( !e.matches( document, this ) ) {
                return false;
            }
        }
        return true;
    }

    /** The query text (see the class comment). */
    public String toIdql() {
        StringBuilder sb = new StringBuilder( documentType == null ? "" : documentType );
        for ( int i = 0; i < expressions.size(); i++ ) {
            sb.append( i == 0 ? " where " : " and " ).append( expressions.get( i ).toIdql() );
        }
        if ( sorting != null && !sorting.getFields().isEmpty() ) {
            sb.append( " order by " );
            for ( int i = 0; i < sorting.getFields().size(); i++ ) {
                sb.append( i == 0 ? "" : ", " ).append( sorting.getFields().get( i ) )
                    .append( sorting.isAscending( i ) ? " asc" : " desc" );
            }
        }
        return sb.toString();
    }

    public String toString() {
        return toIdql();
    }
}
