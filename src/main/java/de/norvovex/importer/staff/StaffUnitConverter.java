/*
 * Turns each matched row into a result collection and records which employees manage which unit.
 * When a row matched both a Unit and an Employee, the employee is added to the unit's UnitManagers
 * list, and a link to the employee is stored in unitManagersMap under the unit's key.
 * StaffUnitImporter later reads that map to prune managers that were not collected. The map lives
 * as long as the converter instance, so it accumulates over all rows.
 */
package de.norvovex.importer.staff;

import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.locale.Loc;
import com.infodesire.v20.locale.Phrase;
import com.infodesire.v20.util.SimpleCompoundComparable;

import de.norvovex.importer.Converter;
import de.norvovex.importer.Importer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StaffUnitConverter extends Converter {
	
	Map<String, List<Value>> unitManagersMap = new HashMap<String, List<Value>>();

	public StaffUnitConverter(Importer importer) {
		super(importer);
	}

	@Override
	protected CollectionDocument createDocuments(Map<String, Value> data, List<Document> matches, Set<SimpleCompoundComparable> missing, Document view) {
		CollectionDocument created = new CollectionDocument(application);
		Document unit = null;
		Document employee = null;
		for (Document match : matches) {
			if (match.getType().equals("Unit")) {
				unit = match;
			} else if (match.getType().equals("Employee")) {
				employee = match;
			}
			created.addDocument(match);
		}
		
		if (unit != null && employee != null) {
			unit.collectionValue("UnitManagers").add(new Value(employee), (byte) 1);
			
			String unitKey = unit.stringValue("Unit");
			List<Value> managers = new ArrayList<Value>();
			if (unitManagersMap.containsKey(unitKey)) {
				managers = unitManagersMap.get(unitKey);
			}
			Value ve = new Value(employee.createDocumentLink());
			// Duplicate links are skipped, so two rows pairing employee X with unit A leave A
			// mapped to a single link to X.
			if (!managers.contains(ve)) {
				managers.add(ve);
			}
			unitManagersMap.put(unitKey, managers);
		}
		
		// Each identifier that found no document is logged as an error, but the row's matched
		// documents are still returned.
		for (SimpleCompoundComparable identifier : missing) {
			logger.error(getClass().getSimpleName() + ": " + Phrase.notFound(Loc.local("Document", importer.getMatcher().getType(identifier))
					.toString(application) + " " + identifier ).toString(application) + " ");
		}
		return created;
	}
}
