/*
 * Describes one plan view column: its caption, tooltip and visibility, and, for each entity,
 * whether a cell exists and what image or action it carries. ProjectPlanView skips hidden or
 * absent cells and shows the image of a non-field column as a label.
 */
package de.norvovex.projectPlanning;

import com.infodesire.v20.locale.LocalizedString;

import de.norvovex.pmkernel.Entity;

/**
 * A column of the plan view. Its type says how the cells are drawn: 1 an icon, 2 a button, 3 a
 * field.
 */
public interface PlanViewColumn
{

  byte getType();

  LocalizedString getCaption();

  boolean getVisible();

  void setVisible (boolean visible);

  /**
   * The image of the entity's cell, or null.
   */
  String getImage (Entity entity);

  LocalizedString getToolTip();

  /**
   * The action command sent when the cell is pressed, or null.
   */
  String getAction();

  /**
   * True if the entity's row has no cell in this column. firstLine is true on the first line of a
   * group of lines.
   */
  boolean getAbsent (Entity entity, boolean firstLine);

  /**
   * True if the values of the column are times (durations).
   */
  boolean isTimeColumn();

}
