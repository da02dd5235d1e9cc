/*
 * Fills a time-sheet invoice template from an invoice document. It writes header placeholders
 * (customer and project numbers, project description, invoice period, currency symbol), then one
 * "Positionen" row per time-tracking period, then totals. writeData walks the invoice lines whose
 * Source is a Job, stores per-job rate, employee, occupation, project and name in static tables
 * keyed by the Job value, and queries that job's done time trackings within the invoice dates. The
 * gathered trackings are sorted by date and printed. Billed hours beyond tracked hours are spread
 * evenly over the job's periods. The helper methods only resolve display strings for a job.
 */
package de.norvovex.charts.invoice;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.MoneyExchange;
import com.infodesire.v20.application.NoExchangeRateException;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.QueryExpression;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.CollectionDocumentImpl;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Sorting;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.link.Links;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.StringUtils;
import com.infodesire.v20.util.TemplateReplacer;

import de.norvovex.money.Currency;
import de.norvovex.pmkernel.DocumentType;
import de.norvovex.project.InvoiceHeader;
import de.norvovex.project.TimeTracking;
import de.norvovex.project.printing.PrintOutUtils;
import de.norvovex.projectile.Projectile;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * All state is static; the tables are recreated at the start of each writeData call, and the print
 * loop reads them back by job key.
 */
public class InvoiceSeitenbau_TimeSheet {

    
    /**
     * Done time trackings of every job line on the invoice, gathered during the line pass and
     * printed in date order afterwards.
     */
    protected static CollectionDocument allJobTrackingsCD;
    
    /**
     * Hourly rate per job key, computed as line amount divided by line hours; 0 when the line has
     * no positive hours.
     */
    protected static Hashtable jobPricesHT;
    
    /**
     * Employee text per job key as built by getEmployeeName.
     */
    protected static Hashtable jobEmployeesHT;
    
    /**
     * Occupation text per job key as built by getOccupationName.
     */
    protected static Hashtable jobOccupationsHT;
    
    /**
     * Project display name per job key as built by getProjectName.
     */
    protected static Hashtable jobProjectsHT;
    
    /**
     * Display name of the job document per job key; the print loop falls back to the key itself
     * when none is stored.
     */
    protected static Hashtable jobNamesHT;
    

    /**
     * Runs in three phases: header placeholders, a pass over invoice lines that fills the job
     * tables and collects trackings, then a date-sorted pass that emits rows and accumulates
     * totals. Amounts are computed in the default currency and multiplied by projectCurrencyRate
     * only when written.
     */
    public static void writeData (
            TemplateReplacer template, Document document ) {
        
        Application application = document.getApplication();
        
        // Rechnungskopf aus dem Dokument holen
        InvoiceHeader              invUtil  = new InvoiceHeader(document);
        // Invoice lines; only those whose Source resolves to a "Job" document contribute rows.
        CollectionDocument         allLines = invUtil.getLines();

        Projectile projectile =
            (Projectile) application.getComponentOfType(Projectile.class);
        
        // Ignorierte zusätzliche Zeit
        Hashtable additionHT = new Hashtable();

        // Preise für individuelle Arbeitspakete
        jobPricesHT = new Hashtable();
        
        // Mitarbeiter für individuelle Arbeitspakete
        jobEmployeesHT = new Hashtable();

        // Tätigkeitsbeschreibungen für individuelle Arbeitspakete
        jobOccupationsHT = new Hashtable();

        // Projekt für individuelle Arbeitspakete
        jobProjectsHT = new Hashtable();

        // Bezeichnungen für individuelle Arbeitspakete
        jobNamesHT = new Hashtable();

        // Hole alle Zeiterfassungen aus dem Rechnungsvorgang
        
        allJobTrackingsCD = new CollectionDocumentImpl(application);
        // These three are reset for each invoice line, so the tracked sum and period count are per
        // job line.
        double trackedHourDouble      = 0.0;
        double addition               = 0.0;
        int    trackedTimes           = 0;
        double jobHoursSum            = 0.0;
        Document invoiceProject       = null;
        Currency projectCurrency      = null;
        boolean setProjectCurrency    = false;
        // Stays 1.0 unless a differing project currency has an exchange rate, so printed amounts
        // are then unconverted.
        double projectCurrencyRate    = 1.0;

        // Projekt
        if (! document.getValue ("Project").isNull ()) {
            try {
                DocumentLink projectLink = document.documentLinkValue("Project");
                projectLink.setAccessControl(false);
                // The invoice's project, if any, supplies currency, customer fallback, numbers and
                // description below.
                invoiceProject = application.getDocument(projectLink);
                if ((invoiceProject != null) &&
                    (invoiceProject.hasValue("Currency")) &&
                    (! invoiceProject.getValue("Currency").isNull())) {
                    // Only set when the project has a non-null Currency link.
                    projectCurrency =
                            projectile.getCurrencyByLink(
                            invoiceProject.documentLinkValue("Currency"));
                }
            } catch (AccessException ex) {
                // On failure the exception goes to the application and processing continues; with
                // invoiceProject null the project placeholders print empty.
                application.handleException(ex);
            }
            catch (DatastoreException ex) {
                application.handleException(ex);
            }
        }

        // Kunde
        String kundenNummer = "";
        Value temp =
                ((invoiceProject != null) && invoiceProject.hasValue("Customer")) ?
                invoiceProject.getValue("Customer") : null;
        // A customer set on the invoice itself overrides the project's customer.
        if ((document.hasValue("Customer")) &&
            (! document.getValue("Customer").isNull())) {
            temp = document.getValue("Customer");
        }
        try {
            if ((temp != null) && (! temp.isNull())) {
                DocumentLink customerLink = temp.documentLinkValue();
                customerLink.setAccessControl(false);
                Document customer = application.getDocument(customerLink);
                // Kundennummer
                if ((customer != null) &&
                    (customer.hasValue("CustomerNumber")) &&
                    (! customer.getValue("CustomerNumber").isNull())) {
                     // kundenNummer stays empty when no customer resolves or it has no number.
                     kundenNummer = customer.stringValue("CustomerNumber");
                }                    
            }
        } catch (DataNotFoundException ex) {
            application.handleException(ex);
        } catch (AccessException ex) {
            application.handleException(ex);
        }
        template.replace("KundenNummer",kundenNummer);

        // Projektnummer
        String projektNummer = (invoiceProject != null) ? invoiceProject.stringValue("Project") : "";
        // ProjektNummer is the project's "Project" value, or empty without a project.
        template.replace("ProjektNummer",projektNummer);

        // Projektnummer über Number
        String projektNummer2 = (invoiceProject != null) ? invoiceProject.stringValue("Project") : "";
        if ((invoiceProject != null) && (invoiceProject.hasValue("Number")) &&
            (! invoiceProject.getValue("Number").isNull())) {
            // ProjektNummer2 prefers the project's "Number" value and falls back to its "Project"
            // value.
            projektNummer2 = invoiceProject.stringValue("Number");
        }
        template.replace("ProjektNummer2",projektNummer2);

        // Projekt Bezeichnung
        String projektBezeichnung = (invoiceProject != null) ? invoiceProject.stringValue("Description") : "";
        template.replace("ProjektBezeichnung", projektBezeichnung);

        // Rechnungsstart
        String rechnungsStart = "";
        String rechnungsEnde = "";
        DateTime start = null;
        DateTime end   = null;
        // Both dates are optional; a missing one leaves its placeholder empty and removes that
        // bound from the tracking query further down.
        if ((document.hasValue("DateBegin")) &&
            (! document.getValue("DateBegin").isNull())) {
            start = document.dateValue("DateBegin");
            rechnungsStart = start.getDateString();
        }
        if ((document.hasValue("DateEnd")) &&
            (! document.getValue("DateEnd").isNull())) {
            end = document.dateValue("DateEnd");
            rechnungsEnde = end.getDateString();
        }
        template.replace("RechnungsStart",rechnungsStart);
        template.replace("RechnungsEnde",rechnungsEnde);

        // Prüfe, ob zwei Währungen angewendet werden
        if ((projectCurrency != null) &&
            (!projectCurrency.equals(projectile.getDefaultCurrency()))) {
            // Dual-currency printing only when the project currency exists and is not the default
            // currency.
            setProjectCurrency = true;
        }
        // Rechnungsschlüssel
        String rechnungsSchluessel = document.stringValue("Description");
        template.replace("RechnungsSchluessel",rechnungsSchluessel);

        // Währung overwritten text
        String  printConstant         = "";
        String  printConstant2        = "";
        // Only used to fetch the project currency rate in the dual-currency branch.
        MoneyExchange moneyExchange   = projectile.getMoneyExchange();
        String  symbol               = "";

        // Single currency: symbol is the default currency's print constant.
        if (! setProjectCurrency) {
            printConstant =
                    projectile.getDefaultCurrency().getPrintConstant();
            symbol=printConstant;
        } else {
            printConstant =
                    projectCurrency.getPrintConstant();
            printConstant2 =
                    projectile.getDefaultCurrency().getPrintConstant();
            symbol=printConstant;
            try {
                // Rate from the default currency into the project currency, taken at the current
                // time rather than the invoice dates. Amounts stay in the default currency and are
                // multiplied by this only when printed. Example: rate 1.1 prints a rate of 75 as
                // 82.50. With no exchange rate it stays 1.0 and the default currency is printed.
                projectCurrencyRate =
                        moneyExchange.convert(
                            1.0,
                            printConstant2,
                            printConstant,
                            new DateTime() );
            }
            catch (NoExchangeRateException ex) {
                // Without a rate, fall back to printing the default currency; projectCurrencyRate
                // keeps its initial 1.0, so amounts match that symbol.
                printConstant = printConstant2;
                symbol = printConstant;
            }
        }

        // Eurozeichen drucken?

        Document     config = projectile.getCustomization("Projectile");
        if ((config != null) &&
            (config.hasValue("PrintEuroSymbol")) &&
            (config.booleanValue("PrintEuroSymbol"))) {
            // printConstant is the project currency when it differs from the default and an
            // exchange rate exists. The RTF euro sign replaces "EUR" only when PrintEuroSymbol is
            // set.
            if ( printConstant.equals("EUR")) {
               symbol = PrintOutUtils.EURO_SYMBOL_RTF;
            }
        }
        // Symbol of the project currency when it differs from the default and an exchange rate
        // exists, otherwise the default currency's symbol.
        template.replace("Waehrung",symbol);
        
        // Rechnungspositionen durchlaufen
        for (int lineIndex = 0;
             lineIndex < allLines.getDocumentCount();
             lineIndex++) {
        
            // Per-line counters are cleared here so one job's tracked hours do not leak into the
            // next line's addition.
            Document         line      = allLines.getDocument(lineIndex);
            trackedHourDouble      = 0.0;
            addition               = 0.0;
            trackedTimes           = 0;
            
            // Zugehörigen Arbeitsauftrag holen
            Document sourceDoc = null;
            if (! line.getValue("Source").isNull()) {
                try {
                    DocumentLink link =
                            line.getValue("Source").documentLinkValue();
                    link.setAccessControl(false);
                    // A missing source document leaves sourceDoc null, so the line is skipped by
                    // the Job check below.
                    sourceDoc = application.getDocument(link);
                } catch (DataNotFoundException ex) {
                    // eigentlich ist das ok
                } catch (AccessException ex) {
                    application.handleException(ex);
                }
            }

            // Nur Arbeitspakete
            if ((sourceDoc != null) &&
                (sourceDoc.getType().equals("Job"))) {
                
                // Stunden und Ausgaben der Position (Bezahlt)
                double hourDouble           = line.doubleValue("Hours");
                // Example: 10 hours for 750.00 gives a job rate of 75.00 per hour.
                double amountDouble         = line.doubleValue("AmountExternal");

                // Preis pro Arbeitspaket
                double jobRate = 0;
                if (hourDouble > 0) {
                    jobRate = amountDouble / hourDouble;
                }

                // Every table is keyed by the job's "Job" string; a second line for the same job
                // overwrites the earlier entries.
                jobPricesHT.put(
                    sourceDoc.stringValue("Job"),
                    new Double(jobRate));

                // Arbeiter für Arbeitspakete
                String employeeName =
                    getEmployeeName(application, sourceDoc);
                jobEmployeesHT.put(
                    sourceDoc.stringValue("Job"),
                    employeeName);

                // Tätigkeitsbeschreibungen für Arbeitspakete
                String occupationName =
                    getOccupationName(application, sourceDoc);
                jobOccupationsHT.put(
                    sourceDoc.stringValue("Job"),
                    occupationName);

                // Projekte für Arbeitspakete
                String projectName =
                    getProjectName(application, sourceDoc);
                jobProjectsHT.put(
                   sourceDoc.stringValue("Job"),
                   projectName);
                
                // Bezeichnungen für Arbeitspakete
                jobNamesHT.put(
                   sourceDoc.stringValue("Job"),
                   sourceDoc.getDisplayName(false));
                
                // Selects done time trackings linked to this job, with Date filters added only for
                // the invoice dates that are set.
                Query query = new Query();
                query.setDocumentType(DocumentType.TIME_TRACKING_DONE);
                query.addQueryExpression(new QueryExpression("Job", (byte) 0,
		    new Value(sourceDoc.createDocumentLink())));
                if (start != null) {
                    query.addQueryExpression(new QueryExpression("Date", (byte) 5,
		        new Value(start)));
                }
                if (end != null) {
                    query.addQueryExpression(new QueryExpression("Date", (byte) 3,
		        new Value(end)));
                }
                CollectionDocument jobTrackings =
                    application.performQuery(query);
                // Collected into the shared collection so all jobs can later be printed in a
                // single date order.
                allJobTrackingsCD.add(jobTrackings,false,(byte) 1);                                
                trackedTimes = 0;
                jobHoursSum += hourDouble;
                // Sums assessable time over every period of every tracking of this job and counts
                // the periods, giving the inputs for the addition below.
                Collection timeTrackingUtils =
                        TimeTracking.getTimeTrackings(jobTrackings);                 
                for (Iterator i2 = timeTrackingUtils.iterator();
                     i2.hasNext();) {
                     TimeTracking timeTrackingUtil =
                             (TimeTracking) i2.next();
                   // Durchlaufe Zeitbits
                    trackedTimes += timeTrackingUtil.getPeriodCount();
                    for (int periodIndex = 0;
                        periodIndex < timeTrackingUtil.getPeriodCount();
                        periodIndex++) {

                        double assessableTime =
                                timeTrackingUtil.getAssessableTime(periodIndex);
                        trackedHourDouble += assessableTime;
                    }
                }
                // Only when more hours were billed than tracked. Example: 10 billed, 8 tracked
                // over 4 periods gives 0.5 hours added to each printed period of this job. When
                // tracked hours meet or exceed billed hours, no entry is stored and the tracked
                // times print unchanged.
                if (trackedHourDouble < hourDouble) {
                    addition = (hourDouble - trackedHourDouble) / trackedTimes;
                    Double d = new Double(addition);
                    // Addition steht beim Arbeitspaket
                    additionHT.put (
                        sourceDoc.stringValue("Job"), d);
                }
            }
        }

        // Jetzt müssen die Zeiterfassungen noch sortiert werden
        Sorting sorting = new Sorting(application);
        // Sortiere nach Date
        sorting.sort("Date", true);
        // Sorting by Date makes rows chronological across jobs rather than grouped by invoice
        // line.
        allJobTrackingsCD.sort(sorting.getComparator(application));

        // Both totals accumulate in hours and default-currency amounts; salarySum is converted
        // once at the end.
        double assessableTimeSum = 0.0;
        double salarySum         = 0.0;

        // Durchlaufe die Zeiterfassungen (und tippe das Blatt)
        Collection allTimeTrackingUtils =
                TimeTracking.getTimeTrackings(allJobTrackingsCD);
        for (Iterator i2 = allTimeTrackingUtils.iterator();
             i2.hasNext();) {
            TimeTracking timeTrackingUtil = (TimeTracking) i2.next();
            // Date and job come from the first time bit of each tracking group, so all its periods
            // print with that date.
            Document tracking = timeTrackingUtil.getTimeBit(0);
            String job= null;
            try {
                // The key from the tracking's Job link is what the tables are looked up by; if the
                // link cannot be resolved the error is logged and job stays null.
                job = Links.getFirstKey(application, tracking.documentLinkValue("Job"));
            } catch (DataNotFoundException ex) {
                application.log(ex);
            }
            DateTime ttDate = tracking.dateValue("Date");
            // Durchlaufe Zeitbits
            for (int periodIndex = 0;
                 periodIndex < timeTrackingUtil.getPeriodCount();
                 periodIndex++) {

                double assessableTime =
                        timeTrackingUtil.getAssessableTime(periodIndex);
                // Eintrag nicht tippen, wenn Dauer 0
                if (assessableTime < 0.004) {
                    continue;
                }

                // TTDatum
                template.replacePosition(
                    "Positionen","TTDatum",
                    ttDate.getDateString());

                // TTProjekt
                String projectName = "";
                if (jobProjectsHT.containsKey(job)) {
                    projectName = (String) jobProjectsHT.get(job);
                }
                template.replacePosition(
                    "Positionen","TTProjekt",projectName);

                // TTArbeitsPaket
                String jobName = job;
                // Without a stored display name the raw job key is printed.
                if (jobNamesHT.containsKey(job)) {
                    jobName = (String) jobNamesHT.get(job);
                }
                template.replacePosition(
                    "Positionen","TTArbeitsPaket",jobName);

                // TTTaetigkeit
                String occupationName = "";
                if (jobOccupationsHT.containsKey(job)) {
                    occupationName = (String) jobOccupationsHT.get(job);
                }
                template.replacePosition(
                    "Positionen", "TTTaetigkeit",occupationName);

                // TTBemerkung
                String note = timeTrackingUtil.getNote(periodIndex);
                template.replacePosition(
                    "Positionen","TTBemerkung",note);
                
                // TTMitarbeiter
                String employeeName = "";
                if (jobEmployeesHT.containsKey(job)) {
                    employeeName = (String) jobEmployeesHT.get(job);
                }
                template.replacePosition(
                    "Positionen","TTMitarbeiter",employeeName);
                
                // TTDauer
                double add = 0.0;
                if (additionHT.containsKey(job)) {
                  add = ((Double) additionHT.get(job)).doubleValue();
                }
                // The per-period addition is applied before printing and summing, so TTDauer,
                // TTSumme and both totals include the spread billed hours.
                assessableTime += add;
                template.replacePosition(
                    "Positionen","TTDauer",
                    StringUtils.printPrecision(assessableTime,2));
                assessableTimeSum += assessableTime;

                // TTSatz
                double jobRate = 0.0;
                if (jobPricesHT.containsKey(job)) {
                    jobRate = ((Double) jobPricesHT.get(job)).doubleValue();
                }
                // Rate and row sum are converted here for display only; example: rate 75 with
                // currency rate 1.1 prints 82.50.
                template.replacePosition(
                    "Positionen","TTSatz",
                    StringUtils.printPrecision(
                        (jobRate * projectCurrencyRate),2));

                // TTSumme
                double salary = (assessableTime * jobRate);
                template.replacePosition(
                    "Positionen","TTSumme",
                    StringUtils.printPrecision((salary * projectCurrencyRate),2));
                // Added unconverted; conversion is applied to the total once below.
                salarySum += salary;
            }
        }
        
        // Summen
        template.replace(
            "TTGesamtDauer",
            StringUtils.printPrecision(assessableTimeSum,2));
        // Total amount converted by the same rate as each row, so it equals the sum of the printed
        // rows up to rounding.
        template.replace(
            "TTGesamtSumme",
            StringUtils.printPrecision((salarySum*projectCurrencyRate),2));
    }
        
    /**
     * Returns "Name / FirstName" of the job's linked employee, just the name when FirstName is
     * null, and null when the job or its Employee link is absent. Access errors are ignored
     * without logging; other datastore errors are logged, and in both cases no name is produced.
     */
    protected static String getEmployeeName(Application application, Document jobDoc) {
        String              employeeName      =  null;
        DocumentLink        employeeLink      =  null;
        Document            employeeDoc       =  null;

         if (jobDoc == null) {
            return employeeName;
        }

        // Mitarbeiter
        if (! jobDoc.getValue ("Employee").isNull()) {
            employeeLink = jobDoc.documentLinkValue("Employee");
            employeeLink.setAccessControl(false);
            try {
                employeeDoc = application.getDocument(employeeLink);
            } catch (AccessException ex) {
            } catch (DatastoreException ex) {
                application.log(ex);
            }
            if (employeeDoc != null) {
                if (! employeeDoc.getValue("Name").isNull()){
                    employeeName = employeeDoc.stringValue("Name");
                }
                if (! employeeDoc.getValue("FirstName").isNull()) {
                    // FirstName is appended with a " / " separator after whatever Name produced.
                    employeeName +=
                        " / " + employeeDoc.stringValue("FirstName");
                }
            }
        }
        return employeeName;
    }

    /**
     * Returns the linked occupation's Description when set, else its "Occupation" value; empty
     * string when the job or link is absent or loading fails.
     */
    protected static String getOccupationName(Application application, Document jobDoc) {
        String              occupationName    =  "";
        DocumentLink        occupationLink    =  null;
        Document            occupationDoc     =  null;

        if (jobDoc == null) {
            return occupationName;
        }

        // Tätigkeit
        if (! jobDoc.getValue("Occupation").isNull()) {
            occupationLink = jobDoc.documentLinkValue("Occupation");
            occupationLink.setAccessControl(false);
            try {
                // An AccessException is swallowed silently, a DatastoreException is logged; either
                // way occupationDoc stays null and the empty default is returned.
                occupationDoc = application.getDocument(occupationLink);
            } catch (AccessException ex) {
            } catch (DatastoreException ex) {
                application.log(ex);
            }
            if (occupationDoc != null) {
                occupationName = occupationDoc.stringValue("Occupation");
                if (! occupationDoc.getValue("Description").isNull()){
                    occupationName = occupationDoc.stringValue("Description");
                }
            }
        }
        return occupationName;
    }

    /**
     * Returns the display name of the job's linked project, or an empty string when the job, the
     * link or the loaded project is missing.
     */
    protected static String getProjectName(Application application, Document jobDoc) {
        String              projectName   =  "";
        DocumentLink        projectLink   =  null;
        Document            projectDoc    =  null;

       if (jobDoc == null) {
            return projectName;
        }

        // Projekt
        if (! jobDoc.getValue ("Project").isNull()) {
            projectLink = jobDoc.documentLinkValue("Project");
            projectLink.setAccessControl(false);
            try {
                // Same error handling as the other helpers: access errors are silent, datastore
                // errors are logged, and the empty default is returned.
                projectDoc = application.getDocument(projectLink);
            } catch (AccessException ex) {
            } catch (DatastoreException ex) {
                application.log(ex);
            }
            if (projectDoc != null) {
                projectName = projectDoc.getDisplayName(false);
            }
        }
        return projectName;
    }    
}
