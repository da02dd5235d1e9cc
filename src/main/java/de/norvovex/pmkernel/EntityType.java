/*
 * Lists the kernel entity types, each with its stored name. toString returns that name, which
 * EntityAddress.toString and EntityBase.getCaption print, so EMPLOYEE_CONTRACT appears as
 * "EmployeeContract". Being enum constants, the types can be compared with == in EntityAddress.
 */
package de.norvovex.pmkernel;

/**
 * Types of the kernel entities. toString gives the name of the type, which is also the name of
 * its document type.
 */
public enum EntityType {

	PROJECT( "Project" ),
	PROCESS( "Process" ),
	JOB( "Job" ),
	MILESTONE( "Milestone" ),
	DEADLINE( "Deadline" ),
	EMPLOYEE( "Employee" ),
	EMPLOYEE_CONTRACT( "EmployeeContract" ),
	PROJECT_PLANNING( "ProjectPlanning" ),
	PROJECT_TIMING( "ProjectTiming" ),
	RELEASE_HEAD( "ReleaseHead" ),
	RELEASE_VERSION( "ReleaseVersion" ),
	RESOURCE_ITEM( "ResourceItem" ),
	STATE( "State" ),
	TICKET( "Ticket" ),
	UNIT( "Unit" ),
	VALUE_ADDED_TAX( "ValueAddedTax" ),
	WORKING_TIME( "WorkingTime" ),
	BUDGET( "Budget" ),
	CALENDAR( "Calendar" ),
	COST( "Cost" ),
	COST_CENTER( "CostCenter" ),
	COST_UNIT( "CostUnit" ),
	CUSTOMER( "Customer" ),
	OCCUPATION( "Occupation" );

	private final String name;

	private EntityType( String name ) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
