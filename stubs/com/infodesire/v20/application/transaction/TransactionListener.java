// Stand-in for the host framework (com.infodesire.v20): told when the transaction of a user action starts and ends.
package com.infodesire.v20.application.transaction;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Transaction;

/**
 * Told when the transaction of a user action starts and ends (TransactionEventManager).
 */
public interface TransactionListener {

    void beforeStart( Application application );

    void afterStart( Application application, Transaction transaction );

    void beforeEnd( Application application, Transaction transaction );

    void afterEnd( Application application );
}
