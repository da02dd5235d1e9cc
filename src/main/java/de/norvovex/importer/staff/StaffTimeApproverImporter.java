/*
 * Runs the staff-time approver import. Rows read through a DatastoreReader are matched to Employee
 * documents by PersonalNumber and to Unit documents by their key. StaffTimeApproverConverter then
 * converts them and collects approver and recorder lists for each unit. In onImport, every Unit
 * document has its Voters and Creator lists pruned against those collected lists, and only units
 * that changed are saved. The casts in onImport require getConverter() to return the
 * StaffTimeApproverConverter built by createConverter.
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

public class StaffTimeApproverImporter extends Importer {
	
	public StaffTimeApproverImporter(Application application, Logger logger) {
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
		return new StaffTimeApproverMatcher(this);
	}

	@Override
	protected Converter createConverter() {
		return new StaffTimeApproverConverter(this);
	}

	@Override
	protected Validator createValidator() {
		return new Validator();
	}

	/**
	 * Pairs each key-field set with the document type it identifies: PersonalNumber finds an
	 * Employee and Unit finds a Unit.
	 */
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
		
		Map<String, List<Value>> mapApprover = ((StaffTimeApproverConverter)getConverter()).unitApproversMap;
		Map<String, List<Value>> mapRecorder = ((StaffTimeApproverConverter)getConverter()).unitRecordersMap;
		Query query = Query.create(false, "Unit");
		CollectionDocument allUnits = application.performQuery(query);
		for (Document unit : allUnits) {
			
			boolean changed = false;
			String unitKey = unit.stringValue("Unit");
			
			// An empty approver map means no row supplied approvers, so Voters stays untouched on
			// every unit. Once the map has any entry, a unit missing from it loses all its Voters.
			if (mapApprover.size() > 0) {
				if (mapApprover.containsKey(unitKey)) {
					List<Value> approversNow = mapApprover.get(unitKey);
					ValueList approversThen = unit.collectionValue("Voters");
					for (int e = 0; e < approversThen.size(); e++) {
						Value ve = approversThen.get(e);
						// Existing voters are only removed here, never added: entries absent from
						// the collected list go, and the collected list itself is not written
						// back.
						if (!approversNow.contains(ve)) {
							unit.collectionValue("Voters").remove(ve);
						// Steps back after a removal so the loop reads this position again, which
						// then holds the entry that followed the removed one.
						e--;
							changed = true;
						}
					}
				} else {
					unit.collectionValue("Voters").clear();
					changed = true;
				}
			}
			
			// Applies the same rule as for approvers, this time to the Creator list with the
			// recorder map.
			if (mapRecorder.size() > 0) {
				if (mapRecorder.containsKey(unitKey)) {
					List<Value> recordersNow = mapRecorder.get(unitKey);
					ValueList recordersThen = unit.collectionValue("Creator");
					for (int e = 0; e < recordersThen.size(); e++) {
						Value ve = recordersThen.get(e);
						if (!recordersNow.contains(ve)) {
							unit.collectionValue("Creator").remove(ve);
						e--;
							changed = true;
						}
					}
				} else {
					unit.collectionValue("Creator").clear();
					changed = true;
				}
			}
			
			if (changed) {
				// A failed save is logged and the loop goes on with the next unit.
				try {
					unit.save(true, false);
				} catch (Exception e) {
					application.log(e);
				}
			}
		}
	}
}
