package de.norvovex.services.timetracker;

/**
 * A tracked time as handed out by the time tracker service.
 */
public class TimePeriodGet {

}
