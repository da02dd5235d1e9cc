/*
 * Works out an employee's contracts, planned hours and time accounts from the datastore. Contracts
 * are read once, sorted by begin and cached; getContract picks the one valid on a day, and
 * getEstimatedWorkingTime combines it with the branch calendar into planned hours.
 * calculateHoliday and calculateFlexibleTime add to the stored bookings unsaved yearly or monthly
 * bookings computed from working times and planned hours, starting the day after the account's
 * entry date. Their sums are the balances recalculateTimes writes back onto the employee. All
 * queries run without access control, and day comparisons ignore the time of day.
 */
package de.norvovex.project;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.link.Links;
import com.infodesire.v20.util.DateTime;

import de.norvovex.calendar.Calendar;
import de.norvovex.projectile.Projectile;
import de.norvovex.tracking_2.TimeTrackerConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Business object for an Employee document: contracts, planned working time and the time
 * accounts (vacation and flexible time).
 * <p>
 * A time account is the sum of its bookings (EmployeeTimeAccountChange: Employee, BookingDate,
 * Type, Amount, Description). Bookings up to the account's entry date on the employee
 * (DateEntryHoliday, DateEntryFlexibleTime ...) are closed. For the time after the entry date the
 * movements are calculated from the contracts and the working times and handed out as unsaved
 * bookings of the same type.
 */
public class Employee extends BusinessObjectImpl
{
	/** Booking type of the vacation account (days). */
	public static final String TYPE_VACATION = "Vacation";

	/** Booking type of the flexible time account (hours). */
	public static final String TYPE_FLEXIBLE_TIME = "Flexible Time";

	/** Booking type of the paid off time account (hours). */
	public static final String TYPE_PAYED_OFF_TIME = "PayedOffTime";

	/** Document type of the bookings. */
	public static final String TIME_ACCOUNT_CHANGE = "EmployeeTimeAccountChange";

	/** Presences that are taken vacation, with the part of a day each stands for (0: by Mode). */
	private static final String[] VACATION_PRESENCES = { "Vacation", "Holyday", "HalfVacation" };

	/** Presence of overtime entries, not counted as regular work time. */
	private static final String OVERTIME_PRESENCE = "OverTime";

	/**
	 * The contracts, read on first use and then kept for the life of this object.
	 */
	private List<Document> contracts;

	/**
	 * The calendar used for planned working times, looked up on first use.
	 */
	private Calendar calendar;
	/**
	 * Set on the first lookup attempt, even a failed one, so a missing or failing calendar is not
	 * looked up again and the weekend rule stays in force for this object.
	 */
	private boolean calendarLoaded;

	/**
	 * Construct from Document.
	 */
	public Employee(Document bobData)
	{
		super(bobData);
	}

	/**
	 * The employee document.
	 */
	public Document getDocument()
	{
		return bobData;
	}

	/**
	 * The calendar of the employee's branch (field Filiale).
	 */
	public Calendar getCalendar()
	{
		// Looked up on every call; getEstimatedWorkingTime keeps its own result in calendar.
		Projectile projectile = (Projectile) application.getComponentOfType(Projectile.class);
		return projectile.getCalendar(bobData.stringValue("Filiale"));
	}

	// ------------------------------------------------------------------ contracts

	/**
	 * All contracts of the employee (EmployeeContract documents linking to it), read without
	 * access control, sorted by ContractBegin.
	 */
	public List<Document> getContracts()
	{
		// The cache is never cleared, so contracts saved after the first call are not seen by this
		// object.
		if (contracts != null)
		{
			return contracts;
		}
		Query query = new Query();
		query.setDocumentType("EmployeeContract");
		query.setAccessControl(false);
		query.add(Query.exp("Employee", "=", new Value(bobData.createDocumentLink())));
		CollectionDocument found = application.performQuery(query);

		List<Document> sorted = new ArrayList<Document>();
		for (int i = 0; i < found.getDocumentCount(); i++)
		{
			Document contract = found.getDocument(i);
			// Insertion from the back: a contract moves ahead only of contracts with a strictly
			// later begin, so equal begins keep query order, and a missing ContractBegin counts as
			// earliest and sorts first.
			int pos = sorted.size();
			while (pos > 0 && compareDays(begin(sorted.get(pos - 1)), begin(contract)) > 0)
			{
				pos--;
			}
			sorted.add(pos, contract);
		}
		contracts = sorted;
		return contracts;
	}

	/**
	 * The contract valid at the date (ContractBegin on or before it, ContractEnd empty or on or
	 * after it), or null. A null date means today. Of several valid contracts the one that
	 * began last is taken.
	 */
	public Document getContract(DateTime date)
	{
		// The loop runs over contracts sorted by begin and overwrites result on each match, which
		// is how the one that began last wins. Example: contracts beginning in January and in
		// June, both open-ended, are both valid in August; the June one is returned.
		DateTime day = date == null ? new DateTime() : date;
		Document result = null;
		for (Document contract : getContracts())
		{
			DateTime begin = begin(contract);
			DateTime end = end(contract);
			if ((begin == null || compareDays(begin, day) <= 0) && (end == null || compareDays(end, day) >= 0))
			{
				result = contract;
			}
		}
		return result;
	}

	/**
	 * The last contract that ended before the date, or null.
	 */
	public Document getContractBefore(DateTime date)
	{
		DateTime day = date == null ? new DateTime() : date;
		Document result = null;
		for (Document contract : getContracts())
		{
			DateTime end = end(contract);
			// Open-ended contracts never count; among ended ones the latest ContractEnd wins, and
			// the first found is kept on a tie.
			if (end != null && compareDays(end, day) < 0)
			{
				if (result == null || compareDays(end(result), end) < 0)
				{
					result = contract;
				}
			}
		}
		return result;
	}

	/**
	 * Whether the contract valid at the date is a union (tariff) contract (field UnionContract).
	 */
	public boolean isUnionContract(DateTime date) throws DatastoreException
	{
		Document contract = getContract(date);
		// hasValue covers a template without the field; no valid contract gives false.
		return contract != null && contract.hasValue("UnionContract") && contract.booleanValue("UnionContract");
	}

	// ------------------------------------------------------------------ working time

	/**
	 * The planned working hours of the employee on a day. The contract valid that day gives
	 * the hours per weekday (PlannedTimeMonday ... PlannedTimeSunday) when it has any; else the
	 * working hours of a calendar day times the work time in percent (WorkTime of the
	 * contract, else of the employee, else 100). Days off in the calendar give 0, half days
	 * half. Without a calendar Saturday and Sunday are off. Before the first and after the last
	 * contract the employee has no working time, unless he has no contract at all.
	 */
	public double getEstimatedWorkingTime(DateTime date) throws DatastoreException
	{
		// A null day has no working time.
		if (date == null)
		{
			return 0.0;
		}

		List<Document> contracts = getContracts();
		Document contract = getContract(date);
		// Without any contract the employee still gets the calendar-based time; with contracts, a
		// day outside all of them gives 0.
		if (contract == null && !contracts.isEmpty())
		{
			return 0.0;
		}

		Projectile projectile = (Projectile) application.getComponentOfType(Projectile.class);
		// The calendar is fetched once per object; a RuntimeException from the lookup is logged
		// and leaves calendar null.
		if (!calendarLoaded)
		{
			calendarLoaded = true;
			try
			{
				calendar = getCalendar();
			}
			catch (RuntimeException ex)
			{
				application.log(ex);
			}
		}

		int workingDay;
		// Without a calendar only Monday to Friday are full working days and no holidays are
		// known.
		if (calendar != null)
		{
			workingDay = calendar.isWorkingDay(projectile, bobData, date);
		}
		else
		{
			int weekday = date.get(java.util.Calendar.DAY_OF_WEEK);
			workingDay = (weekday == java.util.Calendar.SATURDAY || weekday == java.util.Calendar.SUNDAY) ? Calendar.NO_WORKING_DAY : Calendar.FULL_WORKING_DAY;
		}
		if (workingDay == Calendar.NO_WORKING_DAY)
		{
			return 0.0;
		}

		// -1 marks that the contract gives no weekday hours, which selects the percentage rule
		// below.
		double hours = -1;
		if (contract != null)
		{
			String field = "PlannedTime" + weekdayName(date);
			// As soon as any weekday field is filled the contract's weekday hours rule, and an
			// empty field for this weekday means 0 hours, not the percentage rule.
			if (hasAnyWeekdayTime(contract))
			{
				hours = contract.hasValue(field) && !contract.getValue(field).isNull() ? contract.doubleValue(field) : 0.0;
			}
		}
		if (hours < 0)
		{
			double workTime = 100.0;
			if (contract != null && contract.hasValue("WorkTime") && !contract.getValue("WorkTime").isNull())
			{
				workTime = contract.doubleValue("WorkTime");
			}
			else if (bobData.hasValue("WorkTime") && !bobData.getValue("WorkTime").isNull())
			{
				workTime = bobData.doubleValue("WorkTime");
			}
			// A calendar without working hours per day falls back to 8. Example: WorkTime 50 on an
			// 8-hour day gives 8 * 50 / 100 = 4 hours, and 2 on a half working day.
			double hoursDay = calendar != null ? calendar.getWorkingHoursDay() : 8.0;
			if (hoursDay == 0)
			{
				hoursDay = 8.0;
			}
			hours = hoursDay * workTime / 100.0;
		}
		// Halving applies to weekday hours as well as to percentage hours.
		if (workingDay == Calendar.HALF_WORKING_DAY)
		{
			hours = hours / 2.0;
		}
		return hours;
	}

	/**
	 * The hours recorded in working times (WorkingTime: Employee, Date, Presence, Duration)
	 * from start to end, both days included, leaving out overtime entries.
	 */
	public double workTimeExceptOverTime(DateTime start, DateTime end)
	{
		double sum = 0.0;
		for (Document workingTime : getWorkingTimes(start, end, true))
		{
			// Only overtime is left out; every other presence, vacation included, adds its
			// Duration, and an empty Duration adds nothing.
			if (OVERTIME_PRESENCE.equals(workingTime.stringValue("Presence")))
			{
				continue;
			}
			if (!workingTime.getValue("Duration").isNull())
			{
				sum += workingTime.doubleValue("Duration");
			}
		}
		return sum;
	}

	/**
	 * The working times of the employee from start to end (days; either bound may be null),
	 * with the end day included or not.
	 */
	private List<Document> getWorkingTimes(DateTime start, DateTime end, boolean includeEnd)
	{
		Query query = new Query();
		query.setDocumentType("WorkingTime");
		query.setAccessControl(false);
		query.add(Query.exp("Employee", "=", new Value(bobData.createDocumentLink())));
		// All working times of the employee are fetched and the date range is applied in memory;
		// entries without Date are dropped.
		CollectionDocument found = application.performQuery(query);

		List<Document> result = new ArrayList<Document>();
		for (int i = 0; i < found.getDocumentCount(); i++)
		{
			Document workingTime = found.getDocument(i);
			DateTime date = workingTime.dateTimeValue("Date");
			if (date == null)
			{
				continue;
			}
			if (start != null && compareDays(date, start) < 0)
			{
				continue;
			}
			if (end != null)
			{
				int c = compareDays(date, end);
				// Compared by day: an entry on the end day is kept only with includeEnd, whatever
				// its time.
				if (c > 0 || (c == 0 && !includeEnd))
				{
					continue;
				}
			}
			result.add(workingTime);
		}
		return result;
	}

	// ------------------------------------------------------------------ vacation

	/**
	 * The vacation (days) the employee is entitled to from begin to end (end null: to the end
	 * of begin's year): the TotalVacation per year of every contract, prorated by the days of
	 * the contract within the range. Without contracts the employee's TotalVacation is
	 * prorated the same way.
	 */
	public double getYearlyVacation(DateTime begin, DateTime end, Application application) throws DatastoreException
	{
		// Both bounds are cut to midnight so the day counts below include both ends.
		DateTime from = startOfDay(begin);
		DateTime to;
		if (end != null)
		{
			to = startOfDay(end);
		}
		else
		{
			to = startOfDay(begin);
			to.set(java.util.Calendar.MONTH, java.util.Calendar.DECEMBER);
			to.set(java.util.Calendar.DAY_OF_MONTH, 31);
		}
		// A range that ends before it starts has no entitlement.
		if (compareDays(from, to) > 0)
		{
			return 0.0;
		}

		// The year length comes from the year of from, also when the range reaches into a later
		// year. Example: TotalVacation 30 over 184 days of a 365-day year gives 30 * 184 / 365 =
		// 15.12 days.
		double daysOfYear = from.getActualMaximum(java.util.Calendar.DAY_OF_YEAR);
		List<Document> contracts = getContracts();
		if (contracts.isEmpty())
		{
			if (bobData.hasValue("TotalVacation") && !bobData.getValue("TotalVacation").isNull())
			{
				// Without contracts the employee's own TotalVacation is prorated over the whole
				// range.
				return bobData.doubleValue("TotalVacation") * (daysBetween(from, to) + 1) / daysOfYear;
			}
			return 0.0;
		}

		double vacation = 0.0;
		for (Document contract : contracts)
		{
			if (!contract.hasValue("TotalVacation") || contract.getValue("TotalVacation").isNull())
			{
				continue;
			}
			DateTime cBegin = begin(contract);
			DateTime cEnd = end(contract);
			// The contract's days are clipped to the range, an open begin or end reaching the
			// range bound; a contract wholly outside the range leaves an empty overlap and is
			// skipped.
			DateTime overlapBegin = (cBegin == null || compareDays(cBegin, from) < 0) ? from : startOfDay(cBegin);
			DateTime overlapEnd = (cEnd == null || compareDays(cEnd, to) > 0) ? to : startOfDay(cEnd);
			if (compareDays(overlapBegin, overlapEnd) > 0)
			{
				continue;
			}
			vacation += contract.doubleValue("TotalVacation") * (daysBetween(overlapBegin, overlapEnd) + 1) / daysOfYear;
		}
		return vacation;
	}

	/**
	 * The bookings of the vacation account before the date. These are the stored bookings of
	 * type Vacation and, with calculate, the unsaved bookings calculated for the time after
	 * DateEntryHoliday (or from the first contract): the entitlement of each year (or of the
	 * rest of the year in which the calculation starts) and, per month, the vacation taken in
	 * working times (negative). The sum of the Amounts is the account at the date, in days.
	 */
	public Vector<Document> calculateHoliday(DateTime date, boolean calculate) throws DatastoreException
	{
		Vector<Document> bookings = getBookings(TYPE_VACATION, date);
		if (!calculate)
		{
			return bookings;
		}

		// Calculation starts the day after DateEntryHoliday, so days up to that date are covered
		// only by stored bookings.
		DateTime from = getCalculationStart("DateEntryHoliday");
		// A start after the date leaves only the stored bookings.
		if (from == null || compareDays(from, date) > 0)
		{
			return bookings;
		}

		// entitlements, one per year, booked on the first day of the year (or the start)
		DateTime yearStart = startOfDay(from);
		// Each pass covers yearStart to the 31st of December of its year, so the first year is
		// prorated from the start day and the year holding date is entitled in full, not just up
		// to date.
		while (yearStart.compareTo(date) < 0)
		{
			DateTime yearEnd = startOfDay(yearStart);
			yearEnd.set(java.util.Calendar.MONTH, java.util.Calendar.DECEMBER);
			yearEnd.set(java.util.Calendar.DAY_OF_MONTH, 31);
			double entitlement = getYearlyVacation(yearStart, yearEnd, application);
			// A year without entitlement adds no booking.
			if (entitlement != 0.0)
			{
				bookings.add(createCalculatedBooking(yearStart, entitlement, TYPE_VACATION,
					application.getCaption("Document", "Vacation") + " " + yearStart.get(java.util.Calendar.YEAR)));
			}
			// The next year starts on the day after the year end, the 1st of January.
			yearStart = startOfDay(yearEnd);
			yearStart.add(java.util.Calendar.DAY_OF_MONTH, 1);
		}

		// vacation taken, summed per month
		double month = 0.0;
		DateTime monthStart = null;
		// The date's own day is left out, matching getBookings, which takes only bookings before
		// the date; sorting by Date groups the vacation into runs of the same month.
		for (Document workingTime : sortByDate(getWorkingTimes(from, date, false)))
		{
			double days = getVacationDays(workingTime);
			if (days == 0.0)
			{
				continue;
			}
			DateTime wtDate = startOfDay(workingTime.dateTimeValue("Date"));
			// A new month closes the running sum as one negative booking dated on the first
			// vacation day of that month, not on the 1st.
			if (monthStart != null && !sameMonth(monthStart, wtDate))
			{
				bookings.add(createCalculatedBooking(monthStart, -month, TYPE_VACATION, monthCaption(monthStart)));
				month = 0.0;
				monthStart = null;
			}
			if (monthStart == null)
			{
				monthStart = wtDate;
			}
			month += days;
		}
		// The last month's sum is booked after the loop; working times without vacation days never
		// start a sum.
		if (monthStart != null && month != 0.0)
		{
			bookings.add(createCalculatedBooking(monthStart, -month, TYPE_VACATION, monthCaption(monthStart)));
		}
		return bookings;
	}

	/**
	 * The remaining vacation (days) at the date: the sum of calculateHoliday.
	 */
	public double calculateRemaningHoliday(DateTime date) throws DatastoreException
	{
		return sumAmounts(calculateHoliday(date, true));
	}

	/**
	 * The days of vacation one working time stands for: HalfVacation half a day; Vacation by
	 * Mode (1 half, 2 full day), else its Duration in planned hours of that day.
	 */
	private double getVacationDays(Document workingTime) throws DatastoreException
	{
		String presence = workingTime.stringValue("Presence");
		boolean vacation = false;
		for (String p : VACATION_PRESENCES)
		{
			vacation |= p.equals(presence);
		}
		if (!vacation)
		{
			return 0.0;
		}
		// HalfVacation is half a day whatever its Mode or Duration; Vacation and Holyday are
		// counted by Mode.
		if ("HalfVacation".equals(presence))
		{
			return 0.5;
		}
		// An empty Mode counts as hours.
		int mode = workingTime.hasValue("Mode") && !workingTime.getValue("Mode").isNull() ? workingTime.intValue("Mode") : TimeTrackerConstants.MODE_HOURS;
		if (mode == TimeTrackerConstants.MODE_HALFDAY)
		{
			return 0.5;
		}
		if (mode == TimeTrackerConstants.MODE_DAY)
		{
			return 1.0;
		}
		// In hours mode the Duration is divided by the planned hours of that day. Example: 4 hours
		// on an 8-hour day give 0.5; a day without planned hours divides by 8, and an empty
		// Duration counts as one full day.
		double hoursPerDay = getEstimatedWorkingTime(workingTime.dateTimeValue("Date"));
		if (hoursPerDay == 0.0)
		{
			hoursPerDay = 8.0;
		}
		return workingTime.getValue("Duration").isNull() ? 1.0 : workingTime.doubleValue("Duration") / hoursPerDay;
	}

	// ------------------------------------------------------------------ flexible time

	/**
	 * The bookings of the flexible time account before the date. These are the stored bookings
	 * of type Flexible Time and, with calculate, one unsaved booking per month for the time after
	 * DateEntryFlexibleTime (or from the first contract): the hours in working times minus the
	 * planned hours of the days of that month. The sum of the Amounts is the account in hours.
	 */
	public Vector calculateFlexibleTime(DateTime date, boolean calculate) throws DatastoreException
	{
		Vector<Document> bookings = getBookings(TYPE_FLEXIBLE_TIME, date);
		if (!calculate)
		{
			return bookings;
		}

		// The start is the day after DateEntryFlexibleTime, else the first contract's begin or
		// DateHired; with none known only stored bookings are returned.
		DateTime from = getCalculationStart("DateEntryFlexibleTime");
		if (from == null)
		{
			return bookings;
		}
		DateTime day = startOfDay(from);
		// The day of date itself is not counted, matching getBookings, which keeps only bookings
		// before it; a start on or after it adds no booking.
		DateTime last = startOfDay(date);

		// worked hours per day
		List<Document> workingTimes = getWorkingTimes(day, last, false);

		double month = 0.0;
		DateTime monthStart = null;
		// day comes from startOfDay and is advanced in place, one calendar day per pass.
		while (compareDays(day, last) < 0)
		{
			// On the first day of a new month the previous month's balance is booked on its first
			// calculated day, which is the start day in the first month and the 1st in later ones.
			if (monthStart != null && !sameMonth(monthStart, day))
			{
				bookings.add(createCalculatedBooking(monthStart, month, TYPE_FLEXIBLE_TIME, monthCaption(monthStart)));
				month = 0.0;
				monthStart = null;
			}
			if (monthStart == null)
			{
				monthStart = startOfDay(day);
			}
			// Each day subtracts its planned hours and adds every Duration recorded that day,
			// overtime included. Example: a month of 20 working days at 8 hours with 165 recorded
			// hours books 165 - 160 = +5.
			month -= getEstimatedWorkingTime(day);
			// The working times are scanned in full for each day, so the cost grows with days
			// times entries.
			for (Document workingTime : workingTimes)
			{
				if (compareDays(workingTime.dateTimeValue("Date"), day) == 0 && !workingTime.getValue("Duration").isNull())
				{
					month += workingTime.doubleValue("Duration");
				}
			}
			day.add(java.util.Calendar.DAY_OF_MONTH, 1);
		}
		// The last month is booked only when its balance is not practically zero; earlier months
		// are booked even at 0.
		if (monthStart != null && Math.abs(month) > 0.000001)
		{
			bookings.add(createCalculatedBooking(monthStart, month, TYPE_FLEXIBLE_TIME, monthCaption(monthStart)));
		}
		return bookings;
	}

	// ------------------------------------------------------------------ bookings

	/**
	 * Creates an unsaved booking of the employee's time account: BookingDate, Amount, Type,
	 * Description and Note; InclusiveTimeBooking where the template has it. Returns null when the
	 * account of the type is already closed at the date (the employee's DateEntry field of the
	 * type is on or after it), as no booking may go there any more.
	 */
	public Document createTimeAccountChange(DateTime date, double amount, String type, String description, String note,
		boolean inclusiveTimeBooking)
	{
		// Types without an entry field, such as PayedOffTime, are never refused, and a null date
		// skips the check and leaves BookingDate empty. Example: with DateEntryHoliday on the
		// 31st, a Vacation booking on that day or before gives null and one on the next day is
		// created.
		String entryField = getEntryField(type);
		if (entryField != null && bobData.hasValue(entryField) && !bobData.getValue(entryField).isNull() && date != null
			&& compareDays(bobData.dateTimeValue(entryField), date) >= 0)
		{
			return null;
		}

		// The booking is only created here; saveTimeAccountChange stores it.
		Document booking = application.createDocument(TIME_ACCOUNT_CHANGE);
		booking.setValue("Employee", bobData.createDocumentLink());
		if (date != null)
		{
			booking.setValue("BookingDate", date);
		}
		booking.setValue("Amount", amount);
		booking.setValue("Type", type);
		booking.setValue("Description", description);
		// Note and InclusiveTimeBooking are set only where the booking template has the field.
		if (booking.hasValue("Note"))
		{
			booking.setValue("Note", note);
		}
		if (booking.hasValue("InclusiveTimeBooking"))
		{
			booking.setValue("InclusiveTimeBooking", inclusiveTimeBooking);
		}
		return booking;
	}

	/**
	 * Saves a booking; with recalculate the employee's account figures are brought up to date
	 * afterwards.
	 */
	public void saveTimeAccountChange(Document booking, boolean recalculate) throws DatastoreException, ApplicationException
	{
		// The booking is saved before the recalculation so getBookings finds it for the new
		// balances.
		booking.save(true);
		if (recalculate)
		{
			recalculateTimes();
		}
	}

	/**
	 * Brings the account figures of the employee up to date, where its template has them:
	 * RemainingHoliday (days) and FlexibleTime (hours), both as of now. The employee is then
	 * saved without notifying its listeners.
	 */
	public void recalculateTimes() throws DatastoreException, ApplicationException
	{
		// Both balances are taken as of application.now; the working times of now's own day are
		// not counted by either calculation.
		DateTime now = application.now();
		boolean changed = false;
		if (bobData.hasValue("RemainingHoliday"))
		{
			bobData.setValue("RemainingHoliday", calculateRemaningHoliday(now));
			changed = true;
		}
		if (bobData.hasValue("FlexibleTime"))
		{
			bobData.setValue("FlexibleTime", sumAmounts(calculateFlexibleTime(now, true)));
			changed = true;
		}
		if (changed)
		{
			// Saved only when at least one field was written.
			bobData.save(true, false);
		}
	}

	/**
	 * The stored bookings of a type with a BookingDate before the date (date null: all).
	 */
	private Vector<Document> getBookings(String type, DateTime date)
	{
		Query query = new Query();
		query.setDocumentType(TIME_ACCOUNT_CHANGE);
		query.setAccessControl(false);
		query.add(Query.exp("Employee", "=", new Value(bobData.createDocumentLink())));
		query.add(Query.exp("Type", "=", new Value(type)));
		CollectionDocument found = application.performQuery(query);

		Vector<Document> bookings = new Vector<Document>();
		for (int i = 0; i < found.getDocumentCount(); i++)
		{
			Document booking = found.getDocument(i);
			DateTime bookingDate = booking.dateTimeValue("BookingDate");
			// A booking without BookingDate is always included; the comparison is by instant, so a
			// booking earlier on the date's own day counts when its time lies before date's.
			if (date == null || bookingDate == null || bookingDate.compareTo(date) < 0)
			{
				bookings.add(booking);
			}
		}
		return bookings;
	}

	/**
	 * An unsaved booking of a calculated movement.
	 */
	private Document createCalculatedBooking(DateTime date, double amount, String type, String description)
	{
		// Only these five fields are set; Note and InclusiveTimeBooking stay as the template has
		// them.
		Document booking = application.createDocument(TIME_ACCOUNT_CHANGE);
		booking.setValue("Employee", bobData.createDocumentLink());
		booking.setValue("BookingDate", date);
		booking.setValue("Amount", amount);
		booking.setValue("Type", type);
		booking.setValue("Description", description);
		return booking;
	}

	/**
	 * The first day that is calculated for an account: the day after its entry date on the
	 * employee, else the begin of the first contract, else DateHired. Null if none is known.
	 */
	private DateTime getCalculationStart(String entryField)
	{
		if (bobData.hasValue(entryField) && !bobData.getValue(entryField).isNull())
		{
			// The entry date is the last closed day, so calculation begins on the next day.
			DateTime start = startOfDay(bobData.dateTimeValue(entryField));
			start.add(java.util.Calendar.DAY_OF_MONTH, 1);
			return start;
		}
		List<Document> contracts = getContracts();
		// Contracts are sorted by begin; when the first has no ContractBegin, which sorts it
		// first, the start falls back to DateHired.
		if (!contracts.isEmpty() && begin(contracts.get(0)) != null)
		{
			return startOfDay(begin(contracts.get(0)));
		}
		if (bobData.hasValue("DateHired") && !bobData.getValue("DateHired").isNull())
		{
			return startOfDay(bobData.dateTimeValue("DateHired"));
		}
		return null;
	}

	/**
	 * The employee's field holding the date up to which an account is closed.
	 */
	private static String getEntryField(String type)
	{
		if (TYPE_VACATION.equals(type))
		{
			return "DateEntryHoliday";
		}
		if (TYPE_FLEXIBLE_TIME.equals(type))
		{
			return "DateEntryFlexibleTime";
		}
		// Overtime and Special Time bookings are closed by their own entry fields; any other type
		// has none.
		if ("Overtime".equals(type))
		{
			return "DateEntryOvertime";
		}
		if ("Special Time".equals(type))
		{
			return "DateEntrySpecialTime";
		}
		return null;
	}

	/**
	 * The sum of the Amounts of bookings.
	 */
	private static double sumAmounts(List bookings)
	{
		double sum = 0.0;
		for (Object booking : bookings)
		{
			Document document = (Document) booking;
			// Bookings with an empty Amount add nothing; an empty list sums to 0.
			if (!document.getValue("Amount").isNull())
			{
				sum += document.doubleValue("Amount");
			}
		}
		return sum;
	}

	// ------------------------------------------------------------------ unit groups

	/**
	 * Name of the access group of the managers of the employee's units, e.g. "E1_UnitManagers".
	 */
	public static String getUnitManagersGroupName(Application application, DocumentLink employee)
	{
		return getKey(application, employee) + "_UnitManagers";
	}

	/**
	 * Name of the access group of the members of the employee's units, e.g. "E1_UnitMembers".
	 */
	public static String getUnitMembersGroupName(Application application, DocumentLink employee)
	{
		return getKey(application, employee) + "_UnitMembers";
	}

	/**
	 * The key of the linked employee; a link that cannot be resolved becomes a RuntimeException.
	 */
	private static String getKey(Application application, DocumentLink employee)
	{
		try
		{
			// Only the first key of the link is used; a link that finds no document comes out as a
			// RuntimeException wrapping DataNotFoundException, so callers need no checked
			// exception.
			return Links.getFirstKey(application, employee);
		}
		catch (DataNotFoundException ex)
		{
			throw new RuntimeException(ex);
		}
	}

	// ------------------------------------------------------------------ dates

	private static DateTime begin(Document contract)
	{
		// An empty ContractBegin gives null, which compareDays ranks as the earliest day.
		return contract.getValue("ContractBegin").isNull() ? null : contract.dateTimeValue("ContractBegin");
	}

	private static DateTime end(Document contract)
	{
		// An empty ContractEnd gives null, meaning open-ended; callers test for null before
		// comparing, since compareDays would rank it earliest.
		return contract.getValue("ContractEnd").isNull() ? null : contract.dateTimeValue("ContractEnd");
	}

	/**
	 * A copy of the date at midnight.
	 */
	private static DateTime startOfDay(DateTime date)
	{
		// The result is a separate object, which lets callers such as calculateFlexibleTime
		// advance it in place.
		DateTime day = new DateTime(date.getTime());
		day.set(java.util.Calendar.HOUR_OF_DAY, 0);
		day.set(java.util.Calendar.MINUTE, 0);
		day.set(java.util.Calendar.SECOND, 0);
		day.set(java.util.Calendar.MILLISECOND, 0);
		return day;
	}

	/**
	 * Compares the days of two dates, ignoring the time; null counts as the earliest day.
	 */
	private static int compareDays(DateTime a, DateTime b)
	{
		if (a == null || b == null)
		{
			return a == b ? 0 : (a == null ? -1 : 1);
		}
		// Both sides are cut to midnight before comparing, so two times on the same day compare
		// equal.
		return startOfDay(a).compareTo(startOfDay(b));
	}

	/**
	 * The number of days from a to b (b after a gives a positive number).
	 */
	private static long daysBetween(DateTime a, DateTime b)
	{
		// Rounding absorbs a day of 23 or 25 hours at a daylight saving change. Example: two
		// midnights one week apart give 7 even when the week holds a clock change.
		long ms = startOfDay(b).getTimeInMillis() - startOfDay(a).getTimeInMillis();
		return Math.round(ms / 86400000.0);
	}

	private static boolean sameMonth(DateTime a, DateTime b)
	{
		// The year is compared too, so January of two years are different months.
		return a.get(java.util.Calendar.YEAR) == b.get(java.util.Calendar.YEAR)
			&& a.get(java.util.Calendar.MONTH) == b.get(java.util.Calendar.MONTH);
	}

	private static String monthCaption(DateTime month)
	{
		// MONTH counts from 0, hence the + 1; March gives 3/ followed by the year.
		return (month.get(java.util.Calendar.MONTH) + 1) + "/" + month.get(java.util.Calendar.YEAR);
	}

	private static String weekdayName(DateTime date)
	{
		String[] names = { "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday" };
		// DAY_OF_WEEK counts from 1 for Sunday, so subtracting 1 indexes the array that starts
		// with Sunday; the name builds fields such as PlannedTimeMonday.
		return names[date.get(java.util.Calendar.DAY_OF_WEEK) - 1];
	}

	private static boolean hasAnyWeekdayTime(Document contract)
	{
		// Any one filled weekday field switches getEstimatedWorkingTime to weekday hours.
		String[] names = { "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday" };
		for (String name : names)
		{
			String field = "PlannedTime" + name;
			if (contract.hasValue(field) && !contract.getValue(field).isNull())
			{
				return true;
			}
		}
		return false;
	}

	private static List<Document> sortByDate(List<Document> documents)
	{
		// The list is copied so the caller's list keeps its order; every entry has a Date, as
		// getWorkingTimes drops those without.
		List<Document> sorted = new ArrayList<Document>(documents);
		sorted.sort((x, y) -> x.dateTimeValue("Date").compareTo(y.dateTimeValue("Date")));
		return sorted;
	}
}
