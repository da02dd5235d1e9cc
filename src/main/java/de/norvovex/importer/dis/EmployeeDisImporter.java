/*
 * Configures the employee import from a CSV source. EmployeeDisParser keeps the relevant columns,
 * EmployeeDisMatcher finds existing units and employees, EmployeeDisConverter creates or updates
 * employees, and the plain Validator checks them. The converter reads the column-to-field and
 * salutation-to-gender maps built in initMappings back through getMapping. When a document's login
 * fails validation, onInvalid rewrites that login.
 */
package de.norvovex.importer.dis;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.log.Logger;

import de.norvovex.importer.Converter;
import de.norvovex.importer.Importer;
import de.norvovex.importer.Matcher;
import de.norvovex.importer.Parser;
import de.norvovex.importer.Validator;
import de.norvovex.importer.reader.CsvReader;

import java.util.HashMap;
import java.util.Map;

public class EmployeeDisImporter extends Importer
{

    //--------------------------------------------------------------------------
    public EmployeeDisImporter(Application application, Logger logger)
    {

        super(application, logger);

    }

    //--------------------------------------------------------------------------
    @Override
    protected Parser createParser()
    {

        return new EmployeeDisParser(new CsvReader());

    }

    //--------------------------------------------------------------------------
    @Override
    protected Matcher createMatcher()
    {

        return new EmployeeDisMatcher(this);

    }

    //--------------------------------------------------------------------------
    @Override
    protected Converter createConverter()
    {

        return new EmployeeDisConverter(this);

    }

    //--------------------------------------------------------------------------
    @Override
    protected Validator createValidator()
    {

        return new Validator();

    }

    //--------------------------------------------------------------------------
    @Override
    protected Map<String[], String> prepareTypes()
    {

        Map<String[], String> types = new HashMap<String[], String>();
        // NL identifies the Unit; all other listed columns belong to the Employee, which the
        // matcher registers under Pers__Id.
        types.put(new String[]{"NL"}, "Unit");
        types.put(new String[]{"Pers__Id", "Anrede", "Name", "Vorname", "Strasse", "PLZ", "Ort", "Telefon", "Mobil",
                               "Email", "Email_beim_Kunden", "Geb__Dat_", "Eintritt"}, "Employee");
        return types;

    }

    //--------------------------------------------------------------------------
    @Override
    protected void initMappings()
    {

        // Maps source columns to Employee fields for fillDocument; Anrede, NL, Mobil and
        // Email_beim_Kunden have no entry here, and Anrede is handled through the Gender map
        // instead.
        Map<String, String> map = new HashMap<String, String>();
        map.put("Pers__Id", "PersId2");
        map.put("Name", "Name");
        map.put("Vorname", "FirstName");
        map.put("Strasse", "Address");
        map.put("PLZ", "PostalCode");
        map.put("Ort", "City");
        map.put("Telefon", "HomePhone");
        map.put("Email", "Email");
        map.put("Geb__Dat_", "Birthdate");
        map.put("Eintritt", "DateHired");
        mappings.put("Employee", map);

        map = new HashMap<String, String>();
        map.put("Herr", "Male");
        map.put("Frau", "Female");
        mappings.put("Gender", map);

    }

    //--------------------------------------------------------------------------
    @Override
    protected boolean onInvalid(Document document)
    {

        // make duplicate logins unique by appending or incrementing a trailing number
        String login;
        DocumentValidity validity = document.getValidity();
        if(validity != null)
        {
            // A Login validity of 2 or more triggers the rename; lower levels, and documents
            // without a validity, return false.
            byte valid = validity.getValidity("Login");
            if(valid >= 2)
            {
                login = document.stringValue("Login");
                // The regex splits the login into text and trailing digits, and the number is then
                // incremented. For k.amende the result is k.amende| and split drops the empty
                // tail, so counting starts from 0 and gives k.amende1. Likewise k.amende1 gives
                // k.amende2, and a9 gives a10.
                String[] parts = login.replaceFirst("^(.*?)([0-9]*)$", "$1|$2").split("\\|");
                Integer nbr = new Integer(parts.length > 1 ? parts[1] : "0");
                document.setValue("Login", new Value(parts[0] + ++nbr));
                // Returns true only after the login has been rewritten.
                return true;
            }
        }
        return false;
    }

    //--------------------------------------------------------------------------
    @Override
    protected void onSave(Document document)
    {


    }

    //--------------------------------------------------------------------------
    @Override
    protected void onImport()
    {

    }

    //--------------------------------------------------------------------------
}
