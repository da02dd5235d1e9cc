/*
 * Parses an XML stream with XStream into a table of rows, one ordered column map per record. The
 * root element decides the record type: Companies, Persons and Addresses each produce their own
 * column set, and any other root yields an empty table. Each xstream model field is copied to the
 * column name the import expects. XML elements that match no field are skipped rather than failing
 * the parse.
 */
package de.norvovex.importer.update;

import com.infodesire.v20.document.Value;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.StaxDriver;
import com.thoughtworks.xstream.mapper.CannotResolveClassException;
import com.thoughtworks.xstream.mapper.MapperWrapper;

import de.norvovex.importer.ImportException;
import de.norvovex.importer.reader.StreamReader;
import de.norvovex.importer.update.xstream.Address;
import de.norvovex.importer.update.xstream.Addresses;
import de.norvovex.importer.update.xstream.Companies;
import de.norvovex.importer.update.xstream.Company;
import de.norvovex.importer.update.xstream.Person;
import de.norvovex.importer.update.xstream.Persons;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UpdateReader extends StreamReader {

	@Override
	public List<Map<String, Value>> readStream(InputStream stream) throws ImportException {

		List<Map<String, Value>> table = new ArrayList<Map<String, Value>>();

		// The wrapped mapper makes XStream skip XML elements that match no field. For such an
		// element definedIn is Object, and the member is kept only if its name resolves to a
		// class.
		XStream xstream = new XStream(new StaxDriver()) {
			protected MapperWrapper wrapMapper(MapperWrapper next) {
				return new MapperWrapper(next) {

					public boolean shouldSerializeMember(
							@SuppressWarnings("rawtypes") Class definedIn, String fieldName) {
						try {
							return definedIn != Object.class
									|| realClass(fieldName) != null;
						} catch (CannotResolveClassException cnrce) {
							return false;
						}
					}

				};
			}
		};
		// Together with the default security setup, the wildcard permits the model classes in the
		// package of Companies to be created from the XML; the ** pattern also covers nested
		// packages.
		XStream.setupDefaultSecurity(xstream);
		xstream.allowTypesByWildcard(new String[] { Companies.class.getPackage().getName() + ".**" });
		xstream.autodetectAnnotations(true);

		// Registering the annotations up front makes the root element aliases known before
		// parsing, since fromXML needs them to choose the root class.
		xstream.processAnnotations(Companies.class);
		xstream.processAnnotations(Company.class);
		xstream.processAnnotations(Persons.class);
		xstream.processAnnotations(Person.class);
		xstream.processAnnotations(Addresses.class);
		xstream.processAnnotations(Address.class);

		// The whole stream is parsed into one object graph before any row is built.
		Object o = xstream.fromXML(stream);

		if (o != null) {

			if (o instanceof Companies) {
				
				// A null companies list gives an empty table.
				if (((Companies)o).companies != null) {
					for (Company company : ((Companies)o).companies) {
						// LinkedHashMap keeps the columns in the order they are put.
						Map<String, Value> row = new LinkedHashMap<String, Value>();
						row.put("CoNo",			new Value(company.coNo));
						row.put("Customer1",	new Value(company.company));
						row.put("Country",		new Value(company.country));
						row.put("PostalCode",	new Value(company.zipCode));
						row.put("City",			new Value(company.city));
						row.put("POBox",		new Value(company.pOBox));
						row.put("PhoneNumber",	new Value(company.tel));
						row.put("WWW",			new Value(company.internet));
						row.put("Note",			new Value(company.text));
						row.put("Address",		new Value(company.strasse));
						row.put("Building",		new Value(company.gebaeude));
						row.put("District",		new Value(company.bezirk));
						row.put("Debtor",		new Value(company.sAPDebitorenNr));
						row.put("SAPFirma",		new Value(company.SAPFirma));
						row.put("SAPName2",		new Value(company.SAPName2));
						row.put("SAPAdresse",	new Value(company.SAPAdresse));
						row.put("SAPAdresse2",	new Value(company.SAPAdresse2));
						row.put("SAPZusatz",	new Value(company.SAPZusatz));
						row.put("Blocked",		new Value(company.ExclSelection));
						row.put("Deleted",		new Value(company.DelCd));
						row.put("ValueAddedTaxId",	new Value(company.VATTaxIdNo));
						row.put("SupplierId",	new Value(company.ECSLieferantenNr));
						row.put("KAM",			new Value(company.KAM));
						
						table.add(row);
					}
				}
			} else if (o instanceof Persons) {
				if (((Persons)o).persons != null) {
					for (Person person : ((Persons)o).persons) {
						Map<String, Value> row = new LinkedHashMap<String, Value>();
						row.put("CoNo",					new Value(person.CoNo));
						// KPSerNo gets an int from intValue(), so peNo has to be present on every
						// person.
						row.put("KPSerNo",				new Value(person.peNo.intValue()));
						row.put("Gender",				new Value(person.sex));
						row.put("ContactName",			new Value(person.LastName));
						row.put("ContactFirstName",		new Value(person.FirstName));
						row.put("Function",				new Value(person.JobTitle));
						row.put("PhoneNumber",			new Value(person.Tel1));
						row.put("FaxNumber",			new Value(person.Fax));
						row.put("Email",				new Value(person.Email1));
						row.put("Handy",				new Value(person.TelMobile));
						row.put("Blocked",				new Value(person.ExclActivity));
						row.put("Deleted",				new Value(person.DelCd));
						row.put("ReasonForBlocking",	new Value(person.ExclReason));
						row.put("PhonePrivate",			new Value(person.Homeoffice));
						row.put("BeforeTitle",			new Value(person.Titelvorne));
						row.put("AfterTitle",			new Value(person.Titelhinten));
						row.put("Title",				new Value(person.TitelAnrede));
						row.put("IntMailCode",			new Value(person.Hauspostcode));
						row.put("Department",			new Value(person.AbteilungDetails));
						row.put("Language",				new Value(person.Sprache1));
						row.put("OtherLanguage",		new Value(person.Sprache2));
						row.put("KUID",					new Value(person.KUID));
						row.put("POBox",				new Value(person.PostfachPerson));
						row.put("AddAddress",			new Value(person.AddAddress));
						
						table.add(row);
					}
				}
			} else if (o instanceof Addresses) {
				if (((Addresses)o).addresses != null) {
					for (Address address : ((Addresses)o).addresses) {
						Map<String, Value> row = new LinkedHashMap<String, Value>();
						// seqNo and coNo are turned into ints, so both must be present on each
						// address. CoNo is an int here, while company rows store coNo unconverted.
						row.put("ZASerNo",				new Value(address.seqNo.intValue()));
						row.put("CoNo",					new Value(address.coNo.intValue()));
						row.put("AddressType",			new Value(address.AddressType));
						row.put("Country",				new Value(address.country));
						row.put("PostalCode",			new Value(address.zipCode));
						row.put("City",					new Value(address.city));
						row.put("Street",				new Value(address.strasse));
						row.put("Building",				new Value(address.gebaeude));
						row.put("District",				new Value(address.bezirk));
						
						table.add(row);
					}
				}
			}
		}
		// Returns an empty list, never null, when the stream held no matching root or no records.
		return table;

	}

}
