/*
 * Holds a copy of one EmployeeContract document's values in the fields inherited from
 * EmployeeContractData. fetch() fills them in the constructor and again after reload(). The cost
 * center and employee links are not followed up front; loadCostCenter and loadEmployee follow them
 * when those overrides are called. The two-argument constructor lets EmployeeDocument pass itself
 * in, so each contract refers back to that object instead of building a second employee.
 */
package de.norvovex.pmkernel.document;

import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;

import de.norvovex.pmkernel.Employee;
import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.data.EmployeeContractData;

/**
 * Contract entity backed by an EmployeeContract document (key EmployeeContract; ContractBegin,
 * ContractEnd, WorkTime, MaxCapability, PlannedTime&lt;Weekday&gt;, YearlyVacation, TotalVacation,
 * Salary, Section, SapEffortType, CostCenter and Employee links). The fields are copied when the
 * object is built. Weekday capacities count when any PlannedTime&lt;Weekday&gt; is set.
 */
public class EmployeeContractDocument extends EmployeeContractData implements DocumentBasedEntity {


    /**
     * Source for the lazy loads, find(), the caption and reload(). The copied fields only change
     * when reload() runs, so edits to the document are not seen before that.
     */
    private Document document;


    public EmployeeContractDocument( Document document )
    {
        this( document, null );
    }


    /**
     * employee, if given, is the employee the contract belongs to, so it is not loaded again.
     */
    public EmployeeContractDocument( Document document, Employee employee )
    {
        this.document = document;
        // fetch does not touch the employee, so the value set next is not overwritten. With the
        // one-argument constructor it is null.
        fetch();
        setEmployee( employee );
    }


    private void fetch()
    {
        id                 = document.stringValue( "EmployeeContract" );
        begin              = DocumentEntities.dateValue( document, "ContractBegin" );
        end                = DocumentEntities.dateValue( document, "ContractEnd" );
        workTime           = DocumentEntities.doubleValue( document, "WorkTime" );
        maxCapability      = DocumentEntities.doubleValue( document, "MaxCapability" );
        plannedTimeMonday    = DocumentEntities.doubleValue( document, "PlannedTimeMonday" );
        plannedTimeTuesday   = DocumentEntities.doubleValue( document, "PlannedTimeTuesday" );
        plannedTimeWednesday = DocumentEntities.doubleValue( document, "PlannedTimeWednesday" );
        plannedTimeThursday  = DocumentEntities.doubleValue( document, "PlannedTimeThursday" );
        plannedTimeFriday    = DocumentEntities.doubleValue( document, "PlannedTimeFriday" );
        plannedTimeSaturday  = DocumentEntities.doubleValue( document, "PlannedTimeSaturday" );
        plannedTimeSunday    = DocumentEntities.doubleValue( document, "PlannedTimeSunday" );
        // The test uses the sum of all seven days. For example 8 + 8 + 8 + 8 + 4 + 0 + 0 = 36 sets
        // the flag, and seven zeros clear it, so EmployeeDocument then falls back to calendar
        // hours.
        hasWeekdayCapacities = plannedTimeMonday + plannedTimeTuesday + plannedTimeWednesday + plannedTimeThursday
            + plannedTimeFriday + plannedTimeSaturday + plannedTimeSunday > 0;
        yearlyVacation     = DocumentEntities.doubleValue( document, "YearlyVacation" );
        totalVacation      = DocumentEntities.doubleValue( document, "TotalVacation" );
        salary             = DocumentEntities.doubleValue( document, "Salary" );
        section            = DocumentEntities.stringValue( document, "Section" );
        sapEffortType      = DocumentEntities.stringValue( document, "SapEffortType" );
        // Only null counts as unset, so any non-null string, even an empty one, sets the flag.
        hasSapEffortType   = sapEffortType != null;
        // The flag reflects only a non-null stored link, not whether it can be followed.
        // costCenter is cleared so a cost center loaded before a reload is not kept.
        hasCostCenter      = document.hasValue( "CostCenter" ) && !document.getValue( "CostCenter" ).isNull();
        costCenter         = null;
    }


    @Override
    protected void loadCostCenter()
    {
        Document costCenterDocument = DocumentEntities.follow( document, "CostCenter" );
        // A link that cannot be followed leaves costCenter null, even when hasCostCenter is true.
        if ( costCenterDocument != null )
            costCenter = new CostCenterDocument( costCenterDocument );
    }


    @Override
    protected void loadEmployee()
    {
        Document employee = DocumentEntities.follow( document, "Employee" );
        if ( employee != null )
            setEmployee( new EmployeeDocument( employee ) );
    }


    @Override
    public String getCaption( boolean includeType )
    {
        return document.getDisplayName( includeType );
    }


    @Override
    public Document getDocument()
    {
        return document;
    }


    @Override
    public Entity find( String id )
    {
        Document found = DocumentEntities.find( document, "EmployeeContract", id );
        // The match is built with the one-argument constructor, so its employee is not preset and
        // comes from loadEmployee.
        return found == null ? null : new EmployeeContractDocument( found );
    }


    @Override
    public void reload() throws DatastoreException
    {
        // The document is reloaded first so that fetch reads the stored values. The employee set
        // earlier survives, because fetch does not touch it.
        document.reload();
        fetch();
    }
}
