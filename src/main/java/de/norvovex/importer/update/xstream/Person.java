/*
 * Is the XStream binding of one contact-person record; PeNo is the only element converted to a
 * number.
 */
package de.norvovex.importer.update.xstream;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * One &lt;Person&gt; (contact person of a company) of an update export. PeNo is the person's
 * number; every other element holds text.
 */
@XStreamAlias("Person")
public class Person {

	/**
	 * Text here, while Address.coNo is an Integer. It has no alias, so the element must be spelled
	 * CoNo exactly.
	 */
	public String CoNo;

	@XStreamAlias("PeNo")
	public Integer peNo;

	@XStreamAlias("Sex")
	public String sex;

	public String LastName;

	public String FirstName;

	public String JobTitle;

	public String Tel1;

	public String Fax;

	public String Email1;

	public String TelMobile;

	public String ExclActivity;

	public String DelCd;

	public String ExclReason;

	public String Homeoffice;

	public String Titelvorne;

	public String Titelhinten;

	public String TitelAnrede;

	public String Hauspostcode;

	public String AbteilungDetails;

	public String Sprache1;

	public String Sprache2;

	public String KUID;

	public String PostfachPerson;

	public String AddAddress;

}
