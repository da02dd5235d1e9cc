/*
 * Contract for plan view columns whose cells hold an entity field. The view reads a cell with
 * getValue or getLocalizedValue, edits it in a component adjusted by tuneComponent, and writes it
 * back with setValue. The read-only and lock checks decide, for each entity, whether the cell can
 * be edited at all. PlanningColumns is passed through so that an implementation can hand the work
 * to a configured planning column.
 */
package de.norvovex.projectPlanning;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.gui.ViewComponent;

import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.document.DocumentEntityFactory;
import de.norvovex.projectPlanning.column.PlanningColumns;

/**
 * A plan view column that shows and edits one field of the entities.
 */
public interface FieldColumn extends PlanViewColumn
{

  /**
   * The field's value of the entity as text for the user.
   */
  String getLocalizedValue (Entity entity, PlanningColumns columns);

  Value getValue (Entity entity, PlanningColumns columns);

  void setValue (DocumentEntityFactory factory, Entity entity, Value value, PlanningColumns columns);

  /**
   * newEntity is true if the entity was just created in the plan view.
   */
  void setValue (DocumentEntityFactory factory, Entity entity, Value value, PlanningColumns columns,
      boolean newEntity);

  String getField();

  /**
   * Adjusts the view component that edits the field; vars is the document holding the edited
   * values.
   */
  void tuneComponent (ViewComponent component, Document vars);

  /**
   * The value of a new, empty cell.
   */
  Value newValue();

  /**
   * firstOfGroup plays the same role as firstLine in PlanViewColumn, and ProjectPlanView always
   * passes true here.
   */
  boolean isReadOnly (Entity entity, boolean firstOfGroup);

  void setReadOnly (boolean readOnly);

  /**
   * True if the cell may not be edited. viewMode is the view mode of the plan view; forSave is
   * true while the edited values are saved.
   */
  boolean getLocked (Entity entity, boolean firstOfGroup, byte viewMode, boolean forSave);

  /**
   * The width of the field in characters, -1 for the component's own.
   */
  int getTextColumns();

  void setTextColumns (int textColumns);

  String getFieldName();

}
