// Stand-in for the host framework (com.infodesire.v20): something that finds documents (a query).
package com.infodesire.v20.datastore;

import java.util.Map;

/**
 * Something that finds documents, such as a query read from its text.
 */
public interface DocumentFinder {

    /** True if it needs a user input that neither it nor the given defaults fill. */
    boolean hasUserInputs2( Map<String, String> defaults );
}
