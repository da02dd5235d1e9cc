// Stand-in for the host framework (com.infodesire.v20): the application's configuration component.
package com.infodesire.v20.application;

/**
 * The configuration of the application, as far as the code reads it: the name of the
 * component that runs the free-text search.
 */
public class ApplicationConfig {

    private final String searchAction;

    public ApplicationConfig( String searchAction ) {
        this.searchAction = searchAction;
    }

    /** The name (or class name) of the search component, for Application.getComponentOfName. */
    public String getSearchAction() {
        return searchAction;
    }
}
