/*
 * Lets XStream read a Persons document: each Person child becomes one list entry, with no wrapping
 * list element.
 */
package de.norvovex.importer.update.xstream;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.List;

/**
 * Root element &lt;Persons&gt; of an update export: a list of &lt;Person&gt; elements.
 */
@XStreamAlias("Persons")
public class Persons {

	@XStreamImplicit(itemFieldName = "Person")
	public List<Person> persons;

}
