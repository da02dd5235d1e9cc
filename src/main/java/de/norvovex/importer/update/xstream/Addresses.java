/*
 * Lets XStream read an Addresses document: each Address child becomes one list entry, with no
 * wrapping list element.
 */
package de.norvovex.importer.update.xstream;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.List;

/**
 * Root element &lt;Addresses&gt; of an update export: a list of &lt;Address&gt; elements.
 */
@XStreamAlias("Addresses")
public class Addresses {

	@XStreamImplicit(itemFieldName = "Address")
	public List<Address> addresses;

}
