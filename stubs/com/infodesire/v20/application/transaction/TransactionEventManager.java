// Stand-in for the host framework (com.infodesire.v20): tells the listeners of an application about its transactions.
package com.infodesire.v20.application.transaction;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Transaction;

/**
 * Tells the listeners of an application when a transaction starts (Application.currentTransaction
 * makes one) and ends (Application.endTransaction).
 */
public class TransactionEventManager {

    private static final Map<Application, TransactionEventManager> managers = new WeakHashMap<Application, TransactionEventManager>();

    private final Application application;
    private final List<TransactionListener> listeners = new ArrayList<TransactionListener>();

    private TransactionEventManager( Application application ) {
        this.application = application;
    }

    /** The manager of the application (made on first use). */
    public static synchronized TransactionEventManager getInstance( Application application ) {
        TransactionEventManager m = managers.get( application );
        if ( m == null ) {
            m = new TransactionEventManager( application );
            managers.put( application, m );
        }
        return m;
    }

    public void addListener( TransactionListener listener ) {
        if ( !listeners.contains( listener ) ) {
            listeners.add( listener );
        }
    }

    /** Host side: the transaction starts. */
    public void fireStart( Transaction transaction ) {
        for ( TransactionListener l : new ArrayList<TransactionListener>( listeners ) ) {
            l.beforeStart( application );
            l.afterStart( application, transaction );
        }
    }

    /** Host side: the transaction ends. */
    public void fireEnd( Transaction transaction ) {
        for ( TransactionListener l : new ArrayList<TransactionListener>( listeners ) ) {
            l.beforeEnd( application, transaction );
            l.afterEnd( application );
        }
    }
}
