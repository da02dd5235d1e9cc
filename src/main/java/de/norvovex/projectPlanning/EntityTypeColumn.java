package de.norvovex.projectPlanning;

/**
 * The column that shows the type of each entity as an icon.
 */
public interface EntityTypeColumn extends PlanViewColumn
{

}
