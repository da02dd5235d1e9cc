/*
 * Reduces each parsed table row to a fixed set of columns in a fixed order and wraps the result as
 * ImportData for the matcher and converter.
 */
package de.norvovex.importer.dis;

import com.infodesire.v20.document.Value;

import de.norvovex.importer.ImportData;
import de.norvovex.importer.Parser;
import de.norvovex.importer.reader.Reader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EmployeeDisParser extends Parser
{

    //--------------------------------------------------------------------------
    //relevant attributes
    //    Pers__Id	NL	Anrede	Name	Vorname	Strasse	PLZ	Ort	Telefon	Mobil	Email Email_beim_Kunden Geb__Dat_	Eintritt

    public EmployeeDisParser(Reader reader)
    {

        super(reader);

    }

    //--------------------------------------------------------------------------
    @Override
    protected ImportData prepareTable(List<Map<String, Value>> table)
    {

        // Every output row gets an entry for each relevant column, even when the source row lacks
        // it, because each cell is wrapped in a new Value built from whatever r.get returns, null
        // included.
        List<Map<String, Value>> data = new ArrayList<Map<String, Value>>();
        String[] relevant = new String[]{"Pers__Id",
                                         "NL",
                                         "Anrede",
                                         "Name",
                                         "Vorname",
                                         "Strasse",
                                         "PLZ",
                                         "Ort",
                                         "Telefon",
                                         "Mobil",
                                         "Email",
                                         "Email_beim_Kunden",
                                         "Geb__Dat_",
                                         "Eintritt"};
        // Rows are copied one to one, so the output has as many rows as the input table, including
        // none for an empty table.
        for(Map<String, Value> r : table)
        {
            // Columns not in the list are dropped; the LinkedHashMap keeps the kept ones in list
            // order.
            Map<String, Value> row = new LinkedHashMap<String, Value>();

            for(String name : relevant)
            {
                Value value = new Value(r.get(name));
                row.put(name, value);
            }
            data.add(row);
        }
        return new ImportData(data);

    }
}
