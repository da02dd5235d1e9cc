package de.norvovex.services.timetracker;

/**
 * A job as handed out by the time tracker service.
 */
public class JobBean {

}
