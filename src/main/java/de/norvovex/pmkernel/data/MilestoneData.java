/*
 * Holds a project milestone's data as an abstract base, with getter and setter pairs for its plain
 * fields. Project, employee, deadlines and the incoming and outgoing timings are loaded on demand:
 * each getter calls an abstract load method while its field is null. Because these fields are
 * private, the subclass fills each one through the matching public setter. Timing loads receive
 * the EntityCache passed to the getter. The milestone's point in time is stored as a date plus a
 * separate time of day, which are combined into or split from a PersonDayTime.
 */
package de.norvovex.pmkernel.data;

import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.time.PersonDayTime;

import de.norvovex.pmkernel.Deadline;
import de.norvovex.pmkernel.Employee;
import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.EntityAddress;
import de.norvovex.pmkernel.EntityList;
import de.norvovex.pmkernel.EntityType;
import de.norvovex.pmkernel.Milestone;
import de.norvovex.pmkernel.Project;
import de.norvovex.pmkernel.ProjectTiming;
import de.norvovex.pmkernel.cache.EntityCache;

import java.util.Date;

public abstract class MilestoneData implements Milestone {

    private String milestone;

    @Override
    public String getMilestone() {
        return milestone;
    }

    @Override
    public void setMilestone( String milestone ) {
        this.milestone = milestone;
    }

    private String number;

    @Override
	public String getNumber() {
        return number;
    }

    @Override
	public void setNumber( String number ) {
        this.number = number;
    }

    private String description;

    @Override
	public String getDescription() {
        return description;
    }

    @Override
	public void setDescription( String description ) {
        this.description = description;
    }

    private Project project;

    @Override
	public Project getProject() {
    	// Returns null, and retries the load on the next call, when loadProject leaves the field
    	// unset.
    	if (project==null)
    		loadProject();
        return project;
    }

    @Override
	public void setProject( Project project ) {
        this.project = project;
    }
    
    protected abstract void loadProject();

    private Date date;

    @Override
	public Date getDate() {
        return date;
    }

    @Override
	public void setDate( Date date ) {
        this.date = date;
    }

    private Employee employee;

    @Override
	public Employee getEmployee() {
    	if (employee==null)
    		loadEmployee();
        return employee;
    }

    @Override
	public void setEmployee( Employee employee ) {
        this.employee = employee;
    }
    
    protected abstract void loadEmployee();

    private Date definitionDate;

    @Override
	public Date getDefinitionDate() {
        return definitionDate;
    }

    @Override
	public void setDefinitionDate( Date definitionDate ) {
        this.definitionDate = definitionDate;
    }

    private String note;

    @Override
	public String getNote() {
        return note;
    }

    @Override
	public void setNote( String note ) {
        this.note = note;
    }

    private EntityList<Deadline> deadlines;

    @Override
	public EntityList<Deadline> getDeadlines() {
    	// Same lazy pattern; callers can preset deadlines with setDeadlines so the load is
    	// skipped.
    	if (deadlines==null)
    		loadDeadlines();
        return deadlines;
    }

    @Override
	public void setDeadlines( EntityList<Deadline> deadlines ) {
        this.deadlines = deadlines;
    }
    
    protected abstract void loadDeadlines();

    private String mSProjectId;

    @Override
	public String getMSProjectId() {
        return mSProjectId;
    }

    @Override
	public void setMSProjectId( String mSProjectId ) {
        this.mSProjectId = mSProjectId;
    }

    private String sortIndex;

    @Override
	public String getSortIndex() {
        return sortIndex;
    }

    @Override
	public void setSortIndex( String sortIndex ) {
        this.sortIndex = sortIndex;
    }

    @Override
	public EntityType getEntityType() {
        return EntityType.MILESTONE;
    }
    
    private String id;

    @Override
	public String getId() {
        return id;
    }

    @Override
	public void setId( String id ) {
        this.id = id;
    }

    @Override
	public String getCaption( boolean includeType ) {
		// Without the type the caption still begins with a space, for example " 7" for id 7.
		return (includeType?getEntityType().toString():"")+" "+getId();
	}

    @Override
	public int hashCode() {
		return getEntityAddress().hashCode();
	}

    @Override
	public boolean equals( Object obj ) {
		// obj must be an Entity; equality is decided only by comparing the EntityAddress values.
		return getEntityAddress().equals( ((Entity)obj).getEntityAddress() );
	}
	
	private EntityAddress entityAddress;
	
	@Override
	public EntityAddress getEntityAddress() {
		// Built from this object once and cached.
		if (entityAddress==null)
			entityAddress = new EntityAddress( this );
		return entityAddress;
	}

	// Incoming timings
	
	private EntityList<ProjectTiming> incomingTimings;

	@Override
	public EntityList<ProjectTiming> getIncomingTimings( EntityCache entityCache ) {
		// Only a call made while the list is still null uses its entityCache. Once the list is
		// set, later calls return it and ignore the cache they pass.
		if (incomingTimings==null)
			loadIncomingTimings( entityCache );
		return incomingTimings;
	}
	
	/**
	 * Subclasses call this from loadIncomingTimings, since the field is private; passing null
	 * makes the next getter call load again.
	 */
	public void setIncomingTimings( EntityList<ProjectTiming> incomingTimings ) {
		this.incomingTimings = incomingTimings;
	}
	
	protected abstract void loadIncomingTimings( EntityCache entityCache );
	
	// Outgoing timings
	
	private EntityList<ProjectTiming> outgoingTimings;
	
	@Override
	public EntityList<ProjectTiming> getOutgoingTimings( EntityCache entityCache ) {
		// As with incoming timings, the cache argument matters only while the list is still null.
		if (outgoingTimings==null)
			loadOutgoingTimings( entityCache );
		return outgoingTimings;
	}
	
	public void setOutgoingTimings( EntityList<ProjectTiming> outgoingTimings ) {
		this.outgoingTimings = outgoingTimings;
	}
	
	protected abstract void loadOutgoingTimings( EntityCache entityCache );

    @Override
	public String toString() {
		return getCaption( true );
	}
    
    private boolean fixed;

	@Override
	public boolean getFixed() {
		return fixed;
	}
	
	@Override
	public void setFixed( boolean fixed ) {
		this.fixed = fixed;
	}
	
	public String debug() {
		// Appends the date, formatted by the library's DateTime, to the caption for diagnostic
		// output.
		return toString()+" "+new DateTime( getDate() ).getDateString();
	}
	
	// Time of day on the milestone's date
	
	private double time;
	
	@Override
	public double getTime() {
		return time;
	}
	
	@Override
	public void setTime( double time ) {
		this.time = time;
	}
	
	@Override
	public PersonDayTime getTimepoint() {
		// Builds a new PersonDayTime on each call from the stored date and time of day;
		// setTimepoint performs the reverse split.
		return new PersonDayTime( getDate(), getTime() );
	}
	
	@Override
	public void setTimepoint( PersonDayTime timepoint ) {
		// Both fields are overwritten from the timepoint: its day goes into date and its person
		// time into time.
		setDate( timepoint.getDay() );
		setTime( timepoint.getPersonTime() );
	}
}
