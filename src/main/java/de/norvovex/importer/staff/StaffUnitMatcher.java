/*
 * Matches each import row to the Employee with the row's PersonalNumber and to the Unit looked up
 * by the row's Unit value, which is passed under the key Unit2.
 */
package de.norvovex.importer.staff;

import com.infodesire.v20.document.Value;

import de.norvovex.importer.Importer;
import de.norvovex.importer.Matcher;

import java.util.LinkedHashMap;
import java.util.Map;

public class StaffUnitMatcher extends Matcher {
	
	public StaffUnitMatcher(Importer importer) {
		super(importer);
	}

	
	@Override
	public void matchRow(int row, Map<String, Value> data) {
		
		// employee
		Map<String, Value> keys = new LinkedHashMap<String, Value>();
		keys.put("PersonalNumber", data.get("PersonalNumber"));
		add(row, "PersonalNumber", getDocument("Employee", keys), keys);
		
		// unit
		keys = new LinkedHashMap<String, Value>();
		keys.put("Unit2", data.get("Unit"));
		add(row, "Unit", getDocument("Unit", keys), keys);
	}

}
