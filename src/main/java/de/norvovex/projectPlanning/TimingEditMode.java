package de.norvovex.projectPlanning;

/**
 * How the plan view lets the user edit the timings between entities.
 */
public interface TimingEditMode
{

}
