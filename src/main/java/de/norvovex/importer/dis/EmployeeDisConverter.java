/*
 * Turns one parsed employee row into Employee documents. Identifiers the matcher found no document
 * for become new, inactive employees with a generated login, a unit and a gender. Matched Employee
 * documents are refilled from the row and get their gender updated. Documents of any other type,
 * such as units, are neither created nor changed here.
 */
package de.norvovex.importer.dis;

import com.infodesire.v20.J;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.util.SimpleCompoundComparable;

import de.norvovex.importer.Converter;
import de.norvovex.importer.Importer;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class EmployeeDisConverter extends  Converter
{

    //--------------------------------------------------------------------------
    public EmployeeDisConverter(Importer importer)
    {
        super(importer);
    }

    //--------------------------------------------------------------------------
    @Override
    protected CollectionDocument createDocuments(Map<String, Value> data, List<Document> matches, Set<SimpleCompoundComparable> missing, Document view)
    {
        CollectionDocument created = new CollectionDocument(application);

        for(SimpleCompoundComparable identifier : missing)
        {
            Document document = createDocument(identifier);
            String type = document.getType();
            if(J.equal(type, "Employee"))
            {
                fillDocument(document, data, importer.getMapping("Employee"));
                String firstName = document.stringValue("FirstName");
                String name = document.stringValue("Name");
                // The login is the lower-cased first letter of FirstName, a dot and the
                // lower-cased Name, stripped of everything but ASCII letters, digits and dots; Kai
                // and Am Ende give k.am ende and then k.amende, and an empty first name gives a
                // login starting with the dot.
                String login = (firstName != null && !firstName.isEmpty() ? firstName.substring(0,1).toLowerCase() : "") + "." + (name != null ? name.toLowerCase() : "");
                document.setValue("Login", new Value(login.replaceAll("[^a-zA-Z0-9.]", "")));
                document.setValue("Active", new Value(false));
                ValueList unit = document.collectionValue("Unit");
                // The unit found for the row's NL is appended to the Unit collection; getUnit may
                // return null, which is wrapped as it is.
                unit.add(new Value(getUnit(data)), (byte) 1);
                document.setValue("Unit", unit);
                // Anrede goes through the Gender mapping, so Herr and Frau become Male and Female,
                // and any other salutation sets Gender to null.
                document.setValue("Gender", (String) importer.getMapping("Gender").get(data.get("Anrede").stringValue()));
                created.addDocument(document);
            }
        }

        for(Document document : matches)
        {
            String type = document.getType();
            if(J.equal(type, "Employee"))
            {
                fillDocument(document, data, importer.getMapping("Employee"));
                document.setValue("Gender", (String) importer.getMapping("Gender").get(data.get("Anrede").stringValue()));
                created.addDocument(document);
            }
        }

        return created;
    }

    //--------------------------------------------------------------------------
    private Document getUnit(Map<String, Value> data)
    {
        Document unit = null;
        Value nl = data.get("NL");
        if(!J.isNull(nl))
        {
            Query q = Query.create("Unit");
            q.add(Query.exp("CostCenter", "=", nl));
            CollectionDocument result = application.perform(q);
            if(result.getDocumentCount() > 0)
            {
                unit = result.getDocument(0);
            }
        }
        return unit;
    }
}
