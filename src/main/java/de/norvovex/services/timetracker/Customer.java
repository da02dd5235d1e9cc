package de.norvovex.services.timetracker;

/**
 * A customer as handed out by the time tracker service.
 */
public class Customer {

}
