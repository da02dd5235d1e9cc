/*
 * Matches each absence row against existing WorkingTime documents by Date, Employee and Presence.
 * The row's Login is first resolved to an employee link. That link is also written back into the
 * row map as Employee, where the converter picks it up. The presence caption is translated through
 * AbsenceImporter.getPresence. The lookup result and the keys are then registered for the row
 * under the Login column.
 */
package de.norvovex.importer.absences;

import com.infodesire.v20.J;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;

import de.norvovex.importer.Importer;
import de.norvovex.importer.Matcher;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class AbsencesMatcher extends Matcher {

    /**
     * Employee links by login value; only successful lookups are stored, so an unknown login is
     * queried again on every row.
     */
    private Map<Value, DocumentLink> pnCache;

    //--------------------------------------------------------------------------

    public AbsencesMatcher( Importer importer ) {

        super( importer );
        pnCache = new HashMap<Value, DocumentLink>();

    }

    //--------------------------------------------------------------------------
    @Override
    public void matchRow( int index, Map<String, Value> data ) {

        Value employee = getEmployee( data.get( "Login" ) );
        data.put( "Employee", employee );
        Map<String, Value> keys = new LinkedHashMap<String, Value>();
        keys.put( "Date", data.get( "Tag" ) );
        keys.put( "Employee", employee );
        keys.put( "Presence", AbsenceImporter.getPresence( data.get( "Art" ) ) );

        Document document = getDocument( keys );
        add( index, "Login", document, keys );

    }

    //--------------------------------------------------------------------------
    private Document getDocument(Map<String, Value> keys)
    {
        // generate query
        Query query = Query.create(false, "WorkingTime");

        // A null key makes the match fail: the built query is not run and null is returned, so the
        // row is treated as unmatched.
        boolean ok = true;
        // add and exps
        for(String field : keys.keySet())
        {
            Value key = keys.get(field);
            if(!J.isNull(key))
            {
                query.add(Query.exp(field, "=", key));
            }
            else
            {
                ok = false;
            }
        }

        return ok ? doQuery(query) : null;
    }

    //--------------------------------------------------------------------------
    private Value getEmployee(Value value)
    {
        DocumentLink link = null;
        if(!J.isNull(value))
        {
            link = pnCache.get(value);
            if(link == null)
            {
                Query q = Query.create("Employee");
                q.add("Login", "=", value);
                CollectionDocument employees = application.perform(q);
                // Only a single hit counts; zero employees, or several with the same login, leave
                // the link null and log an error.
                if(employees.getDocumentCount() == 1)
                {
                    link = employees.getDocumentLink(0);
                    pnCache.put(value, link);
                }
                else
                {
                    importer.getLogger().error("Employee with personal number "+ value +" not found.");
                }
            }
        }
        // The link is wrapped even when it is null, so callers always get a Value.
        return new Value(link);
    }
    //--------------------------------------------------------------------------

}
