/*
 * Builds a grid editor for a project's entities. The constructor resolves each named column,
 * flattens the project into ordered lines and calls layout, which fills a caption row, an entity
 * caption column and one label or edit field per cell. Editable cells get document fields named
 * after the field and the line index, and their starting values are kept in shown. Save compares
 * each field with what was shown, writes only the differing values through the column, saves each
 * touched entity once and rebuilds the grid.
 */
package de.norvovex.projectPlanning;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.gui.Geometry;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewComponent;
import com.infodesire.v20.locale.LocalizedString;

import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.FlatListConfiguration;
import de.norvovex.pmkernel.cache.ComputationCache;
import de.norvovex.pmkernel.document.ProjectDocument;
import de.norvovex.projectPlanning.column.PlanningColumn;
import de.norvovex.projectPlanning.column.PlanningColumns;
import de.norvovex.projectPlanning.config.ProcessBasedColumn;
import de.norvovex.projectPlanning.config.SimpleConfiguration;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The plan view of a project: one line per entity of the project (the project, its milestones,
 * processes and their jobs), one cell per column of the configuration. A column is a column class
 * of de.norvovex.projectPlanning.config named with or without its "Column" ending (Description,
 * ExternalDayRate ...), or a field with a planning column of the PlanningColumns component. An
 * editable cell is a field of the view's document named after the column's field name and the
 * line; Save writes the changed cells into the entities and saves them.
 */
public class ProjectPlanView extends View implements ExtendedActionListener
{

  /**
   * Looked up once in the constructor and may be null; in that case only config package column
   * classes can be resolved.
   */
  private PlanningColumns planningColumns;

  private PlanViewConfiguration configuration = new SimpleConfiguration();

  /**
   * Entities in display order. A line's index is both its grid row, offset past the header, and
   * the suffix of its cell names, so it must stay the same between layout and save.
   */
  private List<Entity> lines;

  /** The values the editable cells were shown with, by cell name. */
  private Map<String, Value> shown = new HashMap<String, Value>();


  /**
   * columns: the names of the columns, separated by commas.
   */
  public ProjectPlanView (Application application, Document project, String columns) throws Exception
  {
    super (application);
    planningColumns = (PlanningColumns) application.getComponentOfType (PlanningColumns.class);

    List<PlanViewColumn> list = new ArrayList<PlanViewColumn>();
    // Names are trimmed, so spaces after commas are fine; an unknown name makes the constructor
    // throw.
    for (String name : columns.split (","))
    {
      list.add (column (name.trim()));
    }
    configuration.setColumns (list);

    FlatListConfiguration flat = new FlatListConfiguration();
    flat.setSortDepth (true);
    flat.addMilestones();
    flat.addProcesses();
    flat.addJobs();
    lines = new ProjectDocument (project).flatten (flat);

    setCaption ("Planning " + project.getDisplayName());
    setActionListener (this);
    layout();
  }


  /**
   * Tries the class name with the Column suffix first, then the bare name. Only a missing class
   * falls through to the planning columns; any other reflection failure, such as a class without a
   * no-argument constructor, propagates. Example: Description tries config.DescriptionColumn, then
   * config.Description, then planningColumns.get("Description").
   */
  private PlanViewColumn column (String name) throws Exception
  {
    // a column class of the config package, with or without the suffix "Column"
    for (String className : new String[] {name + "Column", name})
    {
      try
      {
        return (PlanViewColumn) Class.forName ("de.norvovex.projectPlanning.config." + className)
            .getDeclaredConstructor().newInstance();
      }
      catch (ClassNotFoundException ex)
      {
      }
    }
    PlanningColumn column = planningColumns == null ? null : planningColumns.get (name);
    if (column == null)
    {
      throw new IllegalArgumentException ("No planning column " + name);
    }
    return column;
  }


  /**
   * Rebuilds the whole grid, so it can run again after save. Headers sit at c + 2 in the first row
   * and entity captions at l + 2 in the first column, so the cell of line l and column c is at c +
   * 2, l + 2.
   */
  private void layout()
  {
    clear();
    Document vars = getDocument();
    List<PlanViewColumn> columns = configuration.getColumns();

    for (int c = 0; c < columns.size(); c++)
    {
      addLabel (new Geometry (1, 1, c + 2, 1), text (columns.get (c).getCaption()));
    }

    for (int l = 0; l < lines.size(); l++)
    {
      Entity entity = lines.get (l);
      addLabel (new Geometry (1, 1, 1, l + 2), entity.getCaption (true));

      for (int c = 0; c < columns.size(); c++)
      {
        PlanViewColumn column = columns.get (c);
        Geometry place = new Geometry (1, 1, c + 2, l + 2);
        // Hidden or absent cells leave their grid position empty and get no edit field.
        if (!column.getVisible() || column.getAbsent (entity, true))
        {
          continue;
        }
        if (!(column instanceof FieldColumn))
        {
          addLabel (place, column.getImage (entity));
          continue;
        }

        FieldColumn field = (FieldColumn) column;
        // Read-only or locked cells are shown as text and never enter shown. The lock check uses
        // the configured view mode with forSave false.
        if (field.isReadOnly (entity, true) || field.getLocked (entity, true, configuration.getViewMode(), false))
        {
          addLabel (place, field.getLocalizedValue (entity, planningColumns));
          continue;
        }

        String name = cell (field, l);
        // Records the starting value under the cell name; save compares against it so that only
        // changed cells are written.
        shown.put (name, new Value (field.getValue (entity, planningColumns)));
        vars.setValue (name, new Value (shown.get (name)));
        if (field instanceof PlanningColumn)
        {
          ((PlanningColumn) field).tuneField (vars, name);
        }
        ViewComponent component = addField (place, name);
        field.tuneComponent (component, vars);
      }
    }

    // The button goes two rows below the last line, leaving one blank row. Example: with 3 lines,
    // the cells use rows 2 to 4 and the button uses row 6.
    addButton (new Geometry (1, 1, 1, lines.size() + 3), "Save", null, null, "actionEvent:Save");
  }


  /**
   * Cell names join the field name and the line index, for example EstimatedTime_3, so columns
   * must have distinct field names for their cells to stay apart.
   */
  private String cell (FieldColumn field, int line)
  {
    return field.getFieldName() + "_" + line;
  }


  private String text (LocalizedString caption)
  {
    return caption == null ? "" : textOf (caption);
  }


  @Override
  public void actionPerformed (ActionEvent e) throws Exception
  {
    if ("Save".equals (e.getActionCommand()))
    {
      save();
    }
  }


  /**
   * Writes every cell the user changed into its entity, then saves the changed entities and shows
   * the view again.
   */
  private void save() throws Exception
  {
    Document vars = getDocument();
    // A linked set saves each entity only once, in the order of its first change, even when
    // several of its cells changed.
    Set<Entity> changed = new LinkedHashSet<Entity>();
    for (int l = 0; l < lines.size(); l++)
    {
      Entity entity = lines.get (l);
      for (PlanViewColumn column : configuration.getColumns())
      {
        if (column instanceof FieldColumn && vars.has (cell ((FieldColumn) column, l)))
        {
          FieldColumn field = (FieldColumn) column;
          Value value = vars.getValue (cell (field, l));
          // An unchanged cell is not written, so an entity with no changed cell is not saved. Both
          // write paths pass a null factory.
          if (!value.equals (shown.get (cell (field, l))))
          {
            if (field instanceof ProcessBasedColumn)
            {
              ((ProcessBasedColumn) field).setValue (null, entity, value, planningColumns, ComputationCache.getInstance (getApplication()));
            }
            else
            {
              field.setValue (null, entity, value, planningColumns);
            }
            changed.add (entity);
          }
        }
      }
    }
    for (Entity entity : changed)
    {
      entity.save();
    }
    // shown is emptied here and refilled by layout from the saved entities, so the next save
    // compares against the new values.
    shown.clear();
    layout();
    redisplay();
  }

}
