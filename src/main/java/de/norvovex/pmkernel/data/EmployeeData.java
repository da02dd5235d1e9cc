/*
 * Holds one employee's master data as an abstract base: plain fields come with getters and, for
 * most, setters, while related data is fetched on demand. Contracts, calendar, cost-center
 * document and units follow one pattern: the getter calls an abstract load method while the field
 * is null and returns whatever that method left there. Jobs are cached differently, behind a
 * SoftReference the garbage collector may clear, after which they are loaded again. Identity,
 * hashing and caption go through a lazily built EntityAddress.
 */
package de.norvovex.pmkernel.data;

import com.infodesire.v20.util.DateList;
import com.infodesire.v20.util.time.PureDate;

import de.norvovex.pmkernel.Calendar;
import de.norvovex.pmkernel.CostCenter;
import de.norvovex.pmkernel.Employee;
import de.norvovex.pmkernel.EmployeeContract;
import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.EntityAddress;
import de.norvovex.pmkernel.EntityList;
import de.norvovex.pmkernel.EntityType;
import de.norvovex.pmkernel.Job;
import de.norvovex.pmkernel.Unit;
import de.norvovex.pmkernel.WorkingTime;

import java.lang.ref.SoftReference;
import java.util.Date;
import java.util.Set;

public abstract class EmployeeData implements Employee {

	@Override
	public EntityType getEntityType() {
		return EntityType.EMPLOYEE;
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
	
    /**
     * Private, so loadContracts has to store its result through setContracts; otherwise
     * getContracts returns null and retries the load on every call.
     */
    private EntityList<EmployeeContract> contracts;

    @Override
	public EntityList<EmployeeContract> getContracts() {
    	if (contracts==null)
    		loadContracts();
    	return contracts;
    }
    
	public void setContracts( EntityList<EmployeeContract> contracts ) {
		this.contracts = contracts;
	}
	
	protected abstract void loadContracts();
    
    private String personalNumber;

    @Override
	public String getPersonalNumber() {
        return personalNumber;
    }

	@Override
	public String getCaption( boolean includeType ) {
		// Same caption shape of type string, space and id; without the type the result still
		// starts with a space.
		return (includeType?getEntityType().toString():"")+" "+getId();
	}

	@Override
	public int hashCode() {
		return getEntityAddress().hashCode();
	}

	@Override
	public boolean equals( Object obj ) {
		// obj must implement Entity; the cast throws ClassCastException for any other type.
		return getEntityAddress().equals( ((Entity)obj).getEntityAddress() );
	}
	
	private EntityAddress entityAddress;
	
	@Override
	public EntityAddress getEntityAddress() {
		// Created once from this object and cached for later hash and equality checks.
		if (entityAddress==null)
			entityAddress = new EntityAddress( this );
		return entityAddress;
	}
	
	@Override
	public String toString() {
		return getCaption( true );
	}

   	/**
   	 * Defaults to 100.0 until setMaxCapability is called; workTime below has the same default.
   	 */
   	private double maxCapability = 100.0;

    @Override
	public double getMaxCapability() {
		return maxCapability;
	}

	public void setMaxCapability( double maxCapability ) {
		this.maxCapability = maxCapability;
	}

	protected double workTime = 100.0;

    @Override
	public double getWorkTime() {
		return workTime;
	}

	public void setWorkTime( double workTime ) {
		this.workTime = workTime;
	}

	/**
	 * New instances count as active; there is no setter here, so only subclasses change it.
	 */
	protected boolean active = true;

	@Override
	public boolean getActive() {
		return active;
	}
	
    protected Calendar calendar;

    @Override
	public Calendar getCalendar() {
		// If loadCalendar does not assign calendar, null is returned and the load is retried next
		// time.
		if (calendar==null)
			loadCalendar();
		return calendar;
	}
	
	protected abstract void loadCalendar();

    protected String filiale;

    @Override
	public String getFiliale() {
		return filiale;
	}

	public void setFiliale( String filiale ) {
		this.filiale = filiale;
	}

	@Override
	public DateList<WorkingTime> findVacations() {
		// Each no-argument finder passes null for both bounds to its two-argument overload.
		return findVacations( null, null );
	}

	@Override
	public DateList<WorkingTime> findAbsences() {
		return findAbsences( null, null );
	}

	@Override
	public DateList<WorkingTime> findSparetimeCompensations() {
		return findSparetimeCompensations( null, null );
	}

    /**
     * A soft reference, so the loaded job set can be reclaimed under memory pressure instead of
     * staying held by the employee.
     */
    protected SoftReference<Set<Job>> jobs;

    @Override
    public Set<Job> getJobs() {
    	Set<Job> result = null;
    	
    	// A null reference means the set was never loaded. A non-null reference whose get()
    	// returns null means the set was cleared and must be loaded again.
    	if (jobs!=null)
    		result = jobs.get();
    	
    	if (result==null) {
    		result = loadJobs();
    	}
    	// Runs on cache hits too, wrapping the same set in a fresh SoftReference. A null result
    	// from loadJobs is wrapped as well, so that case reloads on each call.
    	setJobs( result );
    	
    	return result;
    }

    @Override
	public Set<Job> getJobs( PureDate start, PureDate end ) {
        // Only the fully open range uses the cached set. If either bound is given, including one
        // null and one set, the result comes straight from loadJobs(start, end) and is not cached.
        if (start == null && end == null)
			return getJobs();

        return loadJobs( start, end );
    }

    protected void setJobs( Set<Job> jobs ) {
    	this.jobs = new SoftReference<Set<Job>>( jobs );
    }

    protected abstract Set<Job> loadJobs();

    protected abstract Set<Job> loadJobs( PureDate start, PureDate end );

    private String address;

    @Override
	public String getAddress() {
		return address;
	}

	public void setAddress( String address ) {
		this.address = address;
	}

    private String postalCode;

    @Override
	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode( String postalCode ) {
		this.postalCode = postalCode;
	}

    private String city;

    @Override
	public String getCity() {
		return city;
	}

	public void setCity( String city ) {
		this.city = city;
	}

    private String country;

    @Override
	public String getCountry() {
		return country;
	}

	public void setCountry( String country ) {
		this.country = country;
	}

    private String workPhone;

    @Override
	public String getWorkPhone() {
		return workPhone;
	}

	public void setWorkPhone( String workPhone ) {
		this.workPhone = workPhone;
	}

    private String homePhone;

    @Override
	public String getHomePhone() {
		return homePhone;
	}

	public void setHomePhone( String homePhone ) {
		this.homePhone = homePhone;
	}

    private String handy;

    @Override
	public String getHandy() {
		return handy;
	}

	public void setHandy( String handy ) {
		this.handy = handy;
	}

    private String email;

    @Override
	public String getEmail() {
		return email;
	}

	public void setEmail( String email ) {
		this.email = email;
	}

    private String department;

    @Override
	public String getDepartment() {
		return department;
	}

	public void setDepartment( String department ) {
		this.department = department;
	}

    private String function;

    @Override
	public String getFunction() {
		return function;
	}

	public void setFunction( String function ) {
		this.function = function;
	}

    private String name;

    @Override
	public String getName() {
		return name;
	}

	public void setName( String name ) {
		this.name = name;
	}

    private String firstName;

    @Override
	public String getFirstName() {
		return firstName;
	}

	public void setFirstName( String firstName ) {
		this.firstName = firstName;
	}

	/**
	 * Holds the loaded CostCenter object. It is separate from the costCenter string field below,
	 * which getCostCenter returns without any loading.
	 */
	private CostCenter costCenterDocument;
	
	@Override
	public CostCenter getCostCenterDocument() {
		if (costCenterDocument==null)
			loadCostCenterDocument();
		return costCenterDocument;
	}

	/**
	 * Lets callers or loadCostCenterDocument supply the document; since the field is private,
	 * subclasses must use this setter.
	 */
	public void setCostCenterDocument( CostCenter costCenter ) {
		this.costCenterDocument = costCenter;
	}
	
	protected abstract void loadCostCenterDocument();
	
    protected String costCenter;

    @Override
	public String getCostCenter() {
		return costCenter;
	}

    private Date trackingRestriction;

    @Override
	public Date getTrackingRestriction() {
		return trackingRestriction;
	}

    @Override
	public void setTrackingRestriction( Date trackingRestriction ) {
		this.trackingRestriction = trackingRestriction;
	}

    private Date trackingRestrictionPrev;

    @Override
	public Date getTrackingRestrictionPrev() {
		return trackingRestrictionPrev;
	}

    @Override
	public void setTrackingRestrictionPrev( Date trackingRestrictionPrev ) {
		this.trackingRestrictionPrev = trackingRestrictionPrev;
	}
	
	private Date lastHolidayBookingDate;
	
	@Override
	public Date getLastHolidayBookingDate() {
		return lastHolidayBookingDate;
	}

	public void setLastHolidayBookingDate( Date lastHolidayBookingDate ) {
		this.lastHolidayBookingDate = lastHolidayBookingDate;
	}
    
    private String status;

    @Override
	public String getStatus() {
		return status;
	}

	public void setStatus( String status ) {
		this.status = status;
	}
	
    private boolean unlimitedPlanable;

	@Override
	public boolean getUnlimitedPlanable() {
		return unlimitedPlanable;
	}
	
	public void setUnlimitedPlanable( boolean unlimitedPlanable ) {
		this.unlimitedPlanable = unlimitedPlanable;
	}

	private EntityList<Unit> units;

	/**
	 * If loadUnits does not call setUnits, null is returned and the load is retried on the next
	 * call.
	 */
	@Override
	public EntityList<Unit> getUnits() {
		if (units==null)
			loadUnits();
		return units;
	}
	
	public void setUnits( EntityList<Unit> units ) {
		this.units = units;
	}
	
	protected abstract void loadUnits();
}
