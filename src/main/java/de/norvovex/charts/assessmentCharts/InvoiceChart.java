/*
 * Builds a designable report with one row per line of every invoice that is billed or cancelled
 * and, when given, dated inside the Start/End range. evaluate queries the invoice headers,
 * fillReportDocuments turns each invoice line into a chart line document, and evaluate then
 * renders those rows with the stored report definition. The report footer gets the default
 * parameter info placed ahead of any existing footer content. createSessionTemplates, run from the
 * constructor, registers the field layout of the chart line documents as the session template.
 */
package de.norvovex.charts.assessmentCharts;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.chart.ChartRegistry;
import com.infodesire.v20.chart.ChartResult;
import com.infodesire.v20.chart.ChartUtils;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.QueryExpression;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentHelper;
import com.infodesire.v20.document.DuplicateValueException;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.document.template.Templates;
import com.infodesire.v20.format.Block;
import com.infodesire.v20.format.token.TokenStream;
import com.infodesire.v20.gui.cgi.ServletApplication;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.parser.report.ParseException;
import com.infodesire.v20.report.OutputFormat;
import com.infodesire.v20.report.Report;
import com.infodesire.v20.report.ReportDefinition;
import com.infodesire.v20.util.BaseException;
import com.infodesire.v20.util.DateTime;

import de.norvovex.charts.AbstractReportBasedChart;
import de.norvovex.pmkernel.InvoiceStatus;
import de.norvovex.project.InvoiceHeader;
import de.norvovex.projectile.Projectile;

import java.io.IOException;

public class InvoiceChart extends AbstractReportBasedChart {

    /**
     * Document type of the chart line documents, also used as the key for the sample template and
     * the report definition lookup.
     */
    private final static String chartDocumentType = "InvoiceChart";

    /**
     * Creates a new instance of InvoiceChart
     */
    public InvoiceChart() {

    }

    /**
     * The session template is registered here, at construction, before any evaluate call creates
     * documents of chartDocumentType.
     */
    public InvoiceChart(Application application) {
        super(application, chartDocumentType);
        createSessionTemplates(application);
    }

    /**
     * creates the resulting chart defined by the parameter of the parameters
     * reqarding to the input data the chart is based on.
     *
     * @param parameters
     * @param result
     */
    public boolean evaluate(Document parameters, ChartResult result) {

        Projectile projectile = (Projectile) application.getComponentOfType(Projectile.class);

        // Either bound may be null; a null bound leaves that side of the date range open.
        DateTime begin = parameters.dateValue("Start");
        DateTime end = parameters.dateValue("End");
        Query invoicesQuery = new Query();
        invoicesQuery.setDocumentType("InvoiceHeader");
        // The two status tests are joined with OR, so an invoice qualifies if it is either billed
        // or cancelled; the date tests below are ANDed onto that.
        QueryExpression[] exps = new QueryExpression[2];
        exps[0] = Query.exp("InvoiceStatus", "=", new Value(InvoiceStatus.BILLED.toString()));
        exps[1] = Query.exp("InvoiceStatus", "=", new Value(InvoiceStatus.CANCELLED.toString()));
        invoicesQuery.add(Query.or(exps));
        if (begin != null) {
            // Both bounds are inclusive, so an invoice dated exactly on Start or End is selected.
            invoicesQuery.add(Query.exp("InvoiceDate", ">=", new Value(begin)));
        }
        if (end != null) {
            invoicesQuery.add(Query.exp("InvoiceDate", "<=", new Value(end)));
        }
        CollectionDocument invoices = application.perform(invoicesQuery);

        CollectionDocument reportData = fillReportDocuments(invoices);

        ReportDefinition reportDefinition = getReportDefinition(chartDocumentType, parameters);

        // With no chart lines at all, no report is built and the result is marked invalid with a
        // "No data found" message.
        if (reportData.getDocumentCount() > 0) {

            // The first line's template is used for the whole report, which relies on every line
            // sharing one document type; a line without a template gets one built from its own
            // fields.
            Document line = reportData.getDocument(0);
            DocumentTemplate template = line.getTemplate();
            if (template == null) {
                template = createChartTemplate(line);
            }
            reportDefinition.setTemplate(template);

            // An absent Display value, an unknown format name (ClassNotFoundException) and CHART
            // all end up as DEFAULT, so a report format is always chosen.
            OutputFormat format = OutputFormat.DEFAULT;
            try {
                if (!parameters.getValue("Display").isNull()) {
                    format = OutputFormat.forName(parameters.stringValue("Display"));
                    if (format == OutputFormat.CHART) {
                        format = OutputFormat.DEFAULT;
                    }
                }
            } catch (ClassNotFoundException ex) {
                application.log(ex);
                format = OutputFormat.DEFAULT;
            }

            // Only the first of the returned downloadable directories receives the generated
            // files.
            String[] fileNames = application.getDownloadableDirectories("./charts", "$charts", true);
            String outputDirectory = fileNames[0];

            // Servlet applications supply their own URL; otherwise the ApplicationURL property is
            // turned into a string, which becomes "null" if the property is missing.
            String urlBase = null;
            if (application instanceof ServletApplication) {
                urlBase = ((ServletApplication) application).getServletURL();
            } else {
                urlBase = "" + application.getSystemProperty("ApplicationURL");
            }

            try {
                Report report = Report.createReport(reportDefinition, reportData, format, urlBase, parameters);
                TokenStream parameterInfo = new TokenStream();
                // The default parameter info is written first and the old footer, if any, is
                // flushed after it, so the new footer shows the parameters followed by the
                // original footer content.
                ChartUtils.createDefaultParameterInfo(this).format(application, parameterInfo);
                final Block reportFooter = report.getReportFooter();
                if (reportFooter != null) {
                    reportFooter.evaluate(null).flush(parameterInfo);
                }
                report.setReportFooter(parameterInfo);
                result.addFiles(report.generate(outputDirectory));

            } catch (ParseException ex) {
                application.log(ex);
                result.setValid(false);
                result.setErrorMessage(new LocalizedString(null, ex.getMessage()));
            } catch (ApplicationException ex) {
                application.log(ex);
                result.setValid(false);
                result.setErrorMessage(new LocalizedString(null, ex.getMessage()));
            } catch (IOException ex) {
                application.log(ex);
                result.setValid(false);
                result.setErrorMessage(new LocalizedString(null, ex.getMessage()));
            } catch (BaseException ex) {
                application.log(ex);
                result.setValid(false);
                result.setErrorMessage(new LocalizedString(null, ex.getMessage()));
            }

            // True is returned even when one of the catches above ran; such a failure shows only
            // through the result's valid flag and error message.
            return true;
        } else {
            result.setValid(false);
            result.setErrorMessage(new LocalizedString("System", "No data found"));
            return false;
        }
    }

    /**
     * creates for each line of the given invoices a chart line document
     *
     * @param invoices the set of invoice documents, the chart shall be based on
     * @return the collection of created chart line documents
     */
    protected CollectionDocument fillReportDocuments(CollectionDocument invoices) {
        CollectionDocument result = new CollectionDocument(application);

        for (int i = 0; i < invoices.getDocumentCount(); i++) {
            Document invoice = invoices.get(i);
            // Every line of the invoice yields one chart line, so an invoice with three lines
            // contributes at least three rows.
            InvoiceHeader invUtil = new InvoiceHeader(invoice);
            CollectionDocument lines = invUtil.getLines();
            for (int l = 0; l < lines.getDocumentCount(); l++) {
                Document invLine = lines.getDocument(l);
                Document line = application.create(chartDocumentType);

                line.setValue("InvoiceLine", invLine.createDocumentLink());

                // A cancelled invoice is shown with the status "Billed"; any other status is
                // copied unchanged.
                if (invoice.stringValue("InvoiceStatus").equals(InvoiceStatus.CANCELLED.toString())) {
                    line.setValue("InvoiceStatus", "Billed");
                } else {
                    line.setValue("InvoiceStatus", invoice.getValue("InvoiceStatus"));
                }
                line.setValue("Description", invoice.getValue("Description"));
                line.setValue("CanceledNumber", invoice.getValue("CanceledNumber"));

                result.addDocument(line);

                // The booking periods are queried once per invoice line and the result does not
                // depend on the line.
                Query periodsQuery = new Query();
                periodsQuery.setDocumentType("BookingPeriod");
                CollectionDocument periods = application.perform(periodsQuery);

                for (int p = 0; p < periods.getDocumentCount(); p++) {
                    Document period = periods.get(p);
                    // A period matches only when both the billing date and a non-null cancellation
                    // date fall inside it, ends included; e.g. period 1–31 Jan, billed 5 Jan,
                    // cancelled 20 Jan gives an extra row, while cancelled 3 Feb does not.
                    if (invoice.dateValue("DateBilled").compare(period.dateValue("DateBegin")) >= 0 &&
                            invoice.dateValue("DateBilled").compare(period.dateValue("DateEnd")) <= 0 &&
                            invoice.dateValue("DateCancelled") != null &&
                            invoice.dateValue("DateCancelled").compare(period.dateValue("DateBegin")) >= 0 &&
                            invoice.dateValue("DateCancelled").compare(period.dateValue("DateEnd")) <= 0) {

                        // One extra row is added per matching period, carrying the invoice's real
                        // status rather than the "Billed" used above.
                        Document periodLine = application.create(chartDocumentType);
                        periodLine.setValue("InvoiceLine", invLine.createDocumentLink());

                        periodLine.setValue("InvoiceStatus", invoice.getValue("InvoiceStatus"));
                        // In this extra row Description receives the invoice's CanceledNumber and
                        // CanceledNumber receives its Description, the opposite of the first row.
                        periodLine.setValue("Description", invoice.getValue("CanceledNumber"));
                        periodLine.setValue("CanceledNumber", invoice.getValue("Description"));
                        result.addDocument(periodLine);
                    }
                }
            }
        }
        return result;
    }

    @Override
    public void registerChart() {
        ChartRegistry.registerChart("AssessmentChart", "PerformInvoiceChart", getClass());
    }

    public byte getType() {
        return 2;
    }

    /**
     * One sample is returned: the application's template for chartDocumentType.
     */
    @Override
    public DocumentTemplate[] createReportSamples() {
        DocumentTemplate[] samples = new DocumentTemplate[1];
        samples[0] = application.getTemplate(chartDocumentType);
        return samples;
    }

    @Override
    public boolean isDesigneableReport() {
        return true;
    }

    @Override
    public void createSessionTemplates(Application application) {
        try {
            DocumentHelper dh = new DocumentHelper();
            dh.put("DocumentType=" + chartDocumentType);
            // Description is shown with the caption InvoiceNumber; InvoiceLine may link only to
            // InvoiceLine documents.
            dh.put("FieldName=InvoiceStatus IsKey=0 Type=STRING Descriptive=0");
            dh.put("FieldName=Description IsKey=0 Type=STRING Descriptive=0 Caption=InvoiceNumber");
            dh.put("FieldName=CanceledNumber IsKey=0 Type=STRING Descriptive=0");
            dh.put("FieldName=InvoiceLine IsKey=0 Type=DOCUMENT_LINK AllowedDocumentType=InvoiceLine Descriptive=0");
            Document template = dh.getDocument(application);
            // The helper document's fields are converted into a chart template and stored under
            // the name "Default" for the current session.
            Templates.addSessionTemplate(application, "Default", createChartTemplate(template));
        } catch (DuplicateValueException ex) {
            // A duplicate definition is logged and ignored, so construction still completes.
            application.log(ex);
        }
    }

    @Override
    public void createGlobalTemplates() {

    }
}
