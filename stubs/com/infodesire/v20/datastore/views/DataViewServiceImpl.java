// Stand-in for the host framework (com.infodesire.v20): the service of precalculated data views.
package com.infodesire.v20.datastore.views;

/**
 * The service that keeps precalculated views of the data. The stand-in has none; the host can
 * switch it on (then callers read through it, which here reads the documents directly).
 */
public class DataViewServiceImpl {

    private static boolean globallyActive;

    public static boolean isGloballyActive() {
        return globallyActive;
    }

    public static void setGloballyActive( boolean active ) {
        globallyActive = active;
    }
}
