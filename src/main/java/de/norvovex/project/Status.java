/*
 * Holds two running hour totals, booked time and its assessable part, which Project.getTime fills
 * booking by booking and then merges job by job.
 */
package de.norvovex.project;

/**
 * Time status of a project or job: the booked time and the assessable part of it, in hours.
 */
public	class Status {
	
	private	double time;
	private	double assessableTime;
	
	
	
	
	/**
	 *	An empty status, both times 0.
	 */
	public	Status() {
	}
	
	
	
	
	public	Status( double time, double assessableTime ) {
		this.time = time;
		this.assessableTime = assessableTime;
	}
	
	
	
	
	/**
	 *	Adds one booking.
	 */
	public	void add( double time, double assessableTime ) {
		this.time += time;
		this.assessableTime += assessableTime;
	}
	
	
	
	
	/**
	 *	Adds the times of another status.
	 */
	public	void add( Status other ) {
		// A null status adds nothing.
		if( other != null ) {
			add( other.time, other.assessableTime );
		}
	}
	
	
	
	
	/**
	 *	The booked time in hours.
	 */
	public	Double getTime() {
		// Returned boxed, unlike getAssessableTime, which returns a primitive.
		return Double.valueOf( time );
	}
	
	
	
	
	/**
	 *	The assessable part of the booked time in hours.
	 */
	public	double getAssessableTime() {
		return assessableTime;
	}
	
	
	
	
	@Override
	public	String toString() {
		return "Status[time=" + time + ", assessable=" + assessableTime + "]";
	}
	
}
