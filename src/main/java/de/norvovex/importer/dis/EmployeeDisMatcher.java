/*
 * Matches every employee row twice: first the Unit whose CostCenter equals the NL column, then the
 * Employee whose PersId2 equals Pers__Id. Each result is registered under a column that
 * prepareTypes in EmployeeDisImporter assigns to that type: NL for Unit and Pers__Id for Employee.
 */
package de.norvovex.importer.dis;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;

import de.norvovex.importer.Importer;
import de.norvovex.importer.Matcher;

import java.util.LinkedHashMap;
import java.util.Map;

public class EmployeeDisMatcher extends Matcher
{

    //--------------------------------------------------------------------------
    public EmployeeDisMatcher(Importer importer)
    {
        super(importer);
    }

    //--------------------------------------------------------------------------
    @Override
    public void matchRow(int index, Map<String, Value> data)
    {
        matchUnit(index, data);
        matchEmployee(index, data);
    }

    //--------------------------------------------------------------------------
    private void matchUnit(int index, Map<String, Value> data)
    {
        Map<String, Value> keys = new LinkedHashMap<String, Value>();

        keys.put("CostCenter", data.get("NL"));

        Document document = getDocument("Unit", keys);
        add(index, "NL", document, keys);
    }

    //--------------------------------------------------------------------------
    private void matchEmployee(int index, Map<String, Value> data)
    {
        Map<String, Value> keys = new LinkedHashMap<String, Value>();
        // PersId2 is the field initMappings fills from Pers__Id, so employees created by an
        // earlier import are looked up by the same value.
        keys.put("PersId2", data.get("Pers__Id"));
        Document document = getDocument("Employee", keys);
        add(index, "Pers__Id", document, keys);
    }
}
