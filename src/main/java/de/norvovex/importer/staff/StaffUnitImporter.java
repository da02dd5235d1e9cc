/*
 * Runs the unit-manager import. Rows from a DatastoreReader are matched to Employee and Unit
 * documents, and StaffUnitConverter adds managers to units while collecting each unit's manager
 * links. onImport then compares every Unit document's UnitManagers list with those links. It
 * removes any manager not collected for that unit and saves a unit only when something changed.
 */
package de.norvovex.importer.staff;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.log.Logger;

import de.norvovex.importer.Converter;
import de.norvovex.importer.ImportData;
import de.norvovex.importer.Importer;
import de.norvovex.importer.Matcher;
import de.norvovex.importer.Parser;
import de.norvovex.importer.Validator;
import de.norvovex.importer.reader.DatastoreReader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StaffUnitImporter extends Importer {
	
	public StaffUnitImporter(Application application, Logger logger) {
		super(application, logger);
	}

	@Override
	protected Parser createParser() {
		return new Parser(new DatastoreReader()) {
			
			protected ImportData prepareTable(List<Map<String, Value>> table) {
				return new ImportData(table);
			}
		};
	}

	@Override
	protected Matcher createMatcher() {
		return new StaffUnitMatcher(this);
	}

	@Override
	protected Converter createConverter() {
		return new StaffUnitConverter(this);
	}

	@Override
	protected Validator createValidator() {
		return new Validator();
	}

	@Override
	protected Map<String[], String> prepareTypes() {
		Map<String[], String> types = new HashMap<String[], String>();

		String [] keysEmployee = {"PersonalNumber"};
		types.put(keysEmployee, "Employee");

		String [] keysUnit = {"Unit"};
		types.put(keysUnit, "Unit");

		return types;
	}

	@Override
	protected void initMappings() {
		Map<String, String> map;
		
		map = new HashMap<String, String>();
		mappings.put("Unit", map);
	}

	protected boolean onInvalid(Document document) {
		return false;
	}

	protected void onSave(Document document) {
	}
	
	protected void onImport() {
		// The cast requires this run's converter to be the StaffUnitConverter from
		// createConverter, since its map holds what the rows collected.
		Map<String, List<Value>> mapManagers = ((StaffUnitConverter)getConverter()).unitManagersMap;
		if (mapManagers.isEmpty()) {
			return;
		}
		Query query = Query.create(false, "Unit");
		CollectionDocument allUnits = application.performQuery(query);
		for (Document unit : allUnits) {
			
			boolean changed = false;
			String unitKey = unit.stringValue("Unit");
			// If no row produced a mapping, onImport returns before this loop. A unit without
			// a mapping has its UnitManagers list cleared.
			if (mapManagers.containsKey(unitKey)) {
				List<Value> managersNow = mapManagers.get(unitKey);
				ValueList managersThen = unit.collectionValue("UnitManagers");
				for (int e = 0; e < managersThen.size(); e++) {
					Value ve = managersThen.get(e);
					// The comparison uses the document links stored by the converter. For example,
					// a unit mapped to managers X and Y keeps both and loses a third manager Z.
					if (!managersNow.contains(ve)) {
						unit.collectionValue("UnitManagers").remove(ve);
						// Stepping e back keeps the loop on this position, which the next manager
						// occupies after the removal.
						e--;
						changed = true;
					}
				}
				
			} else {
				unit.collectionValue("UnitManagers").clear();
				changed = true;
			}
			
			if (changed) {
				try {
					// A failed save is logged and the loop moves on to the next unit.
					unit.save(true, false);
				} catch (Exception e) {
					application.log(e);
				}
			}
		}
	}
}
