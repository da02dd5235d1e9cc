/*
 * Holds tables in a map keyed by each table's name, alongside a day reference set separately
 * through setDay.
 */
package de.norvovex.tracking_2;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class Tables {

  private Map<String, Table> tables = new HashMap<String, Table>();

  private Day day;


  public Collection<Table> getAll()
  {
    return tables.values();
  }

  public Table get(String name) {
    return tables.get(name);
  }

  public void add(Table table) {
    // The key comes from the table's template name, so adding a second table with the same name
    // replaces the first.
    tables.put(table.getName(), table);
  }


  public Day getDay()
  {
    return day;
  }


  public void setDay(Day day)
  {
    this.day = day;
  }

}
