/*
 * Menu entry and action that opens the time tracker for an employee over a date range. perform
 * resolves the employee from the given link or, without one, the current Projectile user, and
 * brings an already open tracker view forward instead of opening another. Otherwise it turns the
 * period keyword stored in user preferences into start and end dates, builds the tracker state
 * with createTimeTrackerBase and shows it through startTT, which picks the view class by GUI mode
 * and the compact flag. The remaining members answer the menu-tree interface as a single leaf
 * whose visibility and enablement come from the application ACL.
 */
package de.norvovex.tracking_2;

import com.infodesire.v20.action.impl.AbstractAction;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.WebBasedApplication;
import com.infodesire.v20.application.components.ApplicationComponent;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.gui.MenuEntry;
import com.infodesire.v20.gui.MenuEntryRenderer;
import com.infodesire.v20.gui.TrackingView;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.access.MenuEntryKey;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.userpref.UserPreferences;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.Scroller;
import com.infodesire.v20.util.StringUtils;
import com.infodesire.v20.util.tree.TreeNode;

import de.norvovex.projectile.Projectile;
import de.norvovex.tracking_2.compact.CompactTimeTrackerConfig;
import de.norvovex.tracking_2.config.TTConfigAdapter;
import de.norvovex.tracking_2.gui5.Gui5TimeTrackerView;

import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;

/**
 * Action for starting Time Tracker
 */
public class TimeTrackerAction
	extends AbstractAction
	implements
		MenuEntry,
		ApplicationComponent {

	/**
	 * Serial UID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Prefix
	 */
	private static final String PREFIX = "projectile.timeTracker.start.";

	/**
	 * Application
	 */
	private Application application;

	/**
	 * User preferences
	 */
	private UserPreferences userPreferences;

	/**
	 * Parent
	 */
	private MenuEntry parent;

	/**
	 * C'tor
	 * @param application
	 * @param userPreferences
	 */
	public TimeTrackerAction(
		Application application,
		UserPreferences userPreferences) {

		super(
			"timetracker",
			"clock",
			new LocalizedString("Intro", "TimeTracker"),
			new MenuEntryKey("TimeTracker"));

		this.application = application;
		this.userPreferences = userPreferences;
	}

	/**
	 * @param period
	 */
	public void setPeriod(String period) {

		// Stored in the user preferences under the prefix and read back by getPeriod when perform
		// builds the date range.
		userPreferences.set(
			PREFIX + "period",
			new Value(period));
	}

	/**
	 * @return value
	 */
	public String getPeriod() {

		Value value =
			userPreferences.get(PREFIX + "period");

		return value == null ? null : value.stringValue();
	}

	/*
	 * (non-Javadoc)
	 * @see com.infodesire.v20.action.Action#perform(com.infodesire.v20.application.Application)
	 */
	public void perform(Application application) {

		// Menu clicks run in the background with no dates and no employee link, so the current
		// user is tracked and selected-day periods become TODAY.
		perform(
			application,
			false,
			null,
			null,
			null,
			false);
	}

	/**
	 * @param application
	 * @param foreground
	 * @param start
	 * @param end
	 * @param employeeLink employeeLink
	 * @param compact compact
	 */
	public void perform(
		final Application application,
		final boolean foreground,
		DateTime start,
		DateTime end,
		DocumentLink employeeLink,
		boolean compact) {

		// Open tracker views are collected first so that a second tracker is never opened beside
		// an existing one.
		Collection<View> existingViews =
			((WebBasedApplication)application).getViewsImplementing(TimeTrackerView.class);

		Document employee = null;
		if (employeeLink != null) {
			// The employee is read with access control off; if loading fails the error is shown
			// and nothing opens.
			employeeLink.setAccessControl(false);

			try {
				employee = application.getDocument(employeeLink);
			} catch (Exception ex) {
				application.show(ex);
				return;
			}

		} else {
			// get projectile-component
			Projectile projectile =
				(Projectile)application.getComponentOfType(Projectile.class);

			// get employee: always the current employee
			employee = projectile.getUser();
		}

		View existing = null;
		Document employeeOfExistingView = null;
		// With several open tracker views, the last one iterated is the one brought forward.
		for (View currentView : existingViews) {

			if (currentView instanceof TimeTrackerView) {
				existing = currentView;

				TimeTrackerView ttView = (TimeTrackerView)currentView;
				employeeOfExistingView = ttView.getBase().getEmployee();
			}
		}

		if (existing != null) {

			// bring this tt-view to the front
			application.show(existing);

			// Employees are compared by document link; the existing view is kept either way and
			// only a warning tells the user it belongs to someone else.
			if (
				!new DocumentLink(employeeOfExistingView)
					.equals(new DocumentLink(employee))) {

				application.getCurrentView().showWarning(
					new LocalizedString(
						"TimeTracker",
						"Time tracker was already open for another employee. Please close this window first."));
			}

			return;
		}

		// current period
		Projectile projectile =
			(Projectile)application.getComponentOfType(Projectile.class);
		String what = getPeriod();
		if (what != null) {
			// Upper-cased so stored keywords match regardless of case.
			what = what.toUpperCase();
		}

		// selected days only in foreground
		if (!foreground && (
			StringUtils.equal(what, "SELECTED_DAY", true, true, true) ||
			StringUtils.equal(what, "SELECTED_DAYS", true, true, true)))
			what = "TODAY";

		// default period
		if (what == null || what.trim().length() == 0 || what.equals("TODAY")) {
			// A missing or blank period, or TODAY, covers only today.
			start = new DateTime();
			end = new DateTime(start);

		} else if (what.equals("YESTERDAY")) {
			end = new DateTime();
			start = new DateTime(end);
			start.add(Calendar.DAY_OF_MONTH, -1);

		} else if (what.equals("LAST3DAYS")) {
			end = new DateTime();
			start = new DateTime(end);
			start.add(Calendar.DAY_OF_MONTH, -2);

		} else if (what.startsWith("LASTDAYS_")) {

			// LASTDAYS_n covers n days ending today, so n-1 days are subtracted; e.g. LASTDAYS_5
			// on the 20th starts on the 16th.
			int days = Value.toInt(StringUtils.after(what, "LASTDAYS_"));
			days--;

			end = new DateTime();
			start = new DateTime(end);
			start.add(Calendar.DAY_OF_MONTH, -days);

		} else if (what.equals("THISWEEK")) {
			end = new DateTime();

			// set to start of week
			start = new DateTime(end);
			// Steps back one day at a time until Monday; already on Monday, today is the start.
			while (start.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
				start.add(Calendar.DAY_OF_WEEK, -1);
			}

		} else if (what.equals("LASTWEEK")) {

			// set to start of week
			start = new DateTime();
			while (start.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
				start.add(Calendar.DAY_OF_WEEK, -1);
			}
			// Last week starts seven days before this week's Monday.
			start.add(Calendar.DAY_OF_MONTH, -7);

			end = new DateTime(start);

			int add = 6;
			// The range ends on Sunday (start plus 6), or on Friday (start plus 4) only when the
			// employee has TimeTrackerPeriodWithWeekend set and false.
			if (employee != null
				&& employee.hasValue("TimeTrackerPeriodWithWeekend")
				&& !employee.booleanValue("TimeTrackerPeriodWithWeekend"))
				add = 4;

			end.add(Calendar.DAY_OF_MONTH, add);

		} else if (what.equals("THISMONTH")) {
			start = new DateTime();

			// set to start of month
			start.set(Calendar.DAY_OF_MONTH, 1);

			// set to end of month
			end = new DateTime(start);
			// Month end is the first of the next month minus one day, e.g. the 1st to the 30th in
			// a 30-day month.
			end.add(Calendar.MONTH, 1);
			end.add(Calendar.DAY_OF_MONTH, -1);

		} else if (what.equals("LASTMONTH")) {
			start = new DateTime();
			start.add(Calendar.MONTH, -1);

			// set to start of month
			start.set(Calendar.DAY_OF_MONTH, 1);

			// set to end of last month
			end = new DateTime(start);
			end.add(Calendar.MONTH, 1);
			end.add(Calendar.DAY_OF_MONTH, -1);

		} else if (what.equals("LAST3DAYS")) {
			end = new DateTime();
			start = new DateTime(end);
			start.add(Calendar.DAY_OF_MONTH, -2);

		} else if (what.equals("SELECTED_DAY")) {
			// Selected periods use the passed dates, defaulting to now.
			if (start == null) start = application.now();
			end = new DateTime(start);

		} else if (what.equals("SELECTED_DAYS")) {

			if (start == null) start = application.now();
			if (end == null) end = application.now();
			// A start after the end is moved to the end, leaving a one-day range.
			if (start.compare(end) > 0) start = new DateTime(end);

			// default allows 7 selected days for summary
			int maxDays = 7;
			Document projectileConfig =
				projectile.getCustomization("Projectile");

			// MaximumDaysInTimeTracker in the Projectile customization overrides the default of 7;
			// when it is absent the default is written back and saved, and a save failure is
			// ignored.
			if (projectileConfig != null
				&& projectileConfig.hasValue("MaximumDaysInTimeTracker")) {

				maxDays =
					projectileConfig.intValue("MaximumDaysInTimeTracker");

			} else if (
				projectileConfig != null
				&& !projectileConfig.hasValue("MaximumDaysInTimeTracker")) {

				try {
					projectileConfig.addValue(
						"MaximumDaysInTimeTracker",
						new Value( maxDays ),
						false );

					projectileConfig.save(true);
				} catch (Exception ex) {
					// just ignore
				}
			}

			// TODO In case of overrun, could for example
			// increase max and jump over
			long days = start.daysTill(end);
			if (days < 0) days = 0;
			// More than maxDays-1 days apart cuts the end to start plus maxDays-1. E.g. maxDays 7,
			// start the 1st, end the 15th: days is 14 > 6, so the end becomes the 7th.
			if (days > maxDays - 1) {
				end = new DateTime(start);
				end.add(Calendar.DAY_OF_MONTH, (maxDays-1));
			}
		}

		// create base
		TimeTrackerBase timeTrackerBase =
			createTimeTrackerBase(
				projectile,
				employee,
				start,
				end);

		startTT(projectile, timeTrackerBase, compact);
	}

	/**
	 * @param projectile
	 * @param employee
	 * @param start
	 * @param end
	 * @return base
	 */
	public TimeTrackerBase createTimeTrackerBase(
		Projectile projectile,
		Document employee,
		DateTime start, 
		DateTime end) {

		// check, if favorit-view is activated
		boolean favoritesOnly = false;
		// The favorites-only preference is read only in GUI5 mode; a missing value means false.
		if (application.gui5()) {
			UserPreferences userPref = UserPreferences.getInstance(application);
			Value value = userPref.get("projectile.timeTracker.ShowOnlyFavorites");
			favoritesOnly = value != null ? value.booleanValue() : false;
		}

		return new TimeTrackerBase(
			application,
			employee,
			start,
			end,
			true,
			(TTConfigAdapter)application.getComponentOfType(TTConfigAdapter.class),
			projectile,
			favoritesOnly);
	}

	/**
	 * @param projectile
	 * @param timeTrackerBase
	 */
	public void startTT(Projectile projectile, TimeTrackerBase timeTrackerBase, boolean compact) {
		try {
			View timeTrackerView = null;
			// GUI5 shows either the compact tracking view or the GUI5 view; otherwise the classic
			// view, with the occupation chart setting taken from Projectile.
			if (application.gui5()) {
				if (compact)
					timeTrackerView =
						new TrackingView(application,
							new CompactTimeTrackerConfig(application, timeTrackerBase));
				else
					timeTrackerView = new Gui5TimeTrackerView(application, timeTrackerBase);
			} else {
				timeTrackerView =
					new TimeTrackerView(
						timeTrackerBase,
						projectile.occupationChartInTimeTracker());
			}
			application.showView(timeTrackerView);

		} catch (Exception ex) {
			// Any failure creating or showing the view is shown to the user instead of being
			// thrown.
			application.show(ex);
		}
	}

	@Override
	public void click() {
		perform(application);
	}

	@Override
	public boolean getBold() {
		return false;
	}

	@Override
	public boolean getChildrenResolved() {
		return true;
	}

	@Override
	public String getDisabledImage() {
		return "famfamfam/clock_edit.png";
	}

	@Override
	public boolean getEnabled() {

		// Enablement is asked of the application ACL under this entry's access key, with true
		// passed as the fallback argument.
		return application.getAcl().enabledOrNull(
			this.getAccessControlKey(),
			true);
	}

	@Override
	public boolean getExpandable() {
		// Nodes are not expandable
		return false;
	}

	@Override
	public boolean getExpanded() {
		return false;
	}

	@Override
	public String getImage() {
		return "clock_i1_16.gif";
	}

	@Override
	public MenuEntryRenderer getRenderer() {
		return null;
	}

	@Override
	public Scroller getScroller() {
		return null;
	}

	@Override
	public String getSecondaryImage() {
		return null;
	}

	@Override
	public boolean getSelectable() {
		return false;
	}

	@Override
	public boolean getSelected() {
		return false;
	}

	@Override
	public boolean getVisible() {

		// Visibility is asked of the ACL in the same way as enablement.
		return application.getAcl().visibleOrNull(
			this.getAccessControlKey(),
			true);
	}

	@Override
	public boolean hasAction() {
		return true;
	}

	@Override
	public boolean hasSecondaryAction() {
		return false;
	}

	@Override
	public void setExpanded(boolean expanded) {
		// No-op

	}

	@Override
	public void setSelected(boolean selected) {
		// No-op
	}

	@Override
	public void add(TreeNode child) {
	}

	@Override
	public TreeNode find(String name) {
		return null;
	}

	@Override
	public String getName() {
		return this.getAccessControlKey().getName();
	}

	@Override
	public boolean isLeaf() {
		// This entry is a leaf: size is 0, add does nothing, and find and iterator return null.
		return true;
	}

	@Override
	public Iterator<TreeNode> iterator() {
		return null;
	}

	@Override
	public int size() {
		return 0;
	}

	@Override
	public void clickSecondary() {
	}

	@Override
	public MenuEntry getParent() {
		// Null until the menu tree assigns a parent through setParent.
		return parent;
	}

	@Override
	public void setParent(MenuEntry parent) {
		this.parent = parent;
	}

}
