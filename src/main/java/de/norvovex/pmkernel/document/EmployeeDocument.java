/*
 * Represents an employee from an Employee document. fetch() copies the scalar fields into
 * EmployeeData and clears contracts, units, cost center, calendar and jobs; the load* overrides
 * fill those again. Contracts, jobs and working times are the documents that
 * DocumentEntities.findLinking finds through their Employee field. The WorkingTime documents feed
 * the vacation, absence and compensation lookups. findPlannedWorkingTimes combines contracts,
 * calendar, Filiale holidays and absences into hours per day. Day boundaries always come from
 * java.util.Calendar in the default time zone.
 */
package de.norvovex.pmkernel.document;

import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;

import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.util.DateList;
import com.infodesire.v20.util.time.PureDate;

import de.norvovex.pmkernel.EmployeeContract;
import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.Job;
import de.norvovex.pmkernel.Unit;
import de.norvovex.pmkernel.WorkingTime;
import de.norvovex.pmkernel.WorkingTimeMode;
import de.norvovex.pmkernel.WorkingTimeType;
import de.norvovex.pmkernel.cache.ComputationCache;
import de.norvovex.pmkernel.data.EmployeeData;
import de.norvovex.pmkernel.model.EntityListImpl;
import de.norvovex.pmkernel.util.CalendarUtils;
import de.norvovex.projectile.Projectile;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Employee entity backed by an Employee document (key Employee). Contact data is copied when the
 * object is built; contracts (EmployeeContract documents), jobs (Job documents) and working times
 * (WorkingTime documents) are the documents that link the employee in their Employee field. The
 * calendar is the one of the employee's Filiale.
 */
public class EmployeeDocument extends EmployeeData implements DocumentBasedEntity {


    /**
     * Source for every lazy load, find() and getPersonalNumber(). Values copied from it only
     * change on reload().
     */
    private Document document;


    public EmployeeDocument( Document document )
    {
        this.document = document;
        fetch();
    }


    private void fetch()
    {
        id = document.stringValue( "Employee" );
        filiale = DocumentEntities.stringValue( document, "Filiale" );
        costCenter = DocumentEntities.stringValue( document, "CostCenter" );
        // WorkTime, MaxCapability and Active are assigned only when present and non-null.
        // Otherwise the values already held in EmployeeData stay, also across a reload.
        if ( document.hasValue( "WorkTime" ) && !document.getValue( "WorkTime" ).isNull() )
            workTime = document.doubleValue( "WorkTime" );
        if ( document.hasValue( "MaxCapability" ) && !document.getValue( "MaxCapability" ).isNull() )
            setMaxCapability( document.doubleValue( "MaxCapability" ) );
        if ( document.hasValue( "Active" ) && !document.getValue( "Active" ).isNull() )
            active = document.booleanValue( "Active" );
        setName( DocumentEntities.stringValue( document, "Name" ) );
        setFirstName( DocumentEntities.stringValue( document, "FirstName" ) );
        setAddress( DocumentEntities.stringValue( document, "Address" ) );
        setPostalCode( DocumentEntities.stringValue( document, "PostalCode" ) );
        setCity( DocumentEntities.stringValue( document, "City" ) );
        setCountry( DocumentEntities.stringValue( document, "Country" ) );
        setWorkPhone( DocumentEntities.stringValue( document, "WorkPhone" ) );
        setHomePhone( DocumentEntities.stringValue( document, "HomePhone" ) );
        setHandy( DocumentEntities.stringValue( document, "Handy" ) );
        setEmail( DocumentEntities.stringValue( document, "Email" ) );
        setDepartment( DocumentEntities.stringValue( document, "Department" ) );
        setFunction( DocumentEntities.stringValue( document, "Function" ) );
        setStatus( DocumentEntities.stringValue( document, "Status" ) );
        setUnlimitedPlanable( DocumentEntities.booleanValue( document, "UnlimitedPlanable" ) );
        setTrackingRestriction( DocumentEntities.dateValue( document, "TrackingRestriction" ) );
        setTrackingRestrictionPrev( DocumentEntities.dateValue( document, "TrackingRestrictionPrev" ) );
        setLastHolidayBookingDate( DocumentEntities.dateValue( document, "LastHolidayBookingDate" ) );
        // These are cleared on every fetch, so nothing loaded from the earlier document state
        // survives a reload.
        setContracts( null );
        setUnits( null );
        setCostCenterDocument( null );
        calendar = null;
        jobs = null;
    }


    @Override
    public String getPersonalNumber()
    {
        // Read from the document on every call rather than copied by fetch, so it follows the
        // document's current in-memory value.
        return DocumentEntities.stringValue( document, "PersonalNumber" );
    }


    @Override
    public String getCaption( boolean includeType )
    {
        return document.getDisplayName( includeType );
    }


    @Override
    protected void loadContracts()
    {
        EntityListImpl<EmployeeContract> contracts = new EntityListImpl<EmployeeContract>();
        // The last argument names ContractBegin. findContract returns the first matching contract
        // in this list's order, so that order decides which of two overlapping contracts applies
        // to a day.
        CollectionDocument documents = DocumentEntities.findLinking( document, "EmployeeContract", "Employee", "ContractBegin" );
        for ( int i = 0; documents != null && i < documents.getDocumentCount(); i++ )
            contracts.add( new EmployeeContractDocument( documents.getDocument( i ), this ) );
        setContracts( contracts );
    }


    /**
     * The calendar of the employee's Filiale, or the default one of the Config document.
     */
    @Override
    protected void loadCalendar()
    {
        calendar = CalendarUtils.getCalendar( filiale, document.getApplication(), true );
    }


    @Override
    protected Set<Job> loadJobs()
    {
        Set<Job> result = new HashSet<Job>();
        CollectionDocument documents = DocumentEntities.findLinking( document, "Job", "Employee", null );
        for ( int i = 0; documents != null && i < documents.getDocumentCount(); i++ )
            result.add( new Job( documents.getDocument( i ) ) );
        return result;
    }


    /**
     * The jobs whose planning period overlaps start to end. A missing bound is open; a job without
     * planned dates counts as overlapping.
     */
    @Override
    protected Set<Job> loadJobs( PureDate start, PureDate end )
    {
        Set<Job> result = new HashSet<Job>();
        // This calls loadJobs() again, so every ranged call repeats the document search instead of
        // reusing jobs loaded earlier.
        for ( Job job : loadJobs() ) {
            Date begin = job.getBeginDatePlanning();
            Date finish = job.getEndDatePlanning();
            // Only a begin strictly after the range end, or a finish strictly before the range
            // start, excludes a job. A job that just touches a bound is therefore kept.
            if ( end != null && begin != null && begin.after( end.getTime() ) )
                continue;
            if ( start != null && finish != null && finish.before( start.getTime() ) )
                continue;
            result.add( job );
        }
        return result;
    }


    @Override
    protected void loadCostCenterDocument()
    {
        Document costCenter = DocumentEntities.follow( document, "CostCenter" );
        if ( costCenter != null )
            setCostCenterDocument( new CostCenterDocument( costCenter ) );
    }


    /**
     * The units listed in the Units collection; broken links are logged and skipped.
     */
    @Override
    protected void loadUnits()
    {
        EntityListImpl<Unit> units = new EntityListImpl<Unit>();
        // Without a Units field the result is an empty list, never null.
        if ( document.hasValue( "Units" ) ) {
            ValueList collection = document.collectionValue( "Units" );
            for ( int i = 0; i < collection.size(); i++ ) {
                // Empty entries are skipped silently; only lookups that fail are logged.
                if ( collection.get( i ) == null || collection.get( i ).isNull() )
                    continue;
                try {
                    // Any exception from the lookup or from building the UnitDocument is caught
                    // and logged, and that entry is left out.
                    units.add( new UnitDocument( document.getApplication().getDocument( collection.get( i ).documentLinkValue() ) ) );
                } catch( Exception ex ) {
                    document.getApplication().log( ex );
                }
            }
        }
        setUnits( units );
    }


    @Override
    public DateList<WorkingTime> findVacations( Date start, Date end )
    {
        return findWorkingTimes( start, end, Kind.VACATION );
    }


    @Override
    public DateList<WorkingTime> findAbsences( Date start, Date end )
    {
        return findWorkingTimes( start, end, Kind.ABSENCE );
    }


    @Override
    public DateList<WorkingTime> findSparetimeCompensations( Date start, Date end )
    {
        return findWorkingTimes( start, end, Kind.SPARETIME_COMPENSATION );
    }


    /**
     * Selects which presence test findWorkingTimes applies.
     */
    private enum Kind { VACATION, ABSENCE, SPARETIME_COMPENSATION }


    /**
     * The employee's working times from start to end (both inclusive, null is open) of the kind,
     * by date. Absences are all kinds but the presences; vacations are the (half) vacations;
     * sparetime compensations carry "SparetimeCompensation" in their presence.
     */
    private DateList<WorkingTime> findWorkingTimes( Date start, Date end, Kind kind )
    {
        DateList<WorkingTime> result = new DateList<WorkingTime>();
        // On each call, all of the employee's WorkingTime documents are read and filtered in
        // memory; the three public find methods share no results.
        CollectionDocument documents = DocumentEntities.findLinking( document, "WorkingTime", "Employee", "Date" );
        for ( int i = 0; documents != null && i < documents.getDocumentCount(); i++ ) {
            WorkingTimeDocument workingTime = new WorkingTimeDocument( documents.getDocument( i ) );
            Date date = workingTime.getDate();
            if ( date == null )
                continue;
            // start is compared with midnight of its day and end with the last millisecond of its
            // day. Both days are therefore fully included, whatever their time of day.
            if ( start != null && date.before( dayStart( start ) ) )
                continue;
            if ( end != null && date.after( dayEnd( end ) ) )
                continue;
            // A working time without a presence belongs to no kind, not even to absences.
            String presence = workingTime.getPresence();
            if ( presence == null )
                continue;
            boolean matches;
            if ( kind == Kind.VACATION )
                matches = presence.equals( WorkingTimeType.HOLIDAY.toString() ) || presence.equals( WorkingTimeType.HALF_VACATION.toString() );
            else if ( kind == Kind.SPARETIME_COMPENSATION )
                matches = presence.indexOf( "SparetimeCompensation" ) >= 0;
            else
                matches = !presence.equals( WorkingTimeType.PRESENT.toString() ) && !presence.equals( WorkingTimeType.PRESENT_PLANNED.toString() );
            if ( matches )
                result.put( date, workingTime );
        }
        return result;
    }


    /**
     * For each day from start to end: the contract's planned hours for the weekday (or the
     * calendar's hours per day times the work time percentage on the calendar's working days),
     * reduced by holidays of the Filiale and, if asked, by absences (a half day by half, an hour
     * absence by its hours). Days with nothing left get no
     * entry. An inactive employee gets none unless includeInactive is set.
     */
    @Override
    public DateList<Double> findPlannedWorkingTimes( Projectile projectile, Date start, Date end,
        ComputationCache computationCache, boolean includeInactive, boolean considerAbsences,
        FindContract findContract )
    {
        DateList<Double> result = new DateList<Double>();
        // A missing bound gives an empty result rather than an open range.
        if ( start == null || end == null || ( !includeInactive && !getActive() ) )
            return result;

        de.norvovex.pmkernel.Calendar calendar = getCalendar();
        // Absences are fetched once for the whole range and matched to each day below.
        DateList<WorkingTime> absences = considerAbsences ? findAbsences( start, end ) : null;

        Calendar day = Calendar.getInstance();
        // Whole days are walked from start's midnight to end's midnight inclusive. Calendar.add
        // carries over month and year ends.
        day.setTime( dayStart( start ) );
        Date last = dayStart( end );
        while ( !day.getTime().after( last ) ) {
            Date date = day.getTime();
            // The contract is looked up day by day, so a contract change inside the range takes
            // effect from its begin day. A day without a contract gets 0 hours.
            EmployeeContract contract = findContract( date, findContract );
            double hours = 0;
            if ( contract != null ) {
                int dayOfWeek = day.get( Calendar.DAY_OF_WEEK );
                // Weekday capacities take precedence over the calendar, and the contract's value
                // for that weekday is used as is, including 0.
                if ( contract.getHasWeekdayCapacities() ) {
                    hours = contract.getWeekdayCapacity( dayOfWeek );
                }
                else if ( calendar != null && isWorkingWeekday( dayOfWeek, calendar.getWorkingDaysWeek() ) ) {
                    // A contract work time of 0 or less falls back to the employee's. For example,
                    // 8 hours per day with a work time of 50 gives 8 * 50 / 100 = 4 hours.
                    double workTime = contract.getWorkTime() > 0 ? contract.getWorkTime() : getWorkTime();
                    hours = calendar.getWorkingHoursDay() * workTime / 100.0;
                }
            }
            if ( hours > 0 && projectile != null && getFiliale() != null ) {
                // The holiday value is used as the share of the day off: 0.5 turns 8 hours into 4,
                // and 1.0 leaves 0 so the day gets no entry.
                double holiday = projectile.isHoliday( getFiliale(), document, new PureDate( date ), null, null );
                hours = hours * ( 1.0 - holiday );
            }
            if ( hours > 0 && absences != null ) {
                // Every absence on the same day applies in turn. Two half-day absences on an
                // 8-hour day leave 2 hours. An hours absence of 3 turns 8 into 5, and the result
                // never drops below 0.
                for ( WorkingTime absence : absences.values() ) {
                    if ( sameDay( absence.getDate(), date ) ) {
                        if ( absence.getMode() == WorkingTimeMode.HALF_DAY )
                            hours = hours / 2.0;
                        else if ( absence.getMode() == WorkingTimeMode.HOURS )
                            hours = Math.max( 0, hours - absence.getDuration() );
                        else
                            hours = 0;
                    }
                }
            }
            if ( hours > 0 )
                result.put( date, Double.valueOf( hours ) );
            day.add( Calendar.DATE, 1 );
        }
        return result;
    }


    /**
     * The contract valid on the day (ONLY_SUITABLE), or null.
     */
    private EmployeeContract findContract( Date date, FindContract findContract )
    {
        // The first contract in list order whose begin and end days enclose the date is returned.
        // A null begin or end leaves that side open.
        for ( int i = 0; i < getContracts().size(); i++ ) {
            EmployeeContract contract = getContracts().getEntity( i );
            Date begin = contract.getBegin() == null ? null : dayStart( contract.getBegin() );
            // The end is compared by its midnight, so the contract covers its whole last day.
            Date finish = contract.getEnd() == null ? null : dayStart( contract.getEnd() );
            if ( ( begin == null || !date.before( begin ) ) && ( finish == null || !date.after( finish ) ) )
                return contract;
        }
        return null;
    }


    /**
     * The first workingDaysWeek days from Monday are working days; a value outside 1 to 7
     * counts Monday to Friday.
     */
    public static boolean isWorkingWeekday( int dayOfWeek, double workingDaysWeek )
    {
        // Fractional values round up, so 4.5 gives 5 (Monday to Friday). Values of 0 or 8 fall
        // back to 5.
        int days = (int) Math.ceil( workingDaysWeek );
        if ( days < 1 || days > 7 )
            days = 5;
        // Monday is 1, Sunday 7
        int index = dayOfWeek == Calendar.SUNDAY ? 7 : dayOfWeek - 1;
        // Saturday, 7 in Calendar, becomes index 6, so it is a working day only when days is 6 or
        // 7.
        return index <= days;
    }


    private static Date dayStart( Date date )
    {
        // Midnight is taken in the default time zone, as for every other day boundary in this
        // class.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime( date );
        calendar.set( Calendar.HOUR_OF_DAY, 0 );
        calendar.set( Calendar.MINUTE, 0 );
        calendar.set( Calendar.SECOND, 0 );
        calendar.set( Calendar.MILLISECOND, 0 );
        return calendar.getTime();
    }


    private static Date dayEnd( Date date )
    {
        // Counted as 24 hours after the day's midnight, minus one millisecond.
        return new Date( dayStart( date ).getTime() + 24L * 3600 * 1000 - 1 );
    }


    private static boolean sameDay( Date a, Date b )
    {
        // A null on either side is never the same day, so undated absences reduce no hours.
        return a != null && b != null && dayStart( a ).equals( dayStart( b ) );
    }


    @Override
    public Document getDocument()
    {
        return document;
    }


    @Override
    public Entity find( String id )
    {
        Document found = DocumentEntities.find( document, "Employee", id );
        return found == null ? null : new EmployeeDocument( found );
    }


    @Override
    public void reload() throws DatastoreException
    {
        // The document is reloaded first so that fetch reads the stored values and clears the
        // lazily loaded data.
        document.reload();
        fetch();
    }
}
