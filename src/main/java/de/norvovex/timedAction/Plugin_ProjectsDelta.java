/*
 * Checks a set of projects and their sub projects against limits for tracked time, internal cost
 * and external cost, all read from the action's AdditionalInformation document. The given project
 * links are loaded and expanded into a project set, and all jobs of that set are bulk-loaded with
 * one query. Each limit whose field is filled is summed over those jobs or projects within the
 * optional period. A mail goes to every recipient when any checked sum exceeds its limit or when
 * any load or pricing step recorded a failure. getSources returns null and the User overload is
 * empty, so all work happens in the MailRecipient overload.
 */
package de.norvovex.timedAction;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.access.User;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.MoneyExchange;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.CollectionDocumentImpl;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.mail.mail2.MailRecipient;
import com.infodesire.v20.timedaction.CollectedMails;
import com.infodesire.v20.timedaction.PlannedAction;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.DateUtils;
import com.infodesire.v20.util.Duration;
import com.infodesire.v20.util.StringList;
import com.infodesire.v20.util.StringUtils;
import com.infodesire.v20.util.TimePeriod;
import com.infodesire.v20.util.TimedActionPlugins;

import de.norvovex.pmkernel.cache.ComputationCache;
import de.norvovex.project.Job;
import de.norvovex.project.Project;
import de.norvovex.project.Status;
import de.norvovex.project.pricing.ExternalJobPricing;
import de.norvovex.projectile.Projectile;
import de.norvovex.timedAction.base.AbstractPlugin;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Checks a set of projects against given limits for tracked Time, internal Cost
 * and external Cost and mails the recipients if a limit is exceeded or a
 * project could not be loaded.
 * <p>
 * <b>AdditionalInformation</b>
 * <ul>
 * <li><b>Collection01</b> of <b>DocumentLink</b><br>
 * The Projects to be checked, together with their sub projects</li>
 * <li><b>Number02</b> of <b>double</b> in hours<br>
 * Total allowed time over all given Projects for the given Date-Period</li>
 * <li><b>Number03</b> of <b>double</b><br>
 * Total allowed internal Cost</li>
 * <li><b>Number04</b> of <b>double</b><br>
 * Total allowed external Cost for Jobs with the External-Flag set, or without
 * a flag in a Project with the External-Flag set</li>
 * <li><b>DateTime01</b> of <b>DateTime</b><br>
 * Start of the time period in which time has to be accounted for</li>
 * <li><b>DateTime02</b> of <b>DateTime</b><br>
 * End of the time period in which time has to be accounted for</li>
 * <li><b>Text01</b> of <b>String</b><br>
 * Optional name of a time period; if filled, it replaces DateTime01 and
 * DateTime02</li>
 * </ul>
 * 
 */
public class Plugin_ProjectsDelta extends AbstractPlugin {

	public Plugin_ProjectsDelta( TimedActionPlugins timedActions ) {
		super( timedActions, "Projects Delta", RECIPIENTS_AS_DEFINED );
	}

	/**
	 * Do Action
	 */
	public void performAction( Application application, PlannedAction action,
			Document source, MailRecipient[] recipients, CollectedMails mails ) {

		// Every parameter lives in the AdditionalInformation document, which is loaded with access
		// control turned off; any load exception just leaves it null.
		DocumentLink addInfoLink = action.getAdditionalInformation();
		Document addInfo = null;
		if ( addInfoLink != null ) {
			addInfoLink.setAccessControl( false );
			try {
				addInfo = application.getDocument( addInfoLink );
			} catch ( Exception ex ) {}
		}
		// Without AdditionalInformation the action only logs and returns, so no mail is sent.
		if ( addInfo == null ) {
			application.log( "Plugin_ProjectsDelta '" + action.getName()
					+ "' needs AdditionalInformation to work" );
			return;
		}
		ValueList projects = addInfo.collectionValue( "Collection01" );
		double maxTime = addInfo.doubleValue( "Number02" );
		double maxInternal = addInfo.doubleValue( "Number03" );
		double maxExternal = addInfo.doubleValue( "Number04" );
		// A limit is checked only when its field is filled, not when it is non-zero, so a filled
		// limit of 0 makes any positive amount exceed it.
		boolean checkTime = ! addInfo.getValue( "Number02" ).isNull();
		boolean checkInternal = ! addInfo.getValue( "Number03" ).isNull();
		boolean checkExternal = ! addInfo.getValue( "Number04" ).isNull();
		DateTime start = addInfo.dateTimeValue( "DateTime01" );
		DateTime end = addInfo.dateTimeValue( "DateTime02" );
		String periodName = addInfo.stringValue( "Text01" );
		// A filled Text01 replaces both DateTime01 and DateTime02 with the start and end of the
		// named period.
		if ( periodName != null ) {
			TimePeriod period = DateUtils.createPeriod( periodName );
			start = period.getStart();
			end = period.getEnd();
		}

		// collect the given Projects with all their sub projects
		Projectile projectile = (Projectile) application
				.getComponentOfType( Projectile.class );
		CollectionDocument allProjects = new CollectionDocumentImpl(
				application, "", false );
		// Failures are joined with "<br>"; any entry here later forces a mail on its own and is
		// listed at its top.
		StringList failedProjects = new StringList( "<br>" );
		for ( int i = 0; i < projects.size(); i++ ) {
			DocumentLink projectLink = projects.get( i ).documentLinkValue();
			// Links that are not of type Project are skipped without a failure entry.
			if ( ! projectLink.getType().equals( "Project" ) ) {
				continue;
			}
			projectLink.setAccessControl( false );
			try {
				// A DatastoreException is logged and listed as a failure, while an AccessException
				// is dropped without an entry.
				allProjects.addDocument( application.getDocument( projectLink ) );
			} catch ( DatastoreException ex ) {
				failedProjects.add( application.getCaption( "TimedActions",
						"Failed to Load:" )
						+ " "
						+ application.getCaption( projectLink, false ) );
				application.log( ex );
			} catch ( AccessException ex ) {}
		}
		// From here on every sum runs over the collection addSubProjects returns for the top
		// projects of the loaded set, not over the links as entered.
		allProjects = projectile.addSubProjects( projectile
				.getTopProjects( allProjects ) );

		// The links feed the job query below, and the captions list each checked project in the
		// mail.
		Vector<DocumentLink> projectLinks = new Vector<>();
		StringList checkedProjects = new StringList( "<br>" );
		for ( int i = 0; i < allProjects.getDocumentCount(); i++ ) {
			projectLinks.addElement( allProjects.getDocumentLink( i ) );
			checkedProjects
					.add( application.getCaption( "TimedActions",
							"Checked Project:" )
							+ " "
							+ application.getCaption(
									allProjects.getDocumentLink( i ), false ) );
		}

		// do the Job-Query
		Query jobQuery = new Query();
		jobQuery.setAccessControl( false );
		jobQuery.setDocumentType( "Job" );
		jobQuery.setSpecialProperty( "SQL_LoadAll", new Value( true ) );
		// Jobs of all projects are fetched with one bulk load, matched on Project against the
		// whole link list and with access control off.
		CollectionDocument allJobs = projectile.bulkLoad( jobQuery,
				projectile.getQueryPackages( "Project", "=", projectLinks ) );

		// calculate given periods only
		double trackedTime = 0.0;
		if ( checkTime ) {
			// With neither date set, the job's ActualTime is summed. With at least one date set,
			// each project's time for the period comes from Project.getTime, so a single given
			// bound still takes the second path.
			if ( start == null && end == null ) {
				for ( int i = 0; i < allJobs.getDocumentCount(); i++ ) {
					Document job = allJobs.getDocument( i );
					trackedTime += job.doubleValue( "ActualTime" );
				}
			} else {
				for ( int i = 0; i < allProjects.getDocumentCount(); i++ ) {
					Project project = new Project( allProjects.getDocument( i ) );
					Status status = project.getTime( false, false,
							new Hashtable(), false, start, end );
					trackedTime += status.getTime().doubleValue();
				}
			}
		}

		// One computation cache is shared by the internal and the external cost loops.
		ComputationCache recalculateCache = projectile
				.getComputationCache();

		double totalAmountInternal = 0.0;
		if ( checkInternal ) {
			for ( int i = 0; i < allJobs.getDocumentCount(); i++ ) {
				Document job = allJobs.getDocument( i );
				try {
					// Internal cost is the work cost of each job within start and end; a
					// DatastoreException lists the job by display name and the loop continues.
					totalAmountInternal += new Job( job ).getWorkCostDouble( true,
							true,
							start, end, recalculateCache, false );
				} catch ( DatastoreException ex ) {
					failedProjects.add( application.getCaption( "TimedActions",
							"Failed get PricingInformation:" )
							+ " "
							+ job.getDisplayName( true ) );
				}
			}
		}

		double totalAmountExternal = 0.0;
		if ( checkExternal ) {
			for ( int i = 0; i < allJobs.getDocumentCount(); i++ ) {
				Document jobDocument = allJobs.getDocument( i );
				// A job's own External value decides when present. Only without it is the job's
				// project loaded and its External flag used.
				if ( jobDocument.hasValue( "External" ) ) {
					// Job's External-Flag overrules Project's External-Flag
					if ( ! jobDocument.booleanValue( "External" ) ) {
						continue;
					}
				} else {
					DocumentLink projectLink = jobDocument
							.documentLinkValue( "Project" );
					projectLink.setAccessControl( false );
					try {
						Document project = application.getDocument( projectLink );
						if ( ! project.booleanValue( "External" ) ) {
							continue;
						}
					} catch ( Exception ex ) {
						// If the project cannot be loaded, the failure is listed and the job is
						// still priced below, because no continue is reached.
						failedProjects.add( application.getCaption(
								"TimedActions", "Failed to Load:" )
								+ " "
								+ application.getCaption( projectLink, false ) );
					}
				}
				try {
					// External cost is priced per job in ASSESSABLE_TIME mode for the same period
					// and cache.
					totalAmountExternal += ExternalJobPricing.getExternalCost(
							jobDocument, projectile.getSettings(), start, end,
							recalculateCache, false,
							ExternalJobPricing.PricingMode.ASSESSABLE_TIME );
				} catch ( DatastoreException ex ) {
					failedProjects.add( application.getCaption( "TimedActions",
							"Failed get PricingInformation:" )
							+ " "
							+ jobDocument );
				}
			}
		}

		// Any single condition sends the mail. For example, with Number02 = 40 and 42.5 tracked
		// hours, the mail goes out even if both costs stay below their limits.
		if ( ( checkTime && trackedTime > maxTime )
				|| ( checkInternal && totalAmountInternal > maxInternal )
				|| ( checkExternal && totalAmountExternal > maxExternal )
				|| failedProjects.toString().length() > 0 ) {

			// prepare email
			MoneyExchange moneyExchange = projectile.getMoneyExchange();
			String info = "";
			if ( action.getMailMessage() != null ) {
				// The body is HTML, so line breaks in the action's own message are turned into
				// "<br>" before the sections are appended.
				info += StringUtils.change( "\n", "<br>",
						action.getMailMessage() );
			}
			if ( failedProjects.toString().length() > 0 ) {
				info += application.getCaption( "TimedActions",
						"Could not load all stated Projects:" )
						+ "<br>" + failedProjects + "<br><br>";
			}
			if ( checkedProjects.toString().length() > 0 ) {
				info += checkedProjects + "<br><br>";
			}
			// Each section appears only for a checked limit and shows the limit above the current
			// value.
			if ( checkTime ) {
				info += application.getCaption( "TimedActions",
						"Total allowed Time:" )
						+ " "
						+ new Duration( 24.0, maxTime ).hoursString()
						+ " h<br>";
				info += application.getCaption( "TimedActions",
						"Currently tracked Time:" )
						+ " "
						+ new Duration( 24.0, trackedTime ).hoursString()
						+ " h<br><br>";
			}
			if ( checkInternal ) {
				// Amounts are formatted in the default currency, and the currency is appended
				// after the number.
				info += application.getCaption( "TimedActions",
						"Total allowed internal Cost:" )
						+ " "
						+ moneyExchange.format( maxInternal,
								moneyExchange.getDefaultCurrency() )
						+ " "
						+ moneyExchange.getDefaultCurrency()
						+ "<br>";
				info += application.getCaption( "TimedActions",
						"Current internal Cost:" )
						+ " "
						+ moneyExchange.format( totalAmountInternal,
								moneyExchange.getDefaultCurrency() )
						+ " "
						+ moneyExchange.getDefaultCurrency()
						+ "<br><br>";
			}
			if ( checkExternal ) {
				info += application.getCaption( "TimedActions",
						"Total allowed external Cost:" )
						+ " "
						+ moneyExchange.format( maxExternal,
								moneyExchange.getDefaultCurrency() )
						+ " "
						+ moneyExchange.getDefaultCurrency()
						+ "<br>";
				info += application.getCaption( "TimedActions",
						"Current external Cost:" )
						+ " "
						+ moneyExchange.format( totalAmountExternal,
								moneyExchange.getDefaultCurrency() )
						+ " "
						+ moneyExchange.getDefaultCurrency()
						+ "<br><br>";
			}

			// Each recipient gets one mail with the same body; the same caption is passed as both
			// the second and third argument.
			for ( int i = 0; i < recipients.length; i++ ) {
				mails.add( recipients[i], application.getCaption( "TimedActions",
						"Projects Current Time Exceeded" ), application
						.getCaption( "TimedActions",
								"Projects Current Time Exceeded" ), info );
			}
		}
	}

	/**
	 * do Action
	 */
	public void performAction( Application application, PlannedAction action,
			Document source, User recipient, CollectedMails mails ) {
	}

	/**
	 * Get Sources - nothing is expected here
	 */
	public Collection getSources( Application application,
			PlannedAction action ) {
		// Null means no source documents, so performAction ignores its source argument and works
		// from AdditionalInformation alone.
		return null;
	}
}
