/*
 * Holds one employment contract's values as an abstract base. Subclasses fill the protected
 * fields, and the getters return them unchanged. The cost center and the employee are fetched on
 * demand: each getter calls its abstract load method while the field is still null, and that
 * method must assign the field for the value to be kept. Identity, hashing and the caption all go
 * through a lazily built EntityAddress. getWeekdayCapacity maps java.util.Calendar weekday
 * constants onto the seven planned-time fields.
 */
package de.norvovex.pmkernel.data;

import de.norvovex.pmkernel.CostCenter;
import de.norvovex.pmkernel.Employee;
import de.norvovex.pmkernel.EmployeeContract;
import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.EntityAddress;
import de.norvovex.pmkernel.EntityType;

import java.util.Calendar;
import java.util.Date;

public abstract class EmployeeContractData implements EmployeeContract {

	@Override
	public EntityType getEntityType() {
		return EntityType.EMPLOYEE_CONTRACT;
	}

	protected String id;
	
	@Override
	public String getId() {
		return id;
	}
	
	@Override
	public void setId( String id ) {
		this.id = id;
	}

	protected Date begin;

	@Override
	public Date getBegin() {
		return begin;
	}

	protected Date end;

	@Override
	public Date getEnd() {
		return end;
	}

	protected CostCenter costCenter;
	/**
	 * Kept apart from costCenter and not read by getCostCenter, which tries a load whenever the
	 * field is null, whatever this flag says.
	 */
	protected boolean hasCostCenter;
	
	@Override
	public boolean getHasCostCenter() {
		return hasCostCenter;
	}

	@Override
	public CostCenter getCostCenter() {
		// If loadCostCenter leaves the field null, null is returned and the next call tries the
		// load again.
		if (costCenter==null)
			loadCostCenter();
		return costCenter;
	}
	
	protected abstract void loadCostCenter();
	
	protected boolean hasSapEffortType;

	@Override
	public boolean getHasSapEffortType() {
		return hasSapEffortType;
	}

	protected String sapEffortType;

	@Override
	public String getSapEffortType() {
		return sapEffortType;
	}

	@Override
	public String getCaption( boolean includeType ) {
		// With includeType true the result is the entity type's string, a space and the id. With
		// false it still starts with a single space, for example " 42" for id 42.
		return (includeType?getEntityType().toString():"")+" "+getId();
	}

	@Override
	public int hashCode() {
		// Hash and equality both delegate to the EntityAddress, so two instances with equal
		// addresses act as one key in sets and maps.
		return getEntityAddress().hashCode();
	}

	@Override
	public boolean equals( Object obj ) {
		// The argument is cast to Entity, so it must implement Entity; any other type throws
		// ClassCastException.
		return getEntityAddress().equals( ((Entity)obj).getEntityAddress() );
	}

	private EntityAddress entityAddress;
	
	@Override
	public EntityAddress getEntityAddress() {
		// Built once from this object on first use and reused afterwards.
		if (entityAddress==null)
			entityAddress = new EntityAddress( this );
		return entityAddress;
	}
	
	@Override
	public String toString() {
		return getCaption( true );
	}

	protected double maxCapability;
	
	@Override
	public double getMaxCapability() {
		return maxCapability;
	}

	protected double workTime;
	
	@Override
	public double getWorkTime() {
		return workTime;
	}
	
	// Determine the expected capabilities
	protected double plannedTimeMonday;
	
	@Override
	public double getPlannedTimeMonday() {
		return plannedTimeMonday;
	}

	protected double plannedTimeTuesday;
	
	@Override
	public double getPlannedTimeTuesday() {
		return plannedTimeTuesday;
	}

	protected double plannedTimeWednesday;
	
	@Override
	public double getPlannedTimeWednesday() {
		return plannedTimeWednesday;
	}

	protected double plannedTimeThursday;
	
	@Override
	public double getPlannedTimeThursday() {
		return plannedTimeThursday;
	}

	protected double plannedTimeFriday;
	
	@Override
	public double getPlannedTimeFriday() {
		return plannedTimeFriday;
	}

	protected double plannedTimeSaturday;
	
	@Override
	public double getPlannedTimeSaturday() {
		return plannedTimeSaturday;
	}

	protected double plannedTimeSunday;
	
	@Override
	public double getPlannedTimeSunday() {
		return plannedTimeSunday;
	}

	protected boolean hasWeekdayCapacities;

	@Override
	public boolean getHasWeekdayCapacities() {
		return hasWeekdayCapacities;
	}

	@Override
	public double getWeekdayCapacity( int dayOfWeek ) {
		// Compares against java.util.Calendar constants, where SUNDAY is 1 and MONDAY through
		// SATURDAY are 2 to 7. For example, Calendar.SUNDAY returns getPlannedTimeSunday(), while
		// 0 or 8 throws a RuntimeException. Goes through the getters so subclass overrides of them
		// take effect.
		if (dayOfWeek==Calendar.MONDAY)
			return getPlannedTimeMonday();
		else if (dayOfWeek==Calendar.TUESDAY)
			return getPlannedTimeTuesday();
		else if (dayOfWeek==Calendar.WEDNESDAY)
			return getPlannedTimeWednesday();
		else if (dayOfWeek==Calendar.THURSDAY)
			return getPlannedTimeThursday();
		else if (dayOfWeek==Calendar.FRIDAY)
			return getPlannedTimeFriday();
		else if (dayOfWeek==Calendar.SATURDAY)
			return getPlannedTimeSaturday();
		else if (dayOfWeek==Calendar.SUNDAY)
			return getPlannedTimeSunday();
		else
			throw new RuntimeException( "Invalid constant for day of week: "+dayOfWeek );
	}

	protected double yearlyVacation;

	@Override
	public double getYearlyVacation() {
		return yearlyVacation;
	}

	protected double totalVacation;

	@Override
	public double getTotalVacation() {
		return totalVacation;
	}
	
	protected boolean hasYearlySalary;

	@Override
	public boolean getHasYearlySalary() {
		return hasYearlySalary;
	}
	
	protected double yearlySalary;

	@Override
	public double getYearlySalary() {
		return yearlySalary;
	}
	
	/**
	 * Private, so a subclass's loadEmployee has to fill it through setEmployee.
	 */
	private Employee employee;

	@Override
	public Employee getEmployee() {
		if (employee==null)
			loadEmployee();
		return employee;
	}
	
	/**
	 * Lets a caller supply the employee up front so that getEmployee skips loadEmployee.
	 */
	public void setEmployee( Employee employee ) {
		this.employee = employee;
	}
	
	protected abstract void loadEmployee();
	
	protected double salary;

	@Override
	public double getSalary() {
		return salary;
	}
	
	protected String section;
	
	@Override
	public String getSection() {
		return section;
	}

}
