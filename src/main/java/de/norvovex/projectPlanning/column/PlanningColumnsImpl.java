/*
 * Holds the planning columns in a map keyed by field name and filled by running a script. The map
 * is built lazily on the first get, add or getColumns, which triggers reload(). That runs
 * scripts/PlanningColumnConfiguration.java as a BeanShell class with the server as context.
 * Because a TreeMap is used, getColumns returns columns in field-name order.
 */
package de.norvovex.projectPlanning.column;

import bsh.EvalError;

import com.infodesire.v20.application.BsmLogger;
import com.infodesire.v20.application.Fullname;
import com.infodesire.v20.application.Server;
import com.infodesire.v20.application.components.ServerComponent;
import com.infodesire.v20.scripting.bsh.BshUtils;
import com.infodesire.v20.scripting.bsh.ContextParameters;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.Collection;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class PlanningColumnsImpl
    implements PlanningColumns, ServerComponent, Serializable
{
  private static final long serialVersionUID = 1L;



  /**
   * Static, so a change through setVersion is seen by every instance in the JVM.
   */
  private static int VERSION = 30;



  /**
   * Null until first access; columns() creates it.
   */
  private SortedMap<String, PlanningColumn> columns;



  @Override
  public PlanningColumn get (String field)
  {
    return columns().get (field);
  }



  private Map<String, PlanningColumn> columns()
  {
    // The map must be assigned before reload() runs, since reload calls getColumns and so
    // columns(). Assigning after would make columns() recurse without end.
    if (columns == null)
    {
      columns = new TreeMap<String, PlanningColumn>();

      reload();
    }

    return columns;
  }



  @Override
  public void add (String field, PlanningColumn column)
  {
    columns().put (field, column);
  }



  /**
   * Reloads the configuration.
   */

  public void reload()
  {
    // Existing entries are dropped first, so a reload that fails or finds no script leaves the map
    // empty.
    getColumns().clear();

    File configuration = new File (Fullname
        .fullname ("scripts/PlanningColumnConfiguration.java"));

    // A missing script is not an error; the map simply stays empty.
    if (configuration.exists())
    {
      try
      {
        BshUtils.runAsClass (configuration,
            new ContextParameters (Server.getServer()));
      }
      catch (FileNotFoundException ex)
      {
        // Load failures are only logged; the map keeps whatever was put in before the failure.
        BsmLogger.logger.fatal (
            "Error loading planning column" + " configurations", ex);
      }
      catch (EvalError ex)
      {
        BsmLogger.logger.fatal (
            "Error loading planning column" + " configurations", ex);
      }
    }
  }



  @Override
  public Collection getColumns()
  {
    return columns().values();
  }



  public static int getVersion()
  {
    return VERSION;
  }



  public static void setVersion (int version)
  {
    VERSION = version;
  }

}
