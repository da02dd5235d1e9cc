/*
 * Links employees to units as approvers and recorders during an import. createDocuments finds the
 * unit and the employee among a row's matches and adds the employee to the unit's collections
 * according to the role. It then records the employee link per unit key in the two maps, which
 * persist across rows. Every matched document is returned, changed or not, and keys that matched
 * nothing are logged.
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

/**
 * Adds the employee of a row to the time approvers (Voters) or the time recorders (Creator) of
 * the row's unit. The optional Role column decides which: "Approver" or "Recorder"; a row without
 * a role makes the employee both.
 */
public class StaffTimeApproverConverter extends Converter {

	/**
	 * The distinct employee links per unit key seen in this import, as approvers and as recorders.
	 * StaffTimeApproverImporter.onImport reads them to prune Voters and Creator.
	 */
	Map<String, List<Value>> unitApproversMap = new HashMap<String, List<Value>>();
	Map<String, List<Value>> unitRecordersMap = new HashMap<String, List<Value>>();

	public StaffTimeApproverConverter(Importer importer) {
		super(importer);
	}

	@Override
	protected CollectionDocument createDocuments(Map<String, Value> data, List<Document> matches, Set<SimpleCompoundComparable> missing, Document view) {
		CollectionDocument created = new CollectionDocument(application);
		Document unit = null;
		Document employee = null;
		// If several matches share a type, the last one wins. Matches of any type are added to the
		// result.
		for (Document match : matches) {
			if (match.getType().equals("Unit")) {
				unit = match;
			} else if (match.getType().equals("Employee")) {
				employee = match;
			}
			created.addDocument(match);
		}

		// A row lacking either document changes and records nothing.
		if (unit != null && employee != null) {
			Value role = data.get("Role");
			String roleName = role != null ? role.stringValue() : null;
			// The role is compared ignoring case. An unknown role such as "Admin" sets neither
			// flag, so that row changes nothing.
			boolean approver = roleName == null || roleName.length() == 0 || roleName.equalsIgnoreCase("Approver");
			boolean recorder = roleName == null || roleName.length() == 0 || roleName.equalsIgnoreCase("Recorder");

			// The key is the unit's Unit field, so units with equal Unit text share one list.
			String unitKey = unit.stringValue("Unit");
			// The maps keep a document link, while the collections receive a value of the employee
			// document itself.
			Value ve = new Value(employee.createDocumentLink());
			if (approver) {
				unit.collectionValue("Voters").add(new Value(employee), (byte) 1);
				remember(unitApproversMap, unitKey, ve);
			}
			if (recorder) {
				unit.collectionValue("Creator").add(new Value(employee), (byte) 1);
				remember(unitRecordersMap, unitKey, ve);
			}
		}

		// Each key that matched no document is logged as a separate error. The documents that were
		// found are still returned.
		for (SimpleCompoundComparable identifier : missing) {
			logger.error(getClass().getSimpleName() + ": " + Phrase.notFound(Loc.local("Document", importer.getMatcher().getType(identifier))
					.toString(application) + " " + identifier ).toString(application) + " ");
		}
		return created;
	}

	/**
	 * Repeated rows for the same unit and employee store the link only once.
	 */
	private void remember(Map<String, List<Value>> map, String unitKey, Value employeeLink) {
		List<Value> employees = map.get(unitKey);
		if (employees == null) {
			employees = new ArrayList<Value>();
			map.put(unitKey, employees);
		}
		// The duplicate test goes through List.contains and Value.equals, and its cost grows with
		// the list length.
		if (!employees.contains(employeeLink)) {
			employees.add(employeeLink);
		}
	}
}
