/*
 * Decides whether a tracked time period may be added, modified or deleted, and answers per-type,
 * per-item attribute lookups from the time-tracker configuration document. The constructor reads
 * the Tables, Restrictions, Attributes and Colors lists and builds a nested table of type, then
 * item, then attribute name to value. isAddAble, isModifyAble and isDeleteAble fetch a lookup
 * attribute through getAttribute and pass it to entryLookUp. entryLookUp first runs fixed checks
 * against the employee document and the job and presence access providers, then evaluates each
 * linked restriction document in order; the first non-OK status is returned. The
 * ignoreTimeRestrictions flag skips the date-based checks.
 */
package de.norvovex.tracking_2;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.util.DateTime;

import de.norvovex.pmkernel.cache.ProjectHierarchyCache;
import de.norvovex.projectWorkflow.ProjectWorkflowConfig;
import de.norvovex.projectile.Projectile;
import de.norvovex.tracking_2.config.TTScriptConfig;

import java.util.Calendar;
import java.util.Collection;
import java.util.Hashtable;

/**
 *
 * Encasulated logic for reading and interpreting Restrictions-document
 *
 *
 */
public class TimeRestrictions implements TimeTrackerConstants {

	// attribute tables per type and item
	private Hashtable attributes;

	// employee-document
	private Document employee;

	// for working with documents like templates and other convenience-methods
	private Application application;

	// for checking access rights
	private JobAccessProvider jobAccessProvider;
	private PresenceAccessProvider presenceAccessProvider;

	/**
	 * Raw lists from the configuration, returned as they are by getRestrictions, getTables and
	 * getColors.
	 */
	private ValueList restrictions;
	private ValueList tables;
	private ValueList colors;

	// false by default
	private boolean ignoreTimeRestrictions = false;

	public TimeRestrictions (Application application, Document employee,
			JobAccessProvider jobAccessProvider,
			PresenceAccessProvider presenceAccessProvider,
			TTScriptConfig ttScriptConfig
		) throws Exception {

		this.application = application;
		this.employee = employee;
		this.jobAccessProvider = jobAccessProvider;
		this.presenceAccessProvider = presenceAccessProvider;

		// All four lists come from the one configuration document; createAttributes must run here
		// because getAttribute reads the table it fills and would fail on a null table.
		Document dependenceDefinition = ttScriptConfig.getConfiguration();

		tables = dependenceDefinition.collectionValue("Tables");
		restrictions = dependenceDefinition.collectionValue("Restrictions");
		// This local list shadows the attributes field; the field itself is assigned inside
		// createAttributes.
		ValueList attributes =
			dependenceDefinition.collectionValue("Attributes");
		colors = dependenceDefinition.collectionValue("Colors");

		createAttributes(attributes);

	}

	/**
	 *
	 * a lookup; returns 0 if access is granted, otherwise a status code
	 *
	 */
	public byte entryLookUp (Value lookupDefinition,
			DependentTimePeriod timePeriod,
			byte mode) {

		// Checks run in a fixed order and the first failure returns: employee lock date, rules per
		// entry type, HR freeze dates, job release flag, then the configured restriction
		// documents.
		TTType type = timePeriod.getType();
		String name = timePeriod.getName();

		//
		// check first for lockedAtDate
		//
		if (!ignoreTimeRestrictions()
			&& employee.hasValue("TrackingRestriction")) {

			DateTime restrictionDate =
				employee.dateTimeValue("TrackingRestriction");
			// A day on or before the employee's TrackingRestriction date is locked; with a
			// restriction on the 10th, the 10th and earlier are refused and the 11th passes.
			if (restrictionDate != null
			&& timePeriod.getDay().compareTo(restrictionDate) <= 0)
				return OP_EMPLOYEE_DATE_RESTRICTION;
		}

		// ********************************************************************
		// check for any configuration-breaks which will result in always
		// denying access
		// ********************************************************************
		if (type == TTType.CUSTOM) {

			// Custom entries other than Break are refused whatever the configuration says.
			if (!name.equals("Break")) {
				return OP_CUSTOM_NOT_BREAK;
			}
		}

		if (type == TTType.JOB) {

			// Job access must be exactly ACCESS_ALL; any lesser level refuses the entry.
			if (jobAccessProvider.getJobAccess(name) != ACCESS_ALL)
				return OP_JOB_ACCESS_DENIED;
		}

		if (type == TTType.PRESENCE) {

			// Presence needs general ACCESS_ALL first, then the per-name permission checked just
			// below.
			if (presenceAccessProvider.getPresenceAccess() != ACCESS_ALL)
				return OP_ANY_PRESENCE_ACCESS_DENIED;
		}

		if (type == TTType.PRESENCE
				&& !presenceAccessProvider.checkAllowTrackingOfPresence(name))
			return OP_PRESENCE_ACCESS_DENIED;

		// Reached only after access was granted, so a job that no longer exists is reported as
		// deleted rather than as denied.
		if (type == TTType.JOB
				&& !jobAccessProvider.jobExists(name,
						"Denied access for $0: could not access job-document; timetracker restarted"))
			return OP_JOB_WAS_DELETED;

		// ********************************************************************
		// check the freeze dates of the employee's HR-attributes
		// ********************************************************************
		Application application = employee.getApplication();
		Projectile projectile = (Projectile) application.getComponentOfType(Projectile.class);
		// Presence entries always face the HR freeze dates, job entries only when project time
		// counts as working time, and neither does while time restrictions are ignored.
		boolean projectTimeIsWorkingTime = projectile.getSettings().getProjectTimeIsWorkingTime();
		if (!ignoreTimeRestrictions() && (
			type == TTType.PRESENCE ||
			projectTimeIsWorkingTime && type == TTType.JOB)) {

			// The item name picks which employee freeze date applies; any name other than the
			// three listed here falls to DateEntryFlexibleTime.
			if (name.equals("OverTime")) {

				if (employee.hasValue("DateEntryOvertime")
						&& employee.dateTimeValue("DateEntryOvertime") != null) {
					// Days on or before the freeze date are treated as already booked and refused.
					if (new Value(timePeriod.getDay()).dateValue().compare(
							employee.dateTimeValue("DateEntryOvertime")) <= 0)
						return OP_OVERTIME_BOOKED;
				}
			} else if (name.equals("Holyday")) {

				if (employee.hasValue("DateEntryHoliday")
						&& employee.dateTimeValue("DateEntryHoliday") != null) {
					if (new Value(timePeriod.getDay()).dateValue().compare(
							employee.dateTimeValue("DateEntryHoliday")) <= 0)
						return OP_HOLIDAY_BOOKED;
				}
			} else if (name.equals("SpecialTime")) {

				if (employee.hasValue("DateEntrySpecialTime")
						&& employee
								.dateTimeValue("DateEntrySpecialTime") != null) {
					if (new Value(timePeriod.getDay())
							.dateValue()
							.compare(
									employee
											.dateTimeValue("DateEntrySpecialTime")) <= 0)
						return OP_SPECIALTIME_BOOKED;
				}
			} else {
				if (employee.hasValue("DateEntryFlexibleTime")
						&& employee.dateTimeValue("DateEntryFlexibleTime") != null) {
					if (new Value(timePeriod.getDay()).dateValue().compare(
							employee.dateTimeValue("DateEntryFlexibleTime")) <= 0)
						return OP_FLEXTIME_BOOKED;
				}
			}
		}

		// check by template key
		if (employee.getApplication().getTemplate("Job").hasValue("AutomatedReleaseForTimeTracker")
				&& type==TTType.JOB) {
			// Applies only when the Job template defines the release field; the job document is
			// fetched by the index of its name and refused when the flag is false.
			Document job = jobAccessProvider.getJobInternal(jobAccessProvider
					.getJobIndexInternal(name));
			if (!job.booleanValue("AutomatedReleaseForTimeTracker"))
				return OP_JOB_NOT_RELEASED_FOR_TT;
		}

		// ********************************************************************
		// check for configurations
		// ********************************************************************

		if (lookupDefinition == null)
			return OP_OK;

		// A null lookup, or one that holds no list, means no configured restrictions and yields
		// OP_OK.
		ValueList possibilities = lookupDefinition.collectionValue();
		if (possibilities == null)
			return OP_OK;

		// get restrictions for this lookup
		for (int i = 0; i < possibilities.size(); i++) {

			// Each restriction document is opened with access control off, so the outcome does not
			// depend on the current user's rights to it; list entries that are not links are
			// skipped.
			DocumentLink entryLink = possibilities.get(i)
					.documentLinkValue();
			if (entryLink != null) {

				entryLink.setAccessControl(false);
				Document entry = entryLink.checkDocument();
				// The first restriction that fails ends the loop and its status is returned.
				byte status = entryLookUp(entry, timePeriod);
				if (status != OP_OK)
					return status;
			}
		}

		return OP_OK;
	}

	/**
	 *
	 * a lookup
	 *
	 */
	private byte entryLookUp (Document definition, DependentTimePeriod timePeriod) {
		// **********************************************************************
		// get restrictions for this lookup
		// **********************************************************************
		String restrictionType = definition.stringValue("Type");
		// No Type passes and ALWAYS passes; TIME and PROJECT are evaluated; any other type is
		// logged as fatal and reported as misconfiguration.
		if (restrictionType == null)
			return OP_OK;

		// always valid
		if (restrictionType.equals("ALWAYS"))
			return OP_OK;

		// **********************************************************************
		// some time-dependent restrictions
		// **********************************************************************
		if (restrictionType.equals("TIME")) {

			// already no time-restrictions?
			if (ignoreTimeRestrictions())
				return OP_OK;
			// get specification
			String period = definition.stringValue("Specification");
			// Bonus1 holds the comparator and Bonus2 the day count; an unrecognised comparator
			// falls back to equality, code 0.
			String comparator = definition.stringValue("Bonus1");
			String value = definition.stringValue("Bonus2");
			comparator = comparator.trim();
			value = value.trim();
			// 2: <, 3: <=, 4: >, 5: >=, 0: =
			byte comp;
			if (comparator.equals("<"))
				comp = 2;
			else if (comparator.equals(">"))
				comp = 4;
			else if (comparator.equals("<="))
				comp = 3;
			else if (comparator.equals(">="))
				comp = 5;
			else if (comparator.equals("="))
				comp = 0;
			else
				comp = 0;

			int duration = new Value(value).intValue();

			// Only the DAYS period is evaluated; any other value is logged as fatal and reported
			// as misconfiguration.
			if (period.equals("DAYS")) {

				// The reference date is today minus duration days, held as day-of-year plus year
				// so it can be compared with the period's day.
				int actualDay = new DateTime().get(Calendar.DAY_OF_YEAR);
				int actualYear = new DateTime().get(Calendar.YEAR);
				int day = new DateTime(timePeriod.getDay())
						.get(Calendar.DAY_OF_YEAR);
				int year = new DateTime(timePeriod.getDay())
						.get(Calendar.YEAR);

				// go back the given number of days from today
				while (duration > 0) {

					// Going back past January 1 moves to the previous year, taking a year
					// divisible by 4 as 366 days. E.g. day 10 and duration 15: 10 <= 15 so
					// duration becomes 5, the year drops and the day becomes 365; next pass 365 >
					// 5 gives day 360.
					if (actualDay <= duration) {

						duration -= actualDay;
						actualYear--;
						if (actualYear % 4 == 0)
							actualDay = 366;
						else
							actualDay = 365;
					} else {
						// decrement; year stays
						actualDay = actualDay - duration;
						duration = 0;
					}
				}

				// Equality passes only for the exact reference day.
				if (comp == 0 && (actualYear != year || actualDay != day))
					return OP_DATE_RESTRICTION;
				// The tests read as "reference <op> period day": e.g. Bonus1 ">=" with Bonus2 "7"
				// passes only days at least 7 days in the past, while "<" with "7" passes later
				// days.
				if (actualYear < year) {
					if (comp == 2)
						return OP_OK;
					if (comp == 3)
						return OP_OK;
					if (comp == 4)
						return OP_DATE_RESTRICTION;
					if (comp == 5)
						return OP_DATE_RESTRICTION;
				}
				if (actualYear > year) {
					if (comp == 4)
						return OP_OK;
					if (comp == 5)
						return OP_OK;
					if (comp == 2)
						return OP_DATE_RESTRICTION;
					if (comp == 3)
						return OP_DATE_RESTRICTION;
				}

				// years are equal,..
				if (actualDay < day) {
					if (comp == 2)
						return OP_OK;
					if (comp == 3)
						return OP_OK;
					if (comp == 4)
						return OP_DATE_RESTRICTION;
					if (comp == 5)
						return OP_DATE_RESTRICTION;
				}
				if (actualDay > day) {
					if (comp == 4)
						return OP_OK;
					if (comp == 5)
						return OP_OK;
					if (comp == 2)
						return OP_DATE_RESTRICTION;
					if (comp == 3)
						return OP_DATE_RESTRICTION;
				}

				// days are equal,..
				if (comp == 3)
					return OP_OK;
				if (comp == 5)
					return OP_OK;
				if (comp == 0)
					return OP_OK;
				// On the reference day itself the strict comparators fail, while <=, >= and =
				// pass.
				return OP_DATE_RESTRICTION;

			} else {

				application.logFatal("Period '"
						+ period
						+ "' is not supported in time tracker configuration");
				return OP_ATTRIBUTE_MISCONFIG;
			}
		}

		// ********************************************************************
		// jobs of closed projects can not be edited
		// ********************************************************************
		if (restrictionType.equals("PROJECT")) {

			// Only LIVE is supported; a missing specification, a non-job entry or a job name with
			// no index is refused.
			String specification = definition.stringValue("Specification");
			if (specification == null)
				return OP_PROJECT_RESTRICTION;
			if (specification.equals("LIVE")) {
				if (timePeriod.getType() != TTType.JOB)
					return OP_PROJECT_RESTRICTION;

				// check projects live state
				int jobIndex = jobAccessProvider.getJobIndexInternal(timePeriod
						.getName());
				if (jobIndex == -1)
					return OP_PROJECT_RESTRICTION;
				Document job = jobAccessProvider.getJobInternal(jobIndex);

				ProjectHierarchyCache cache =
					ProjectHierarchyCache.getInstance(application);
				Document project = cache.getProjectOfJob(job);
				// A job without a project carries no project restriction.
				if (project == null)
					return OP_OK;

				try {

					// A project with no Active value is refused, as is one whose Active value is
					// among the workflow's closed states.
					Value active = project.getValue("Active");
					if (active == null)
						return OP_PROJECT_RESTRICTION;

					ProjectWorkflowConfig projectWorkflowConfig =
						(ProjectWorkflowConfig) application
							.getComponentOfType(ProjectWorkflowConfig.class);

					Collection closedStates =
						projectWorkflowConfig.getClosedStates();
					if (closedStates.contains(active))
						return OP_PROJECT_RESTRICTION;
					return OP_OK;

				} catch (Exception ex) {
					// Any failure reading the project or the workflow configuration is logged and
					// reported as a database error.
					application.log(ex);
					return OP_DATABASE_ERROR;
				}

			} else {

				application
						.logFatal("Specification '"
								+ specification
								+ "' is not supported in time tracker configuration");
				return OP_ATTRIBUTE_MISCONFIG;
			}
		} else {
			application.logFatal("Type '" + restrictionType
					+ "' is not supported in time tracker configuration");
			return OP_ATTRIBUTE_MISCONFIG;
		}
	}

	// *************************************************************************
	// complex lookups / displays
	// *************************************************************************
	public Value getAttribute (DependentTimePeriod period,
			final String attributeName) {

		// A null period has no attributes and yields null.
		if (period == null)
			return null;

		return getAttribute(period.getType(), period.getName(), attributeName);
	}

	public Value getAttribute (final TTType type, String name,
			final String attributeName) {

		// Lookup runs from specific to general: the type's table, or the ANY table when the type
		// has none; then the item's table, or the entry keyed by TTType.ANY; then a retry with
		// item "*", then with type ANY. E.g. (JOB, "X") not found tries (JOB, "*"), then (ANY,
		// "*"). A value whose isNull is true counts as missing, though the last step can return
		// it.
		if (type == null || name == null || attributeName == null)
			return null;
		Value value = null;

		// 1. get "overwrites" for tables of that typ
		Hashtable typeTable = (Hashtable) attributes.get(type);
		if (typeTable == null)
			// fall back to the ANY-option
			typeTable = (Hashtable) attributes.get(TTType.ANY);

		// get values
		if (typeTable != null) {

			Hashtable nameTable = (Hashtable) typeTable.get(name);

			if (nameTable == null)
				nameTable = (Hashtable) typeTable.get(TTType.ANY);

			// collect specific
			if (nameTable != null)
				value = (Value) nameTable.get(attributeName);
		}

		if (value != null && !value.isNull())
			return value;
		else {

			// recursive
			if (!name.equals("*"))
				return getAttribute(type, "*", attributeName);
			else if (type != TTType.ANY)
				return getAttribute(TTType.ANY, name, attributeName);
		}

		// not found
		return value;
	}

	private void createAttributes (ValueList allAttributes) {

		// Each attribute document adds every field except Type and Item under its type and item; a
		// later document overwrites earlier values for the same type, item and field.
		attributes = new Hashtable();

		for (int i = 0; i < allAttributes.size(); i++) {
			DocumentLink attributeLink = allAttributes.get(i)
					.documentLinkValue();

			if (attributeLink != null) {

				// Attribute documents are read with access control off, independent of the current
				// user's rights.
				attributeLink.setAccessControl(false);
				Document attribute = attributeLink.checkDocument();

				// e.g. "user", "Project", "SpecialTime"
				String name = attribute.stringValue("Item");

				try {
					TTType type = TTType.forName(attribute
							.stringValue("Type"));
					Hashtable childTable = (Hashtable) attributes.get(type);
					if (childTable == null) {
						childTable = new Hashtable();
						attributes.put(type, childTable);
					}

					// get table for this type,..
					for (int j = 0; j < attribute.size(); j++) {
						String attributeName = attribute.getName(j);
						if (!attributeName.equals("Type")
								&& !attributeName.equals("Item")) {
							Value value = attribute.getValue(j);

							Hashtable itemTable = (Hashtable) childTable
									.get(name);
							if (itemTable == null) {
								itemTable = new Hashtable();
								childTable.put(name, itemTable);
							}
							itemTable.put(attributeName, value);
						}
					}
				} catch (ClassNotFoundException ex) {
					// A Type that TTType.forName rejects is logged with the document's dump and
					// that document is skipped.
					application.log(ex, "Problem in attribute definition: "
							+ attribute.debug());
				}
			}
		}
	}

	public ValueList getRestrictions () {
		return restrictions;
	}

	public ValueList getTables () {
		return tables;
	}

	public ValueList getColors () {
		return colors;
	}

	public byte isDeleteAble (DependentTimePeriod period) {

		// No DeleteLookUp at any fallback level is reported as misconfiguration rather than as
		// permission.
		Value delete = getAttribute(period, "DeleteLookUp");
		if (delete != null)
			return entryLookUp(delete, period, DELETE);
		return OP_MISCONFIG;
	}

	public byte isModifyAble (DependentTimePeriod period) {

		Value modify = getAttribute(period, "ModifyLookUp");
		if (modify != null)
			return entryLookUp(modify, period, MODIFY);

		return OP_MISCONFIG;
	}

	public byte isAddAble (DependentTimePeriod period) {

		// A job closed on the date of the period's start is refused before any configured lookup
		// is consulted.
		if (period.getType() == TTType.JOB) {
			String jobName = period.getName();
			DateTime periodDay = new Value(period.getStart()).dateValue();

			if (jobAccessProvider.isJobClosed(jobName, periodDay))
				return OP_JOB_CLOSED;
		}

		Value add = getAttribute(period, "AddLookUp");
		if (add != null)
			return entryLookUp(add, period, ADD);
		return OP_MISCONFIG;
	}

	public void setIgnoreTimeRestrictions (boolean ignoreTimeRestrictions) {
		this.ignoreTimeRestrictions = ignoreTimeRestrictions;
	}

	public boolean ignoreTimeRestrictions () {
		return ignoreTimeRestrictions;
	}

}
