/*
 * Holds the job and elapsed duration of a timer; both are fixed by the constructor.
 */
package de.norvovex.services.timetracker;

public class RunningTimer {


    private String job;

    private double duration;

    public RunningTimer( String job, double duration ) {
        this.job = job;
        this.duration = duration;

    }

    public double getDuration() {
        return duration;
    }

    public String getJob() {
        return job;
    }
}
