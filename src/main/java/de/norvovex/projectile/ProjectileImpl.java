/*
 * Implements the Projectile service by querying the application's documents on each call. It
 * caches nothing itself, apart from the client data created once in the constructor. Most getters
 * go through findFirst, which takes the first document of a type, and through load, which rereads
 * a link with access control off and turns any failure into a logged null. Currency getters follow
 * Config links through load. getAccessIDs and updateAccessGroup create and fill groups through the
 * access manager. getTopProjects walks ParentProject links up, and addSubProjects walks them down.
 * getInstance creates and registers the component on first use.
 */
package de.norvovex.projectile;

import com.infodesire.v20.access.AccessManager;
import com.infodesire.v20.access.AccessUtils;
import com.infodesire.v20.access.Group;
import com.infodesire.v20.access.User;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.MoneyExchange;
import com.infodesire.v20.application.components.ApplicationComponent;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.QueryExpression;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentImpl;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.TimePeriod;
import com.infodesire.v20.util.time.PureDate;

import de.norvovex.config.ProjectileDefault;
import de.norvovex.config.ProjectileSettings;
import de.norvovex.modules.KHK.KHK;
import de.norvovex.money.Currency;
import de.norvovex.multiclient.ProjectileClientData;
import de.norvovex.pmkernel.cache.ComputationCache;
import de.norvovex.project.EmployeeContractCache;
import de.norvovex.project.printing.PrintingSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.Vector;

/**
 * The Projectile component. It reads its data from documents of the application:
 * <ul>
 * <li>settings and defaults: the first document of type Settings (see ProjectileSettings),</li>
 * <li>configuration: the first document of type Config (see ConfigDocument),</li>
 * <li>client settings: the first document of type ClientSettings,</li>
 * <li>customizations: the Customization document whose key Customization is the name,</li>
 * <li>printing settings: the customization "Printing",</li>
 * <li>calendars: Calendar documents keyed by Filiale; holidays: Holyday documents,</li>
 * <li>currencies: Currency documents (Config fields Currency and SecondaryCurrency),</li>
 * <li>taxes: ValueAddedTax documents (Country, ValidFrom).</li>
 * </ul>
 * The current user is the Employee document linked to the application's user.
 */
public class ProjectileImpl implements Projectile, ApplicationComponent {

	/** Or-ed values per package of getQueryPackages. */
	private static final int PACKAGE_SIZE = 100;

	private final Application application;

	/**
	 * Created once per component, so its holiday cache and money manager pool last as long as this
	 * component does.
	 */
	private final ProjectileClientData clientData;

	public ProjectileImpl( Application application ) {
		this.application = application;
		this.clientData = new ProjectileClientData( application );
	}

	/**
	 * The Projectile component of the application. When none is registered yet, one is created
	 * and registered.
	 */
	public static Projectile getInstance( Application application ) {
		// Registering the new instance makes later calls find and return the same one, with the
		// same client data.
		Projectile projectile = application.getComponentOfType( Projectile.class );
		if ( projectile == null ) {
			projectile = new ProjectileImpl( application );
			application.registerComponent( projectile );
		}
		return projectile;
	}

	/**
	 * Consecutive periods from begin: each covers factor units of the calendar field period
	 * (e.g. Calendar.MONTH) and ends the day before the next one begins; the last one ends at end.
	 * Without an end there is one period.
	 */
	public static Vector<TimePeriod> createPeriodIntervals( DateTime begin, DateTime end, int period, int factor ) {
		Vector<TimePeriod> result = new Vector<TimePeriod>();
		if ( begin == null )
			return result;
		DateTime start = new DateTime( begin );
		start.setMidnight( false );
		DateTime last = end == null ? null : new DateTime( end );
		if ( last != null )
			last.setMidnight( false );
		// A factor below 1 is taken as 1, so every period moves start forward and the loop ends.
		int units = factor < 1 ? 1 : factor;
		do {
			DateTime next = new DateTime( start );
			next.add( period, units );
			// With begin 1 Jan, Calendar.MONTH, factor 1 and end 15 Mar, the periods are 1 to 31
			// Jan, 1 to 28 Feb, and 1 to 15 Mar, the last one cut at end.
			DateTime periodEnd = next.addDays( -1 );
			if ( last != null && periodEnd.compare( last ) > 0 )
				periodEnd = new DateTime( last );
			result.add( new TimePeriod( new DateTime( start ), periodEnd ) );
			start = next;
		} while ( last != null && start.compare( last ) <= 0 );
		return result;
	}

	// documents

	private Document findFirst( String type ) {
		CollectionDocument found = application.performQuery( Query.create( false, type ) );
		// Only the first document found is used. Without one the callers get null.
		return found.getDocumentCount() > 0 ? found.getDocument( 0 ) : null;
	}

	private Document load( DocumentLink link ) {
		if ( link == null )
			return null;
		try {
			// A fresh link with access control off is built, so the document loads whatever the
			// current user's rights. Any failure is logged and turned into null, so every caller
			// must handle null.
			DocumentLink unchecked = new DocumentLink( link.getDatastore(), link.getDocumentType(), link.getId() );
			unchecked.setAccessControl( false );
			return application.getDocument( unchecked );
		} catch( Exception ex ) {
			application.log( ex );
			return null;
		}
	}

	@Override
	public ProjectileSettings getSettings() {
		// A new wrapper is built on every call, so changes to the Settings document show up at
		// once. When no such document exists, the wrapper is given null.
		return new ProjectileSettings( findFirst( "Settings" ) );
	}

	@Override
	public ProjectileDefault getDefault() {
		// The defaults are the settings object itself, read from the same Settings document.
		return getSettings();
	}

	@Override
	public Document getUser() {
		User user = application.getUser();
		// Gives null rather than an error when nobody is logged in, when the user has no linked
		// Employee, or when that Employee cannot be loaded.
		if ( user == null || user.getEmployee() == null )
			return null;
		return load( user.getEmployee() );
	}

	@Override
	public Document getCustomization( String name ) {
		Query query = Query.create( false, "Customization" );
		// Customizations are matched by the exact name in their Customization field. With several
		// matches the first wins.
		query.add( Query.exp( "Customization", "=", new Value( name ) ) );
		CollectionDocument found = application.performQuery( query );
		return found.getDocumentCount() > 0 ? found.getDocument( 0 ) : null;
	}

	/**
	 * The configuration; without a Config document an empty one.
	 */
	@Override
	public ConfigDocument getConfig() {
		Document config = findFirst( "Config" );
		if ( config == null ) {
			// Without a Config document, an unsaved empty document of type Config is wrapped.
			// Callers therefore never get null, and every getter reports the field as unset.
			config = new DocumentImpl( application );
			config.setType( "Config" );
		}
		return new ConfigDocument( config );
	}

	@Override
	public ClientSettingsDocument getClientSettings() {
		Document settings = findFirst( "ClientSettings" );
		return settings == null ? null : new ClientSettingsDocument( settings );
	}

	@Override
	public ProjectileClientData getClientData() {
		return clientData;
	}

	@Override
	public PrintingSettings getPrintingSettings() {
		return new PrintingSettings( getCustomization( "Printing" ) );
	}

	/**
	 * Setting InvoicePath, or the directory "invoices" in the working directory.
	 */
	@Override
	public String getInvoicePath() {
		Document settings = getSettings().getDocument();
		// getDocument is null when there is no Settings document, hence the null check before the
		// field is read.
		if ( settings != null && settings.hasValue( "InvoicePath" ) && !settings.getValue( "InvoicePath" ).isNull() )
			return settings.stringValue( "InvoicePath" );
		// The fallback path depends on the process's working directory at the time of the call.
		return new File( "invoices" ).getAbsolutePath();
	}

	// currencies

	@Override
	public Currency getDefaultCurrency() {
		// Reads Config afresh and loads the linked Currency. The result is null when the link is
		// unset or the load fails.
		return getCurrencyByLink( getConfig().getCurrency() );
	}

	/**
	 * Config's SecondaryCurrency; without one the default currency.
	 */
	@Override
	public Currency getSecondaryCurrency() {
		Currency secondary = getCurrencyByLink( getConfig().getSecondaryCurrency() );
		// The result is null only when neither currency can be loaded.
		return secondary != null ? secondary : getDefaultCurrency();
	}

	@Override
	public Currency getCurrencyByLink( DocumentLink link ) {
		Document currency = load( link );
		return currency == null ? null : new Currency( currency );
	}

	/**
	 * Converts with the default currency's code (its PrintConstant).
	 */
	@Override
	public MoneyExchange getMoneyExchange() {
		Currency currency = getDefaultCurrency();
		// When there is no default currency, null is passed to the money manager pool as the code.
		return clientData.getMoneyManagerPool().getMoneyExchange( currency == null ? null : currency.getPrintConstant() );
	}

	@Override
	public ComputationCache getComputationCache() {
		return ComputationCache.getInstance( application );
	}

	// calendar and holidays

	@Override
	public de.norvovex.calendar.Calendar getCalendar( String filiale ) {
		// A null branch has no calendar, so no query is run.
		if ( filiale == null )
			return null;
		Query query = Query.create( false, "Calendar" );
		query.add( Query.exp( "Filiale", "=", new Value( filiale ) ) );
		CollectionDocument found = application.performQuery( query );
		// Only the first Calendar of the branch is used.
		return found.getDocumentCount() > 0 ? new de.norvovex.calendar.Calendar( found.getDocument( 0 ) ) : null;
	}

	/**
	 * A Holyday of the branch covers DateBegin to DateEnd (or DateBegin alone); with HalfDay set
	 * it counts one half.
	 */
	@Override
	public double isHoliday( String filiale, Document employee, PureDate date, EmployeeContractCache contractsCache,
		SortedMap<DateTime, Document> projectsCache ) {
		if ( filiale == null || date == null )
			return 0;
		DateTime day = new DateTime( date.getTime() );
		// The day and each holiday's bounds are treated alike with setMidnight( false ), so that
		// they compare on equal terms.
		day.setMidnight( false );
		double result = 0;
		for ( Document holiday : clientData.getHolidayCache().getHolidays( filiale ) ) {
			DateTime begin = holiday.dateTimeValue( "DateBegin" );
			// Holidays without DateBegin are ignored.
			if ( begin == null || begin.isNull() )
				continue;
			begin = new DateTime( begin );
			begin.setMidnight( false );
			// Without DateEnd a holiday covers only its begin day.
			DateTime end = holiday.hasValue( "DateEnd" ) && !holiday.getValue( "DateEnd" ).isNull()
				? new DateTime( holiday.dateTimeValue( "DateEnd" ) ) : new DateTime( begin );
			end.setMidnight( false );
			if ( day.compare( begin ) >= 0 && day.compare( end ) <= 0 ) {
				boolean halfDay = holiday.hasValue( "HalfDay" ) && !holiday.getValue( "HalfDay" ).isNull()
					&& holiday.booleanValue( "HalfDay" );
				// Overlapping holidays take the larger share. A full and a half holiday on the
				// same day give 1.0; two half holidays give 0.5.
				result = Math.max( result, halfDay ? 0.5 : 1.0 );
			}
		}
		return result;
	}

	/**
	 * The ValueAddedTax of the country with the latest ValidFrom not after the date.
	 */
	@Override
	public DocumentLink getTax( String country, DateTime date, Document document ) {
		Query query = Query.create( false, "ValueAddedTax" );
		query.add( Query.exp( "Country", "=", new Value( country ) ) );
		// The loop returns the first tax whose ValidFrom is not after date, so it relies on this
		// sort putting later ValidFrom values first. With ValidFrom values A before B and a date
		// between them, B is skipped and A is returned.
		query.sort( "ValidFrom", false );
		CollectionDocument found = application.performQuery( query );
		for ( int i = 0; i < found.getDocumentCount(); i++ ) {
			Document tax = found.getDocument( i );
			DateTime validFrom = tax.hasValue( "ValidFrom" ) ? tax.dateTimeValue( "ValidFrom" ) : null;
			// A tax without ValidFrom, or a call without a date, matches at once, as soon as the
			// loop reaches it.
			if ( validFrom == null || validFrom.isNull() || date == null || validFrom.compare( date ) <= 0 )
				return tax.createDocumentLink();
		}
		// Null when the country has no tax that is valid at the date.
		return null;
	}

	// access groups

	/**
	 * Project: groups ProjectManager_&lt;key&gt; and ProjectTeam_&lt;key&gt;. Unit:
	 * &lt;key&gt;_UnitManager and &lt;key&gt;_UnitMember. Employee: the groups of the first unit
	 * in its Units. Other documents: the groups named &lt;type&gt;Manager_&lt;key&gt; and
	 * &lt;type&gt;Team_&lt;key&gt;. Missing groups are created.
	 */
	@Override
	public Integer[] getAccessIDs( Document document ) {
		String type = document.getType();
		// The key is read from the field named like the type itself, for example the field Unit of
		// a Unit document.
		String key = document.stringValue( type );
		String relatives;
		String friends;
		if ( "Project".equals( type ) ) {
			relatives = "ProjectManager_" + key;
			friends = "ProjectTeam_" + key;
		}
		else if ( "Unit".equals( type ) ) {
			relatives = key + "_UnitManager";
			friends = key + "_UnitMember";
		}
		else if ( "Employee".equals( type ) && document.hasValue( "Units" ) && document.collectionValue( "Units" ).size() > 0 ) {
			// Only the first unit counts, and if it cannot be loaded both ids are null. The
			// recursion ends because a Unit takes the Unit branch.
			Document unit = load( document.collectionValue( "Units" ).get( 0 ).documentLinkValue() );
			if ( unit == null )
				return new Integer[] { null, null };
			return getAccessIDs( unit );
		}
		else {
			relatives = type + "Manager_" + key;
			friends = type + "Team_" + key;
		}
		AccessManager accessManager = application.getAccessManager();
		String clientId = application.getClientId();
		// Index 0 holds the relatives (manager) group and index 1 the friends (team) group.
		// Callers depend on this order.
		return new Integer[] {
			AccessUtils.assureGroup( accessManager, clientId, relatives ).getId(),
			AccessUtils.assureGroup( accessManager, clientId, friends ).getId() };
	}

	/**
	 * A member name is a user name or the key of the user's Employee document.
	 */
	@Override
	public void updateAccessGroup( String groupName, ValueList memberNames, ValueList includeGroups ) {
		AccessManager accessManager = application.getAccessManager();
		String clientId = application.getClientId();
		Group group = AccessUtils.assureGroup( accessManager, clientId, groupName );
		// The member list is rebuilt on every call, so users who are neither named here nor in an
		// included group drop out of the group.
		group.getUsers().clear();
		for ( Value name : memberNames ) {
			if ( name == null || name.isNull() )
				continue;
			// Every user of the client is scanned for each name, so the cost grows with names
			// times users. One name can match several users.
			for ( User user : accessManager.getUsers( clientId ).values() ) {
				boolean byName = name.stringValue().equals( user.getName() );
				// A name also matches when it equals the id of the user's Employee link.
				boolean byEmployee = user.getEmployee() != null && name.stringValue().equals( user.getEmployee().getId() );
				if ( byName || byEmployee )
					group.getUsers().add( user.getId() );
			}
		}
		for ( Value included : includeGroups ) {
			if ( included == null || included.isNull() )
				continue;
			Group includedGroup = accessManager.getGroupByName( clientId, included.stringValue() );
			// Included groups add the users they hold at this moment; later changes to those
			// groups are not followed. Unknown group names are skipped.
			if ( includedGroup != null )
				group.getUsers().addAll( includedGroup.getUsers() );
		}
	}

	@Override
	public void removeGroup( String groupName ) {
		AccessManager accessManager = application.getAccessManager();
		String clientId = application.getClientId();
		Group group = accessManager.getGroupByName( clientId, groupName );
		// The group is removed by its id from the client's group map.
		if ( group != null )
			accessManager.getGroups( clientId ).remove( group.getId() );
	}

	// projects

	@Override
	public CollectionDocument getTopProjects( CollectionDocument projects ) {
		Map<DocumentLink, Document> tops = new LinkedHashMap<DocumentLink, Document>();
		for ( int i = 0; i < projects.getDocumentCount(); i++ ) {
			Document top = projects.getDocument( i );
			int depth = 0;
			// A parent that cannot be loaded ends the walk; the depth guards against cycles.
			while ( depth++ < 100 && top.hasValue( "ParentProject" ) && !top.getValue( "ParentProject" ).isNull() ) {
				Document parent = load( top.documentLinkValue( "ParentProject" ) );
				if ( parent == null )
					break;
				top = parent;
			}
			// Tops are keyed by link and kept in insertion order. Several projects under the same
			// top give it once, at the place where it was first reached.
			tops.put( top.createDocumentLink(), top );
		}
		CollectionDocument result = new CollectionDocument( application );
		for ( Document top : tops.values() )
			result.addDocument( top );
		return result;
	}

	@Override
	public CollectionDocument addSubProjects( CollectionDocument projects ) {
		Map<DocumentLink, Document> all = new LinkedHashMap<DocumentLink, Document>();
		List<Document> open = new ArrayList<Document>();
		for ( int i = 0; i < projects.getDocumentCount(); i++ )
			open.add( projects.getDocument( i ) );
		while ( !open.isEmpty() ) {
			// Breadth-first: projects are taken from the front and their children added at the
			// back, so parents come before their children in the result.
			Document project = open.remove( 0 );
			DocumentLink link = project.createDocumentLink();
			// Links already seen are skipped. This removes duplicates and also stops cycles in
			// ParentProject links.
			if ( all.containsKey( link ) )
				continue;
			all.put( link, project );
			Query query = Query.create( false, "Project" );
			query.add( Query.exp( "ParentProject", "=", new Value( link ) ) );
			// One query is run per project visited, so a large tree costs one query per node.
			CollectionDocument children = application.performQuery( query );
			for ( int i = 0; i < children.getDocumentCount(); i++ )
				open.add( children.getDocument( i ) );
		}
		CollectionDocument result = new CollectionDocument( application );
		for ( Document project : all.values() )
			result.addDocument( project );
		return result;
	}

	@Override
	public List<QueryExpression> getQueryPackages( String field, String operator, Vector<DocumentLink> values ) {
		List<QueryExpression> packages = new ArrayList<QueryExpression>();
		List<QueryExpression> current = new ArrayList<QueryExpression>();
		for ( DocumentLink value : values ) {
			// With 250 links and a package size of 100, this gives three packages of 100, 100 and
			// 50 conditions.
			current.add( Query.exp( field, operator, new Value( value ) ) );
			if ( current.size() == PACKAGE_SIZE ) {
				packages.add( Query.or( current ) );
				current = new ArrayList<QueryExpression>();
			}
		}
		// The last, partial package is kept. No values at all give an empty list.
		if ( !current.isEmpty() )
			packages.add( Query.or( current ) );
		return packages;
	}

	/**
	 * Runs the query once per package (its conditions and the package), and joins the results.
	 * Without packages the result is empty.
	 */
	@Override
	public CollectionDocument bulkLoad( Query query, List<QueryExpression> packages ) {
		CollectionDocument result = new CollectionDocument( application );
		for ( QueryExpression expression : packages ) {
			// Each package is added to a new Query built from query, so one query runs per package
			// with the caller's conditions plus that package.
			Query part = new Query( query );
			part.add( expression );
			result.add( application.performQuery( part ), false );
		}
		return result;
	}

	/**
	 * Customization "Projectile", flag OccupationChartInTimeTracker.
	 */
	@Override
	public boolean occupationChartInTimeTracker() {
		Document customization = getCustomization( "Projectile" );
		return customization != null && customization.hasValue( "OccupationChartInTimeTracker" )
			&& !customization.getValue( "OccupationChartInTimeTracker" ).isNull()
			&& customization.booleanValue( "OccupationChartInTimeTracker" );
	}

	@Override
	public KHK getKHK() {
		// A new KHK export, built on this component, is returned on every call.
		return new KHK( this );
	}

	/**
	 * A new Note linked to the document (field Document) with the caption as Subject. The command
	 * is kept in the note's property AfterSaveCommand; once the note is inserted, its listener
	 * sends it to the document's view.
	 */
	@Override
	public void showNewNoteView( Document document, String command, String caption ) {
		try {
			// Any failure while creating or showing the note is logged and otherwise ignored, so
			// the caller is not told of it.
			Document note = application.createDocument( "Note" );
			note.setValue( "Document", new DocumentLink( document ) );
			// The caption is set only when the new note reports a Subject field through hasValue.
			if ( note.hasValue( "Subject" ) )
				note.setValue( "Subject", caption );
			note.setProperty( "AfterSaveCommand", new Value( command ) );
			application.showDocument( note );
		} catch( Exception ex ) {
			application.log( ex );
		}
	}
}
