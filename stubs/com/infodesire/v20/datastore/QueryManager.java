// Stand-in for the host framework (com.infodesire.v20): reads query texts (IDQL) and finds named queries.
package com.infodesire.v20.datastore;

import java.util.ArrayList;
import java.util.List;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.parser.query.ParseException;

/**
 * Reads query texts (the form is described at {@link Query}) and finds the named queries of a
 * client: the IDQLQuery documents of the "Settings" datastore, with the fields Name and IDQL
 * (and, optionally, Client).
 */
public class QueryManager {

    private final Application application;

    public QueryManager( Application application ) {
        this.application = application;
    }

    /**
     * The query of the name: a text starting with "idql:" is read as a query text; else the
     * IDQLQuery document of that name (for the client or for all clients). Null if there is
     * none or its text cannot be read (that is logged).
     */
    public Query getQuery( String clientId, String name ) {
        if ( name == null ) {
            return null;
        }
        try {
            if ( name.trim().toLowerCase().startsWith( "idql:" ) ) {
                return parse( name.trim().substring( 5 ), application, false );
            }
            Query q = Query.create( false, "IDQLQuery" );
            q.add( Query.exp( "Name", "=", new Value( name ) ) );
            CollectionDocument found = application.getDatastore( "Settings" ).query( q );
            for ( int i = 0; i < found.getDocumentCount(); i++ ) {
                String client = found.getDocument( i ).getValue( "Client" ).toString();
                if ( client.length() == 0 || client.equals( clientId ) ) {
                    return parse( found.getDocument( i ).stringValue( "IDQL" ), application, false );
                }
            }
        }
        catch ( ParseException ex ) {
            application.log( ex, "Query " + name );
        }
        return null;
    }

    /**
     * Reads a query text. With fillInputs the user inputs are given the application's default
     * inputs (Today, Now, User) at once.
     */
    public static Query parse( String idql, Application application, boolean fillInputs ) throws ParseException {
        Parser p = new Parser( idql );
        Query query = p.parseQuery();
        if ( fillInputs && application != null ) {
            for ( java.util.Map.Entry<String, String> e : application.createQueryDefaultInputs().entrySet() ) {
                if ( query.getInput( e.getKey() ) == null ) {
                    query.setInput( e.getKey(), e.getValue() );
                }
            }
        }
        return query;
    }

    /** A recursive-descent reader of the query text. */
    private static final class Parser {

        private final String text;
        private final List<String> tokens = new ArrayList<String>();
        private int pos;

        Parser( String text ) throws ParseException {
            if ( text == null ) {
                throw new ParseException( "Empty query text" );
            }
            this.text = text;
            tokenize();
        }

        private void tokenize() throws ParseException {
            int i = 0;
            int n = text.length();
            while ( i < n ) {
                char c = text.charAt( i );
                if ( Character.isWhitespace( c ) ) {
                    i++;
                }
                else if ( c == '\'' ) {
                    StringBuilder sb = new StringBuilder( "'" );
                    i++;
                    while ( true ) {
                        if ( i >= n ) {
                            throw new ParseException( "Unterminated text in query: " + text );
                        }
                        char d = text.charAt( i );
                        if ( d == '\'' ) {
                            if ( i + 1 < n && text.charAt( i + 1 ) == '\'' ) {
                                sb.append( '\'' );
                                i += 2;
                                continue;
                            }
                            i++;
                            break;
                        }
                        sb.append( d );
                        i++;
                    }
                    tokens.add( sb.toString() );
                }
                else if ( c == '(' || c == ')' || c == ',' ) {
                    tokens.add( String.valueOf( c ) );
                    i++;
                }
                else if ( "=!<>-".indexOf( c ) >= 0 ) {
                    int start = i;
                    while ( i < n && "=!<>-".indexOf( text.charAt( i ) ) >= 0 ) {
                        i++;
                    }
                    tokens.add( text.substring( start, i ) );
                }
                else {
                    int start = i;
                    while ( i < n && !Character.isWhitespace( text.charAt( i ) ) && "()',=!<>".indexOf( text.charAt( i ) ) < 0
                        && !( text.charAt( i ) == '-' && i + 1 < n && text.charAt( i + 1 ) == '>' ) ) {
                        i++;
                    }
                    tokens.add( text.substring( start, i ) );
                }
            }
        }

        private String peek() {
            return pos < tokens.size() ? tokens.get( pos ) : null;
        }

        private boolean peekWord( String word ) {
            String t = peek();
            return t != null && t.equalsIgnoreCase( word );
        }

        private String next() throws ParseException {
            if ( pos >= tokens.size() ) {
                throw new ParseException( "Unexpected end of query: " + text );
            }
            return tokens.get( pos++ );
        }

        private void expect( String token ) throws ParseException {
            String t = next();
            if ( !t.equalsIgnoreCase( token ) ) {
                throw new ParseException( "Expected " + token + " but found " + t + " in query: " + text );
            }
        }

        Query parseQuery() throws ParseException {
            Query query = new Query();
            String type = next();
            if ( type.startsWith( "'" ) || type.equals( "(" ) ) {
                throw new ParseException( "A query starts with a document type: " + text );
            }
            query.setDocumentType( type );
            if ( peekWord( "where" ) ) {
                next();
                query.add( parseOr() );
            }
            if ( peekWord( "order" ) ) {
                next();
                expect( "by" );
                do {
                    String field = next();
                    boolean ascending = true;
                    if ( peekWord( "asc" ) ) {
                        next();
                    }
                    else if ( peekWord( "desc" ) ) {
                        next();
                        ascending = false;
                    }
                    query.sort( field, ascending );
                    if ( ",".equals( peek() ) ) {
                        next();
                    }
                    else {
                        break;
                    }
                }
                while ( true );
            }
            if ( peek() != null ) {
                throw new ParseException( "Unexpected " + peek() + " in query: " + text );
            }
            return query;
        }

        private QueryExpression parseOr() throws ParseException {
            List<QueryExpression> parts = new ArrayList<QueryExpression>();
            parts.add( parseAnd() );
            while ( peekWord( "or" ) ) {
                next();
                parts.add( parseAnd() );
            }
            return parts.size() == 1 ? parts.get( 0 ) : new QueryExpression( false, parts.toArray( new QueryExpression[ parts.size() ] ) );
        }

        private QueryExpression parseAnd() throws ParseException {
            List<QueryExpression> parts = new ArrayList<QueryExpression>();
            parts.add( parseUnary() );
            while ( peekWord( "and" ) ) {
                next();
                parts.add( parseUnary() );
            }
            return parts.size() == 1 ? parts.get( 0 ) : new QueryExpression( true, parts.toArray( new QueryExpression[ parts.size() ] ) );
        }

        private QueryExpression parseUnary() throws ParseException {
            if ( peekWord( "not" ) ) {
                next();
                QueryExpression inner = parseUnary();
                return new QueryExpression( true, inner, null, true );
            }
            if ( "(".equals( peek() ) ) {
                next();
                QueryExpression inner = parseOr();
                expect( ")" );
                return inner;
            }
            String field = next();
            String op = next();
            byte operator;
            try {
                operator = QueryExpression.operator( op );
            }
            catch ( IllegalArgumentException ex ) {
                throw new ParseException( "Unknown operator " + op + " in query: " + text );
            }
            String literal = next();
            if ( operator == QueryExpression.JOIN && !literal.startsWith( "'" ) ) {
                return QueryExpression.join( field, literal );
            }
            if ( literal.startsWith( "?" ) ) {
                return QueryExpression.input( field, operator, literal.substring( 1 ) );
            }
            Value value;
            if ( literal.startsWith( "'" ) ) {
                value = new Value( literal.substring( 1 ) );
            }
            else if ( literal.equalsIgnoreCase( "null" ) ) {
                value = new Value();
            }
            else {
                value = new Value( literal );
            }
            return new QueryExpression( field, operator == QueryExpression.JOIN ? 0 : operator, value );
        }
    }
}
