/*
 * Contract for a planning column tied to one document field. It reads and writes that field's
 * Value on an entity, supplies a default value, sort and index data, the set of supported entity
 * types, and field properties to copy into a view.
 */
package de.norvovex.projectPlanning.column;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;

import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.EntityType;
import de.norvovex.projectPlanning.FieldColumn;

public interface PlanningColumn extends FieldColumn
{

  Value getValue(Entity entity);
  
  @Override
  Value newValue();

  void setValue(Entity entity, Value value);

  @Override
  String getField();

  int getIndex();

  String getSort();

  boolean supports(EntityType et);

  void tuneField(Document document, String name);



}
