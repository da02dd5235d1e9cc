package de.norvovex.projectPlanning;

/**
 * How the plan view colours the timings between entities.
 */
public interface TimingColorMode
{

}
