// Stand-in for the host framework (com.infodesire.v20): helpers of the SQL-backed datastore, for queries.
package com.infodesire.v20.datastore;

/**
 * Helpers of the database-backed datastore. The stand-in keeps everything in memory, where
 * every field is at hand; the fields asked for are noted in the query.
 */
public class SQLDatastore {

    /** Asks for the field to be loaded together with the documents the query finds. */
    public static void earlyLoad( Query query, String field ) {
        query.addEarlyLoad( field );
    }
}
