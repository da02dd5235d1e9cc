/*
 * Lets XStream read a Companies document: each Company child becomes one list entry, with no
 * wrapping list element.
 */
package de.norvovex.importer.update.xstream;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.List;

/**
 * Root element &lt;Companies&gt; of an update export: a list of &lt;Company&gt; elements.
 */
@XStreamAlias("Companies")
public class Companies {

	@XStreamImplicit(itemFieldName = "Company")
	public List<Company> companies;

}
