// Stand-in for the host framework (com.infodesire.v20): one condition of a query, or an and/or combination of conditions.
package com.infodesire.v20.datastore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;

/**
 * A condition "field operator value" or an and/or combination of expressions, possibly negated.
 * <p>
 * Operators (as bytes, the codes of Value.compareTo): 0 =, 1 !=, 2 &lt;, 3 &lt;=, 4 &gt;,
 * 5 &gt;=, 8 contains. A field may be a dotted path: "Type.Field" names a field of the queried
 * type itself, "Alias.Field" a field of a document joined with "->", and "Link.Field" a field
 * of the document the link field Link points to.
 * <p>
 * A join "Field -> Alias" (operator JOIN) names the document the link Field points to as Alias
 * for the other conditions; it holds when that document exists. "Field -> value" with a value
 * holds when the field links to that value.
 * <p>
 * A condition whose value is a user input ("?Name") takes the input's value from the query.
 */
public class QueryExpression implements Serializable {

    /** The operator byte of a join ("->"). */
    public static final byte JOIN = 100;

    private static final String[] OPERATORS = { "=", "!=", "<", "<=", ">", ">=", null, null, "contains" };

    private final String field;
    private final byte operator;
    private final Value value;
    private final String alias;
    private final String input;

    private final boolean and;
    private final List<QueryExpression> parts;
    private boolean negate;

    /** The condition field operator value. */
    public QueryExpression( String field, byte operator, Value value ) {
        this( field, operator, value, null, null );
    }

    private QueryExpression( String field, byte operator, Value value, String alias, String input ) {
        this.field = field;
        this.operator = operator;
        this.value = value == null ? new Value() : value;
        this.alias = alias;
        this.input = input;
        this.and = true;
        this.parts = null;
    }

    /** The and (and true) or or (and false) combination of the expressions. */
    public QueryExpression( boolean and, QueryExpression... expressions ) {
        this.field = null;
        this.operator = 0;
        this.value = null;
        this.alias = null;
        this.input = null;
        this.and = and;
        this.parts = new ArrayList<QueryExpression>();
        for ( QueryExpression e : expressions ) {
            if ( e != null ) {
                parts.add( e );
            }
        }
    }

    /** The and/or combination of two expressions, negated if negate. */
    public QueryExpression( boolean and, QueryExpression first, QueryExpression second, boolean negate ) {
        this( and, new QueryExpression[] { first, second } );
        this.negate = negate;
    }

    /** The same condition as the given one. */
    public QueryExpression( QueryExpression other ) {
        this.field = other.field;
        this.operator = other.operator;
        this.value = other.value;
        this.alias = other.alias;
        this.input = other.input;
        this.and = other.and;
        this.parts = other.parts == null ? null : new ArrayList<QueryExpression>( other.parts );
        this.negate = other.negate;
    }

    /** A join: the document the field links to, named alias. */
    public static QueryExpression join( String field, String alias ) {
        return new QueryExpression( field, JOIN, null, alias, null );
    }

    /** A condition on a user input of the given name. */
    public static QueryExpression input( String field, byte operator, String input ) {
        return new QueryExpression( field, operator, null, null, input );
    }

    /** One condition "field operator value" per value (to be and/or-combined by the caller). */
    public static QueryExpression[] creatreQueryArray( String field, byte operator, Collection<Value> values ) {
        QueryExpression[] result = new QueryExpression[ values.size() ];
        int i = 0;
        for ( Value v : values ) {
            result[ i++ ] = new QueryExpression( field, operator, v );
        }
        return result;
    }

    /** The operator byte of an operator text (=, !=, &lt;, &lt;=, &gt;, &gt;=, contains or ~, ->). */
    public static byte operator( String text ) {
        String t = text.trim();
        if ( t.equals( "->" ) ) {
            return JOIN;
        }
        if ( t.equals( "<>" ) ) {
            return 1;
        }
        if ( t.equals( "~" ) ) {
            return 8; // contains: a collection holding the value
        }
        for ( byte i = 0; i < OPERATORS.length; i++ ) {
            if ( t.equalsIgnoreCase( OPERATORS[ i ] ) ) {
                return i;
            }
        }
        throw new IllegalArgumentException( "Unknown query operator " + text );
    }

    public static String operatorText( byte operator ) {
        return operator == JOIN ? "->" : OPERATORS[ operator ];
    }

    public boolean isJoin() {
        return parts == null && operator == JOIN && alias != null;
    }

    public String getField() {
        return field;
    }

    public String getAlias() {
        return alias;
    }

    /** Adds the joins in this expression to the map alias -> field path. */
    void collectJoins( Map<String, String> joins ) {
        if ( parts != null ) {
            for ( QueryExpression p : parts ) {
                p.collectJoins( joins );
            }
        }
        else if ( isJoin() ) {
            joins.put( alias, field );
        }
    }

    /** Adds the user inputs named in this expression. */
    void collectInputs( List<String> inputs ) {
        if ( parts != null ) {
            for ( QueryExpression p : parts ) {
                p.collectInputs( inputs );
            }
        }
        else if ( input != null ) {
            inputs.add( input );
        }
    }

    /** True if the document fulfils the expression (without a query: no joins, no inputs). */
    public boolean matches( Document document ) {
        return matches( document, null );
    }

    /** True if the document fulfils the expression within the query (its joins and inputs). */
    public boolean matches( Document document, Query query ) {
        boolean result;
        if ( parts != null ) {
            result = and;
            for ( QueryExpression p : parts ) {
                boolean m = p.matches( document, query );
                if ( and && !m ) {
                    result = false;
                    break;
                }
                if ( !and && m ) {
                    result = true;
                    break;
                }
            }
        }
        else if ( isJoin() ) {
            result = follow( document, field, query ) != null;
        }
        else {
            Value left = resolve( document, field, query );
            Value right = value;
            if ( input != null ) {
                String text = query == null ? null : query.getInput( input );
                right = new Value( text == null ? "" : text );
            }
            byte op = operator == JOIN ? 0 : operator;
            if ( op == 0 && left.getType() == Value.COLLECTION && right.getType() != Value.COLLECTION ) {
                op = Value.CONTAINS;
            }
            result = left.compareTo( op, right );
        }
        return negate ? !result : result;
    }

    /** The value at the path for the document, with the query's joins (see the class comment). */
    static Value resolve( Document document, String path, Query query ) {
        if ( document == null ) {
            return new Value();
        }
        int dot = path.indexOf( '.' );
        if ( dot < 0 ) {
            if ( !document.has( path ) && path.equals( "Id" ) ) {
                return new Value( document.getId() );
            }
            return document.getValue( path );
        }
        String head = path.substring( 0, dot );
        String rest = path.substring( dot + 1 );
        // "Type.Field": the type's own field, also where the type's key field bears the type's name
        if ( query != null && head.equals( query.getDocumentType() )
                && ( !document.has( head ) || document.getValue( head ).getType() != Value.LINK ) ) {
            return resolve( document, rest, query );
        }
        if ( query != null && query.getJoins().containsKey( head ) && !document.has( head ) ) {
            return resolve( follow( document, query.getJoins().get( head ), query ), rest, query );
        }
        return resolve( load( document, document.getValue( head ).documentLinkValue() ), rest, query );
    }

    private static Document follow( Document document, String path, Query query ) {
        return load( document, resolve( document, path, query ).documentLinkValue() );
    }

    private static Document load( Document from, DocumentLink link ) {
        if ( link == null || link.getId() == null ) {
            return null;
        }
        Application application = from.getApplication();
        try {
            return application.getDatastore( link.getDatastore() ).find( link.getType(), link.getId() );
        }
        catch ( RuntimeException ex ) {
            return null;
        }
    }

    /** The expression in query text (see Query.toIdql). */
    public String toIdql() {
        if ( parts != null ) {
            StringBuilder sb = new StringBuilder( negate ? "not (" : "(" );
            for ( int i = 0; i < parts.size(); i++ ) {
                if ( i > 0 ) {
                    sb.append( and ? " and " : " or " );
                }
                sb.append( parts.get( i ).toIdql() );
            }
            return sb.append( ")" ).toString();
        }
        if ( isJoin() ) {
            return field + " -> " + alias;
        }
        String literal;
        if ( input != null ) {
            literal = "?" + input;
        }
        else if ( value.isNull() ) {
            literal = "null";
        }
        else {
            literal = "'" + value.stringValue().replace( "'", "''" ) + "'";
        }
        return ( negate ? "not " : "" ) + field + " " + operatorText( operator ) + " " + literal;
    }

    public String toString() {
        return toIdql();
    }
}
