/*
 * Declares the application-wide service that other code reaches through the application's
 * component registry. It bundles lookups of settings, configuration, the current user's Employee,
 * currencies, calendars, holidays, taxes, access groups and project trees. The implementation in
 * ProjectileImpl answers these from the application's documents, so most calls run a query.
 * getQueryPackages and bulkLoad work as a pair: the first splits many link values into or-ed
 * conditions, and the second runs one query per condition and joins the results.
 */
package de.norvovex.projectile;

import com.infodesire.v20.application.MoneyExchange;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.QueryExpression;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.time.PureDate;

import de.norvovex.config.ProjectileDefault;
import de.norvovex.config.ProjectileSettings;
import de.norvovex.modules.KHK.KHK;
import de.norvovex.money.Currency;
import de.norvovex.multiclient.ProjectileClientData;
import de.norvovex.pmkernel.cache.ComputationCache;
import de.norvovex.project.EmployeeContractCache;
import de.norvovex.project.printing.PrintingSettings;

import java.util.List;
import java.util.SortedMap;
import java.util.Vector;

/**
 * The application component of the project: settings, configuration, current user, currencies,
 * calendars, holidays and access groups. Found with application.getComponentOfType(
 * Projectile.class).
 */
public interface Projectile {

	/**
	 * The settings of the application.
	 */
	ProjectileSettings getSettings();

	/**
	 * The installation-wide defaults (the same settings).
	 */
	ProjectileDefault getDefault();

	/**
	 * The Employee document of the current user, or null.
	 */
	Document getUser();

	/**
	 * The customization of the given name (e.g. "Projectile", "Datev"), or null when there is
	 * none.
	 */
	Document getCustomization( String name );

	/**
	 * The system configuration. See ConfigDocument for how unset fields are read.
	 */
	ConfigDocument getConfig();

	/**
	 * The client settings, or null.
	 */
	ClientSettingsDocument getClientSettings();

	/**
	 * Client data that the implementation creates once per component; it holds the holiday cache
	 * and the money manager pool.
	 */
	ProjectileClientData getClientData();

	/**
	 * Printing settings, read from the customization named Printing.
	 */
	PrintingSettings getPrintingSettings();

	/**
	 * Directory the invoices are written to.
	 */
	String getInvoicePath();

	/**
	 * The currency linked by Config's Currency field, or null when that field is unset or the
	 * currency cannot be loaded.
	 */
	Currency getDefaultCurrency();

	/**
	 * Config's SecondaryCurrency, falling back to the default currency when none is set.
	 */
	Currency getSecondaryCurrency();

	/**
	 * The currency the link points to, or null.
	 */
	Currency getCurrencyByLink( DocumentLink link );

	/**
	 * The converter for amounts, chosen by the default currency's code.
	 */
	MoneyExchange getMoneyExchange();

	/**
	 * A new cache for one computation.
	 */
	ComputationCache getComputationCache();

	/**
	 * The calendar of the branch, or null.
	 */
	de.norvovex.calendar.Calendar getCalendar( String filiale );

	/**
	 * The share of the date that is a holiday in the branch: 1 for a holiday, 0.5 for a half
	 * holiday, 0 for none.
	 */
	double isHoliday( String filiale, Document employee, PureDate date, EmployeeContractCache contractsCache,
		SortedMap<DateTime, Document> projectsCache );

	/**
	 * The value added tax for the country valid at the date, or null.
	 */
	DocumentLink getTax( String country, DateTime date, Document document );

	/**
	 * The ids of the two access groups of the document: relatives (managers) and friends
	 * (members).
	 */
	Integer[] getAccessIDs( Document document );

	/**
	 * Makes the group hold the users of the given names and the users of the included groups.
	 */
	void updateAccessGroup( String groupName, ValueList memberNames, ValueList includeGroups );

	/**
	 * Deletes the access group of that name. Nothing happens when there is no such group.
	 */
	void removeGroup( String groupName );

	/**
	 * The top projects of the given projects, each once.
	 */
	CollectionDocument getTopProjects( CollectionDocument projects );

	/**
	 * The given projects and all projects below them, each once.
	 */
	CollectionDocument addSubProjects( CollectionDocument projects );

	/**
	 * The values split into packages of or-ed field conditions, for bulkLoad.
	 */
	List<QueryExpression> getQueryPackages( String field, String operator, Vector<DocumentLink> values );

	/**
	 * The documents the query finds together with any one of the packages.
	 */
	CollectionDocument bulkLoad( Query query, List<QueryExpression> packages );

	/**
	 * Whether the time tracker shows the occupation chart. This is read from the Projectile
	 * customization and is false when unset.
	 */
	boolean occupationChartInTimeTracker();

	/**
	 * The export to the KHK bookkeeping.
	 */
	KHK getKHK();

	/**
	 * Shows a new note on the document, with the caption as subject; saving it sends the command.
	 */
	void showNewNoteView( Document document, String command, String caption );
}
