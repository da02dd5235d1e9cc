// Stand-in for the host framework (com.infodesire.v20): hints given to a save.
package com.infodesire.v20.datastore;

/**
 * Hints given to a save (the code only passes them on).
 */
public class UpdateHints {
}
