// Stand-in for the host framework (com.infodesire.v20): the component that offers the creation of new documents.
package com.infodesire.v20.datastore;

/**
 * The component (looked up by type) through which the user creates new documents.
 */
public interface NewDocumentsCreatable {
}
