/*
 * Is the XStream binding of one company record. XStream fills every field as plain text and does
 * no number conversion.
 */
package de.norvovex.importer.update.xstream;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * One &lt;Company&gt; of an update export. Every element holds text; the element names are the
 * field names with a capital first letter.
 */
@XStreamAlias("Company")
public class Company {

	/**
	 * CoNo is text here, while Address.coNo is an Integer, so matching the two needs a conversion.
	 */
	@XStreamAlias("CoNo")
	public String coNo;

	@XStreamAlias("Company")
	public String company;

	@XStreamAlias("Country")
	public String country;

	@XStreamAlias("ZipCode")
	public String zipCode;

	@XStreamAlias("City")
	public String city;

	@XStreamAlias("POBox")
	public String pOBox;

	@XStreamAlias("Tel")
	public String tel;

	@XStreamAlias("Internet")
	public String internet;

	@XStreamAlias("Text")
	public String text;

	@XStreamAlias("Strasse")
	public String strasse;

	@XStreamAlias("Gebaeude")
	public String gebaeude;

	@XStreamAlias("Bezirk")
	public String bezirk;

	@XStreamAlias("SAPDebitorenNr")
	public String sAPDebitorenNr;

	/**
	 * From here on the fields carry no alias. XStream matches each to an element spelled exactly
	 * like the field, such as SAPFirma.
	 */
	public String SAPFirma;

	public String SAPName2;

	public String SAPAdresse;

	public String SAPAdresse2;

	public String SAPZusatz;

	public String ExclSelection;

	public String DelCd;

	public String VATTaxIdNo;

	public String ECSLieferantenNr;

	public String KAM;

}
