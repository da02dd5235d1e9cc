/*
 * Is the XStream binding of one address record; XStream converts the SeqNo and CoNo elements to
 * Integer.
 */
package de.norvovex.importer.update.xstream;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * One &lt;Address&gt; (additional address of a company) of an update export. SeqNo and CoNo are
 * numbers; every other element holds text.
 */
@XStreamAlias("Address")
public class Address {

	@XStreamAlias("SeqNo")
	public Integer seqNo;

	@XStreamAlias("CoNo")
	public Integer coNo;

	/**
	 * Without an alias, XStream maps this field to an element spelled exactly AddressType.
	 */
	public String AddressType;

	@XStreamAlias("Country")
	public String country;

	@XStreamAlias("ZipCode")
	public String zipCode;

	@XStreamAlias("City")
	public String city;

	@XStreamAlias("Strasse")
	public String strasse;

	@XStreamAlias("Gebaeude")
	public String gebaeude;

	@XStreamAlias("Bezirk")
	public String bezirk;

}
