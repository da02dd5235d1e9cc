/*
 * Memoizes Employee.getContract per employee and day for the length of one transaction.
 * getEmployeeContractsCache keeps a single instance in the transaction under KEY and returns it to
 * every later caller. get then looks in nested maps, first by the link of the employee's document
 * and then by day, and asks the employee only on a miss.
 */
package de.norvovex.project;

import com.infodesire.v20.datastore.Transaction;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.util.time.PureDate;

import java.util.HashMap;
import java.util.Map;

/**
 * Remembers which contract an employee has on a day, so that checks running over many entries of
 * one transaction look each employee and day up only once. The cache lives in the transaction.
 */
public class EmployeeContractCache {

    /**
     * Key under which the cache is kept in the transaction.
     */
    private static final String KEY = "EmployeeContractCache";

    /**
     * Per employee link the contract per day. A day without a contract is kept as null.
     */
    private Map<DocumentLink, Map<PureDate, Document>> contracts = new HashMap<DocumentLink, Map<PureDate, Document>>();

    /**
     * The cache of the transaction, created on first use. Without a transaction a new cache is
     * returned that is not kept.
     */
    public static EmployeeContractCache getEmployeeContractsCache( Transaction transaction ) {

        if ( transaction == null ) {

            return new EmployeeContractCache();

        }

        // The cast expects nothing but this cache to be stored under KEY.
        EmployeeContractCache cache = (EmployeeContractCache) transaction.get( KEY );
        if ( cache == null ) {

            cache = new EmployeeContractCache();
            transaction.put( KEY, cache );

        }
        return cache;

    }

    /**
     * The employee's contract on the day, or null if there is none.
     */
    public Document get( Employee employee, PureDate day ) {

        DocumentLink link = employee.getDocument().createDocumentLink();
        Map<PureDate, Document> days = contracts.get( link );
        if ( days == null ) {

            days = new HashMap<PureDate, Document>();
            contracts.put( link, days );

        }

        // containsKey is used instead of a null check, so a day without a contract is stored as
        // null once and is not looked up again.
        if ( !days.containsKey( day ) ) {

            days.put( day, employee.getContract( day ) );

        }
        return days.get( day );

    }

}
