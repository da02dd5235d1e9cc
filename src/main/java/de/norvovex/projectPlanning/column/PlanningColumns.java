/*
 * Maps field names to planning columns. ProjectPlanView and EntityUtils look columns up here and
 * fall back to other sources when the result is null.
 */
package de.norvovex.projectPlanning.column;

import java.util.Collection;

/**
 * The configured planning columns, by the name of the field each one edits.
 */
public interface PlanningColumns
{

  /**
   * The column of the field, or null if none is configured.
   */
  PlanningColumn get (String field);

  void add (String field, PlanningColumn column);

  Collection getColumns();

}
