/*
 * Static helpers for the time tracker. They map confirmation settings to date periods and check a
 * day's tracked hours against configured maxima. They also cap assessable time for a single value,
 * a day and a commissioned job, and build option lists (occupations, sub-occupations, service
 * customers, customers) for a job. Most methods read limits from the TimeTrackerBase configuration
 * or the Projectile settings, and load Job and Project documents through links with access control
 * switched off. The option-list methods share one pattern: check an optional caller-supplied
 * cache, compute, log or swallow lookup failures while still returning a possibly empty list, then
 * store that list in the cache.
 */
package de.norvovex.util;

import com.infodesire.v20.J;
import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.config.ClientsDatastore;
import com.infodesire.v20.cache.MemorySensitiveCache;
import com.infodesire.v20.common.constants.LogLevel;
import com.infodesire.v20.common.constants.NamedPeriod;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.QueryManager;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Sorting;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.base.ValueListImpl;
import com.infodesire.v20.document.link.Links;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.parser.query.ParseException;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.DateUtils;
import com.infodesire.v20.util.SimpleCompoundKey;
import com.infodesire.v20.util.StringUtils;
import com.infodesire.v20.util.TimePeriod;

import de.norvovex.pmkernel.DocumentType;
import de.norvovex.pmkernel.cache.ProjectHierarchyCache;
import de.norvovex.pmkernel.util.BillingUtils;
import de.norvovex.project.Project;
import de.norvovex.projectile.Projectile;
import de.norvovex.tracking_2.Day;
import de.norvovex.tracking_2.DependentTimePeriod;
import de.norvovex.tracking_2.TTType;
import de.norvovex.tracking_2.TimeTrackerBase;
import de.norvovex.tracking_2.config.AssessableTimeMode;
import de.norvovex.tracking_2.config.UseAssessableTimeOptions;
import de.norvovex.tracking_2.util.TTUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TimeTrackerUtils {

    /**
     * Lookup from a (confirmation action, period name) pair to a named period. "LastCalendarMonth"
     * picks the previous week, month or quarter, and "ActualMonth" picks the current one. The
     * static initializer below fills it once, and the shown code only reads it afterwards.
     */
    static Map<SimpleCompoundKey, NamedPeriod> ttConfirmPeriod;

    static {
        ttConfirmPeriod = new HashMap<>();
        ttConfirmPeriod.put(new SimpleCompoundKey("LastCalendarMonth", "Weekly"), NamedPeriod.LAST_CALENDAR_WEEK);
        ttConfirmPeriod.put(new SimpleCompoundKey("LastCalendarMonth", "Monthly"), NamedPeriod.LAST_CALENDAR_MONTH);
        ttConfirmPeriod.put(new SimpleCompoundKey("LastCalendarMonth", "Quartal"), NamedPeriod.LAST_QUARTER);
        ttConfirmPeriod.put(new SimpleCompoundKey("ActualMonth", "Weekly"), NamedPeriod.THIS_WEEK);
        ttConfirmPeriod.put(new SimpleCompoundKey("ActualMonth", "Monthly"), NamedPeriod.THIS_MONTH);
        ttConfirmPeriod.put(new SimpleCompoundKey("ActualMonth", "Quartal"), NamedPeriod.THIS_QUARTER);
    }

    /**
     * Resolves the named period for a confirmation action. A null action yields null, and a null
     * period name falls back to "Monthly", so ("ActualMonth", null) gives THIS_MONTH. Any pair not
     * in the table, such as an unknown action, also yields null.
     */
    static public NamedPeriod getNamedPeriod(String ttConfirmationAction, String ttConfirmationPeriod) {

        if (ttConfirmationAction == null) return null;
        String ttConfirmPeriodName = ttConfirmationPeriod;
        if (ttConfirmPeriodName == null) ttConfirmPeriodName = "Monthly";

        return ttConfirmPeriod.get(new SimpleCompoundKey(ttConfirmationAction, ttConfirmPeriodName));

    }

    /**
     * Builds the concrete confirmation period around the application's current local time, using
     * the period name from the Projectile settings. It returns null when getNamedPeriod finds no
     * match, so callers must handle a missing period.
     */
    static public TimePeriod getTimePeriodForTTConfirmation(String ttConfirmationAction, Application application) {

        TimePeriod period = null;

        Projectile projectile = (Projectile) application.getComponentOfType(Projectile.class);
        String ttConfirmPeriodName = projectile.getSettings().getTimeTrackerConfirmationPeriod();
        NamedPeriod namedPeriod = getNamedPeriod(ttConfirmationAction, ttConfirmPeriodName);

        if (namedPeriod != null) {
            // The period is anchored at the current local time, so the same named period gives
            // different dates on different days.
            period = DateUtils.createPeriod(namedPeriod, application.getLocalTime().now());
        }

        return period;

    }

    /**
     * Moves a monthly period so that it starts on a configured day instead of the first. A shifted
     * period is built only when the begin setting is above 1 and the period name is "Monthly". In
     * every other case the result is null, not the input period.
     */
    static public TimePeriod shiftPeriod(TimePeriod period, Application application) {
        TimePeriod result = null;
        Projectile projectile = (Projectile) application.getComponentOfType(Projectile.class);
        String periodName = projectile.getSettings().getTimeTrackerConfirmationPeriod();
        int shiftBy = projectile.getSettings().getTimeTrackerConfirmationPeriodBegin();

        if (shiftBy > 1 && periodName != null && periodName.equals("Monthly")) {
            DateTime begin = new DateTime(period.getStart());
            DateTime end = new DateTime(period.getEnd());
            // Begin goes back one month and then forward shiftBy - 1 days, while end's day of
            // month becomes shiftBy - 1. With Calendar field semantics, May 1 to May 31 with
            // shiftBy 5 becomes April 5 to May 4, so each month-long window ends the day before
            // the next one begins.
            begin.add(Calendar.MONTH, -1);
            begin.add(Calendar.DAY_OF_MONTH, shiftBy - 1);
            end.set(Calendar.DAY_OF_MONTH, shiftBy - 1);
            result = new TimePeriod(begin, end);
        }

        return result;
    }

    /**
     * Clamps an assessable time to the configured maximum. A null input, or a configuration with
     * no maximum, returns the input unchanged. Otherwise the smaller of the two is returned, so
     * 9.5 with a max of 8 becomes a new Value of 8.
     */
    static public Value capTime(Value assessableTime, TimeTrackerBase base) {

        if (assessableTime != null && !base.getConfig().getNull_MaxAssessableTime()) {
            double max = base.getConfig().getMaxAssessableTime();
            if (max < assessableTime.doubleValue()) assessableTime = new Value(max);
        }

        return assessableTime;
    }

    /**
     * Checks a day's tracked hours against up to three configured limits: overall, for external
     * employees and for external projects. Each exceeded limit adds its own error message for
     * dayIndex to the base, so one call can add several. The result is false if any limit is
     * exceeded, and true when none is configured.
     */
    static public boolean actualTimeOK(TimeTrackerBase base, List<DependentTimePeriod> periods, Day day, int dayIndex) {


        boolean savingOk = true;

        Application application = base.getApplication();

        Double maxActualTime = null;
        Double maxActualTimeExternalProject = null;
        Double maxActualTimeExternalEmployee = null;

        if (!base.getConfig().getNull_MaxActualTime()) maxActualTime = base.getConfig().getMaxActualTime();
        if (!base.getConfig().getNull_MaxActualTimeExternalProject())
            maxActualTimeExternalProject = base.getConfig().getMaxActualTimeExternalProject();
        if (!base.getConfig().getNull_MaxActualTimeExternalEmployee())
            maxActualTimeExternalEmployee = base.getConfig().getMaxActualTimeExternalEmployee();

        // Without any configured limit the periods are not even summed, and saving is allowed.
        if (maxActualTime != null || maxActualTimeExternalEmployee != null || maxActualTimeExternalProject != null) {

            double actualTimeSum = 0;
            double actualTimeSumExternalProject = 0;

            for (int p = 0; p < periods.size(); p++) {

                DependentTimePeriod period = periods.get(p);

                // Only job periods that are not hours-only count toward the sums; other period
                // types are ignored.
                if (period.getType() == TTType.JOB && !period.isHoursOnly()) {

                    actualTimeSum += period.getHours();
                    if (maxActualTimeExternalProject != null) {

                        try {

                            // The job is loaded with access control disabled, so the External flag
                            // of its project is read regardless of the user's rights. If loading
                            // fails, the period is left out of the external-project subtotal,
                            // though it still counts in actualTimeSum.
                            DocumentLink jobLink = new DocumentLink("Default", "Job", new Value(period.getName()));
                            jobLink.setAccessControl(false);
                            Document job = application.getDocument(jobLink);
                            if (job != null && !job.getValue("Project").isNull()) {
                                Document project = job.followLink("Project", false);
                                if (project != null && project.booleanValue("External")) {
                                    actualTimeSumExternalProject += period.getHours();
                                }
                            }

                        } catch (DatastoreException ex) {
                        } catch (AccessException ex) {
                        }

                    }


                }

            }

            // A limit is exceeded only when the sum is strictly greater, so 8.0 hours against a
            // max of 8 passes.
            if (maxActualTime != null && maxActualTime < actualTimeSum) {
                savingOk = false;

                base.addMessage(dayIndex, LogLevel.ERROR, new LocalizedString("TimeTracker", "Time tracked exceeds maximum allowed actual time: $0", StringUtils.printPrecision(maxActualTime, 2) + "h"));
            }

            // The external-employee limit is compared with the whole day's sum. It applies only if
            // the employee's Status is exactly "External"; a missing employee or an empty status
            // skips it.
            if (maxActualTimeExternalEmployee != null) {
                Document employee = base.getEmployee();
                if (employee != null) {

                    String state = "";

                    if (!employee.getValue("Status").isNull()) {
                        state = employee.stringValue("Status");
                        if (state.equals("External")) {

                            if (maxActualTimeExternalEmployee < actualTimeSum) {
                                savingOk = false;

                                base.addMessage(dayIndex, LogLevel.ERROR, new LocalizedString("TimeTracker", "Time tracked exceeds maximum allowed actual time for external employees: $0", StringUtils.printPrecision(maxActualTimeExternalEmployee, 2) + "h"));
                            }

                        }

                    }

                }
            }

            // This limit is compared with the subtotal of hours on jobs whose project is marked
            // External, not with the day's full sum.
            if (maxActualTimeExternalProject != null && maxActualTimeExternalProject < actualTimeSumExternalProject) {
                savingOk = false;

                base.addMessage(dayIndex, LogLevel.ERROR, new LocalizedString("TimeTracker", "Time tracked exceeds maximum allowed actual time for external projects: $0", StringUtils.printPrecision(maxActualTimeExternalProject, 2) + "h"));
            }


        }

        return savingOk;

    }

    /**
     * Reduces the assessable times of a day's job periods so that their running total doesn't
     * exceed the configured maximum. Periods are visited in list order, so the later ones lose
     * time first.
     */
    static public void capDayTimes(TimeTrackerBase base, List<DependentTimePeriod> periods, Day day) {

        Double maxAssessableTime = null;

        if (!base.getConfig().getNull_MaxAssessableTime())
            maxAssessableTime = base.getConfig().getMaxAssessableTime();

        double assessableTimeSum = 0;
        boolean update = false;

        for (int p = 0; p < periods.size(); p++) {

            DependentTimePeriod period = periods.get(p);

            if (period.getType() == TTType.JOB && !period.isHoursOnly()) {

                if (maxAssessableTime != null) {
                    Value assessableValue = period.getAssessableTime();

                    if (!assessableValue.isNull()) assessableTimeSum += assessableValue.doubleValue();


                    // The running sum uses each period's original value, not the capped one. With
                    // max 8 and periods of 5, 4 and 2 hours, nothing changes after 5. At 9 the
                    // second period becomes 4 - (9 - 8) = 3. At 11 the third gets 2 - 3 = -1,
                    // which is clamped to 0.
                    if (assessableTimeSum > maxAssessableTime) {
                        // set the new assessable time
                        double diff = assessableValue.doubleValue() - (assessableTimeSum - maxAssessableTime);
                        if (diff < 0) diff = 0;
                        period.setAssessableTime(new Value(diff));
                        update = true;
                    }

                }

                // if a period was changed, also update it in the day

                if (update) {

                    day.updatePeriod(period);

                }

            }

        }

    }

    /**
     * If TimeCommissioned is set and limited, and the TimeBits together exceed it, then scale the TimeBits.
     * The last TimeBits will be scaled first.
     *
     * @param timeBits - the actual TimeBits.
     * @param jobLink  - the link to the Job to check.
     * @return a flag if the TimeBits have been modified.
     */
    static public boolean capCommissionedTimes(CollectionDocument timeBits, DocumentLink jobLink) {
        boolean cap = false;

        // An empty or missing set of time bits, or a missing job link, returns false without
        // touching the datastore.
        if (timeBits == null || timeBits.getDocumentCount() == 0 || jobLink == null) return cap;

        Application application = timeBits.getApplication();

        Document job = null;

        // A job that can't be found is logged and leaves job null, which skips capping and returns
        // false.
        try {
            job = application.load(jobLink);
        } catch (DataNotFoundException e) {
            application.log(e);
        }

        // Capping applies only when the job has a TimeCommissioned value and
        // LimitCommissionedEffort is present and true.
        if (job != null && job.hasValue("TimeCommissioned") && job.hasValue("LimitCommissionedEffort") && job.booleanValue("LimitCommissionedEffort")) {

            // Selects every time bit of this job except the ones passed in. Their assessable times
            // form the already-used part of the commission, which this method leaves unchanged.
            Query query = Query.create(false, DocumentType.TIME_BIT);
            query.add(Query.exp("Job", "=", new Value(jobLink)));

            for (Document timeBit : timeBits)
                query.add(Query.exp("Id", "!=", timeBit.getValue("Id")));

            CollectionDocument otherTimeBits = application.performQuery(query);
            double assessableTimeSum = 0;

            for (Document timeBit : otherTimeBits)
                assessableTimeSum += timeBit.doubleValue("AssessableTime");

            Value timeCommissionedV = job.getValueForView(job.getIndex("TimeCommissioned"));

            if (J.notNull(timeCommissionedV)) {

                double timeCommissioned = timeCommissionedV.doubleValue();

                // now we have the assessableTimeSum of the rest!

                Sorting sort = new Sorting();
                // Sorting by Start sets the order of accumulation. Bits reached after the
                // commission is used up are cut, which is why the latest ones are reduced first.
                sort.sort("Start", true);
                timeBits.sort(sort.getComparator(application));

                for (Document timeBit : timeBits) {

                    double assessableTime = timeBit.doubleValue("AssessableTime");
                    assessableTimeSum += assessableTime;

                    // Example: a commission of 10, other bits totalling 6, and passed bits of 3
                    // and 4 hours. After the first bit the sum is 9; after the second it is 13, so
                    // the second is set to 4 - (13 - 10) = 1. Any later bit gets a negative diff,
                    // which is clamped to 0.
                    if (assessableTimeSum > timeCommissioned) {

                        // set the new assessable time
                        double diff = assessableTime - (assessableTimeSum - timeCommissioned);
                        if (diff < 0) diff = 0;
                        timeBit.setValue("AssessableTime", new Value(diff));

                        // Each reduced bit is saved immediately. A failed save logs, reports false
                        // and stops the loop, though bits saved before it keep their new values.
                        try {
                            timeBit.save(true);
                            cap = true;
                        } catch (Exception e) {
                            application.log(e, "could not save TimeBit '" + timeBit + "'");
                            cap = false;
                            break;
                        }

                    }

                }

            }

        }

        return cap;
    }

    /**
     * Get the ValueList with possible occupations for the 'job'.
     * If the job is part of a project, then the possible occupations are the occupations
     * of all jobs of that project.
     */
    static public ValueList getProjectOccupations(String jobKey, Application application) {
        return getProjectOccupations(jobKey, application, null);
    }


    /**
     * Builds the sorted list of Occupation values of all jobs in the job's project. The optional
     * cache holds results under two keys, "JOB:" plus the job key and "PROJECT:" plus the project
     * key. A second job of the same project therefore finds the list after resolving only its
     * project key.
     */
    static public ValueList getProjectOccupations(String jobKey, Application application, MemorySensitiveCache<String, ValueList> cache) {

        if (cache != null) {
            ValueList fromCache = cache.get("JOB:" + jobKey);
            if (fromCache != null) return fromCache;
        }

        ValueList occupations = new ValueListImpl();

        String projectKey = null;


        // A null or blank job key skips all lookups; the empty list is still sorted and cached
        // under its job key.
        if (jobKey != null && !jobKey.trim().equals("")) {

            try {

                DocumentLink jobLink = new DocumentLink("Default", "Job", new Value(jobKey));
                jobLink.setAccessControl(false);
                Document jobDoc = application.getDocument(jobLink);

                if (jobDoc != null && !jobDoc.getValue("Project").isNull()) {

                    try {
                        // If the project key can't be resolved it stays null, and at the end
                        // nothing is stored under a project key.
                        projectKey = Links.getFirstKey(application, jobDoc.documentLinkValue("Project"));
                    } catch (DataNotFoundException ex) {
                        application.log(ex);
                    }

                    if (cache != null) {
                        ValueList fromCache = cache.get("PROJECT:" + projectKey);
                        if (fromCache != null) return fromCache;
                    }


                    Document projectDoc = jobDoc.followLink("Project", false);

                    if (projectDoc != null) {

                        Project projectUtil = new Project(projectDoc);
                        // Each job of the project with a non-empty Occupation adds that value;
                        // jobs without one contribute nothing.
                        CollectionDocument allJobs = projectUtil.getJobs(true, false);

                        for (int j = 0; j < allJobs.getDocumentCount(); j++) {

                            Document loopJob = allJobs.getDocument(j);

                            if (!loopJob.getValue("Occupation").isNull()) {
                                occupations.add(loopJob.getValue("Occupation"), (byte) 1);
                            }


                        }

                    }


                }


            } catch (DatastoreException ex) {
                application.log(ex);
            } catch (AccessException ex) {
            }

        }

        // Sorting happens before caching, so cached and freshly built results have the same order.
        occupations.sort();

        if (cache != null) {
            cache.put("JOB:" + jobKey, occupations);
            if (projectKey != null) cache.put("PROJECT:" + projectKey, occupations);
        }

        return occupations;

    }

    /**
     * Returns the sorted SubOccupations collection of the occupation linked from the job. The list
     * is empty when the job, its Occupation link or the occupation document is missing. Results
     * are cached under "JOB:" plus the job key.
     */
    static public ValueList getSubOccupations(String jobKey, Application application, MemorySensitiveCache<String, ValueList> cache) {

        if (cache != null) {
            ValueList fromCache = cache.get("JOB:" + jobKey);
            if (fromCache != null) return fromCache;
        }

        ValueList occupations = new ValueListImpl();

        if (jobKey != null && !jobKey.trim().equals("")) {

            try {

                DocumentLink jobLink = new DocumentLink("Default", "Job", new Value(jobKey));
                jobLink.setAccessControl(false);
                Document jobDoc = application.getDocument(jobLink);

                if (jobDoc != null && !jobDoc.getValue("Occupation").isNull()) {

                    Document occupation = jobDoc.followLink("Occupation", false);

                    if (occupation != null) {

                        occupations.add(occupation.collectionValue("SubOccupations"), false);

                    }


                }


            } catch (DatastoreException ex) {
                application.log(ex);
            } catch (AccessException ex) {
            }

        }

        occupations.sort();

        if (cache != null) cache.put("JOB:" + jobKey, occupations);

        return occupations;

    }

    /**
     * Returns the ServiceCustomers collection of the job's project. The list is empty when the job
     * has no project, the project lacks that value, or any lookup throws, in which case the error
     * is logged. The cache key is the plain job id.
     */
    static public ValueList getServiceCustomers(String jobId, Application application, MemorySensitiveCache<String, ValueList> cache) {

        ValueList result = new ValueList(application);

        if (cache != null) {
            ValueList fromCache = cache.get(jobId);
            if (fromCache != null) return fromCache;
        }

        if (jobId != null && !jobId.trim().equals("")) {

            try {

                DocumentLink jobLink = new DocumentLink("Default", "Job", new Value(jobId));
                jobLink.setAccessControl(false);
                Document jobDoc = application.getDocument(jobLink);

                if (jobDoc != null) {

                    if (!jobDoc.getValue("Project").isNull()) {

                        Document projectDoc = jobDoc.followLink("Project", false);

                        if (projectDoc != null && projectDoc.hasValue("ServiceCustomers")) {
                            result = projectDoc.collectionValue("ServiceCustomers");
                        }

                    } else {
                        result = new ValueList(application);
                    }

                }


            } catch (Exception ex) {
                application.log(ex);
            }

        }

        if (cache != null) cache.put(jobId, result);

        return result;

    }

    /**
     * Get the customers selected by the query configured as TTCustomerQuery
     * in ClientsDatastore>TimeTracker>Default.
     * If such a configuration is missing, then an empty list is returned.
     */
    static public ValueList getCustomers(String jobId, Application application, MemorySensitiveCache<String, ValueList> cache) {

        ValueList result = new ValueList(application);

        if (cache != null) {
            ValueList fromCache = cache.get(jobId);
            if (fromCache != null) return fromCache;
        }

        // The job id only gates the lookup and keys the cache. The query comes from configuration
        // and doesn't use it, so every non-blank id yields the same customers.
        if (jobId != null && !jobId.trim().equals("")) {

            ClientsDatastore clientsDatastore = (ClientsDatastore) application.getComponentOfType(ClientsDatastore.class);
            Document timeTrackerDefault = clientsDatastore.getConfigDocument("TimeTracker", "Default");

            // Both checks are needed: the field must exist in the config document and hold a
            // non-null value. Otherwise the empty list is returned and cached.
            if (timeTrackerDefault.hasValue("TTCustomerQuery") && J.notNull(timeTrackerDefault.getValue("TTCustomerQuery"))) {

                String idql = timeTrackerDefault.stringValue("TTCustomerQuery");
                result = new ValueList(application);

                try {

                    // The query text is parsed on every cache miss. A parse error is logged and
                    // leaves the list empty; each matching document is added as a link.
                    Query query = QueryManager.parse(idql, application, false);
                    for (Document customer : application.perform(query)) {
                        result.add(customer.createDocumentLink());
                    }

                } catch (ParseException e) {
                    application.log(e);
                }

            }

        }

        if (cache != null) cache.put(jobId, result);

        return result;

    }

    /**
     * Decides the assessable time for a job booking of `time` hours. It first decides whether
     * assessable time applies at all, then applies rounding, on-call scaling and the configured
     * maximum, in that order.
     */
    static public Value getAssessableTime(TimeTrackerBase base, String jobId, Value assessableTime, double time) {

        Value result = null;

        ProjectHierarchyCache cache = ProjectHierarchyCache.getInstance(base.getApplication());
        Document jobDoc = base.getJobInternal(base.getJobIndexInternal(jobId));
        Document project = cache.getProjectOfJob(jobId);

        // Nothing is assessable when UseAssessableTime is NONE; otherwise the base's mode decides.
        // EXTERNAL_JOB needs the job's External flag. Every other mode except NONE needs a
        // project, and EXTERNAL_PROJECT also needs the project's External flag.
        if (!TTUtils.equals(base.getConfig().getUseAssessableTime(), UseAssessableTimeOptions.NONE, true)) {

            boolean useAssessableTime = false;

            if (base.getAssessableTimeMode() != AssessableTimeMode.NONE) {

                if (base.getAssessableTimeMode() == AssessableTimeMode.EXTERNAL_JOB) {

                    if (jobDoc != null && jobDoc.booleanValue("External")) {
                        useAssessableTime = true;
                    }

                } else if (project != null) {

                    if (base.getAssessableTimeMode() == AssessableTimeMode.EXTERNAL_PROJECT) {

                        if (project.booleanValue("External")) {
                            useAssessableTime = true;
                        }

                    } else {
                        useAssessableTime = true;
                    }

                }

            }

            // An explicit assessable time wins. Otherwise the tracked time is used as is, so 6
            // hours booked with no assessable value gives 6.
            if (useAssessableTime) {
                if (J.notNull(assessableTime)) {
                    result = assessableTime;
                } else {
                    result = new Value(time);
                }
            }

        }

        // Rounding is delegated to BillingUtils together with the project, and the call is made
        // even when result is null.
        result = BillingUtils.roundAssessableTime(result, project);

        if (result != null) {

            Double partPercent = null;

            // OnCallDuty is a percentage of the assessable time, so 6 hours on a job with
            // OnCallDuty 25 becomes 1.5.
            if (jobDoc != null && jobDoc.hasValue("OnCallDuty") && !jobDoc.getValue("OnCallDuty").isNull()) {
                partPercent = new Double(jobDoc.doubleValue("OnCallDuty"));
            }

            if (partPercent != null) {

                result = new Value(result.doubleValue() * (partPercent / 100));

            }

        }

        // Same clamp as capTime, applied last so that rounding and scaling can't leave the result
        // above the maximum.
        if (result != null && !base.getConfig().getNull_MaxAssessableTime()) {
            double max = base.getConfig().getMaxAssessableTime();
            if (max < result.doubleValue()) result = new Value(max);
        }

        return result;
    }


}
