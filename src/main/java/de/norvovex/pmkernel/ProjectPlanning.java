/*
 * Describes a planning entity: a job, a start and an end in person days, and the hours planned for
 * that span, all settable. pasteOver splits another planning around this one's period and needs
 * the running computation's cache and a flag for absences. overlaps tests another planning against
 * this one.
 */
package de.norvovex.pmkernel;

import com.infodesire.v20.util.time.PersonDayTime;

import de.norvovex.pmkernel.cache.ComputationCache;
import de.norvovex.projectile.Projectile;

/**
 * A planning of a job: time (hours) planned for the job from start to end.
 */
public interface ProjectPlanning extends Entity {

	PersonDayTime getStart();

	void setStart( PersonDayTime start );

	PersonDayTime getEnd();

	void setEnd( PersonDayTime end );

	Job getJob();

	void setJob( Job job );

	double getTime();

	void setTime( double time );

	/**
	 * Cuts this planning's period out of other's. The pieces of other that are left become new
	 * plannings for this planning's job; other's time is shared among them by planned working
	 * time.
	 */
	ProjectPlanning[] pasteOver( Projectile projectile, ProjectPlanning other, ComputationCache computationCache,
		boolean considerAbsences );

	boolean overlaps( ProjectPlanning other );
}
