package de.norvovex.services.timetracker;

/**
 * An employee as handed out by the time tracker service.
 */
public class Employee {

}
