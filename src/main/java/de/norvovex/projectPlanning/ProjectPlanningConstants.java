package de.norvovex.projectPlanning;

/**
 * Constants shared by the plan view and its columns.
 */
public interface ProjectPlanningConstants
{

}
