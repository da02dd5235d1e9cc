/*
 * Reads and toggles the lock state kept in a contract's EmployeeContractState field, and makes a
 * locked contract read only. isLocked is the one test that both setFieldEnabled and
 * lockUnlockContract rely on, so anything other than the exact string "locked" counts as unlocked
 * everywhere. The toggle reports problems as caption keys instead of throwing, which leaves the
 * caller to show them.
 */
package de.norvovex.project;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.BsmException;
import com.infodesire.v20.document.Document;

/**
 * Business object for an EmployeeContract document (Employee, ContractBegin, ContractEnd,
 * Salary, TotalVacation ...). A contract can be locked (EmployeeContractState "locked"); the
 * fields of a locked contract cannot be edited.
 */
public class EmployeeContract extends BusinessObjectImpl
{
    /** EmployeeContractState of a locked contract. */
    public static final String LOCKED = "locked";

    /** EmployeeContractState of an unlocked contract. */
    public static final String UNLOCKED = "unlocked";

    /** The field holding the lock state. */
    public static final String STATE_FIELD = "EmployeeContractState";

    public EmployeeContract ( Document bobData )
    {
        super ( bobData );
    }


    /**
     * Whether the contract is locked.
     */
    public static boolean isLocked ( Document contract )
    {
        // hasValue is checked first so that getValue is never asked for a field the document
        // lacks; a null state, "unlocked" or any other text gives false.
        return contract.hasValue ( STATE_FIELD ) && !contract.getValue ( STATE_FIELD ).isNull ()
                && LOCKED.equals ( contract.stringValue ( STATE_FIELD ) );
    }


    /**
     * Disables every field of a locked contract for editing, so that its view shows it read
     * only. An unlocked contract keeps the settings of its template.
     */
    public static void setFieldEnabled ( Document contract )
    {
        if ( !isLocked ( contract ) )
        {
            return;
        }
        for ( int i = 0 ; i < contract.size () ; i++ )
        {
            // Every field is disabled by index; nothing in this class enables fields again.
            contract.setProperty ( contract.getName ( i ), "Enabled", false );
        }
    }


    /**
     * Locks an unlocked contract and unlocks a locked one, and saves it. Returns null when the
     * state was changed, else the caption key of the error: the contract has no lock state
     * field, or it could not be saved (the failure is logged).
     */
    public static String lockUnlockContract ( Application application, Document contract )
    {
        if ( !contract.hasValue ( STATE_FIELD ) )
        {
            return "Contract cannot be locked";
        }
        // The new state goes into the document before the save and stays there even when the save
        // throws.
        contract.setValue ( STATE_FIELD, isLocked ( contract ) ? UNLOCKED : LOCKED );
        try
        {
            contract.save ( true, false );
        }
        catch ( BsmException ex )
        {
            application.log ( ex );
            return "Contract could not be saved";
        }
        return null;
    }
}
