/*
 * Builds a designable report listing, for each top-level project, its billed invoices followed by
 * their included credit notes, with credit amounts negated. evaluate reads the filtered source
 * data, settles the project list, gathers rows per project through fillReportDocuments, and
 * renders them inside a compound report without totals. Invoice rows copy every same-named field
 * from the invoice, while credit rows are filled field by field from the credit note.
 * createSessionTemplates, called by the constructor, defines the row layout as the session
 * template.
 */
package de.norvovex.charts.assessmentCharts;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.chart.ChartInputDataFilter;
import com.infodesire.v20.chart.ChartRegistry;
import com.infodesire.v20.chart.ChartResult;
import com.infodesire.v20.chart.ChartUtils;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.QueryExpression;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.CollectionDocumentImpl;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentHelper;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DuplicateValueException;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.document.template.Templates;
import com.infodesire.v20.format.Block;
import com.infodesire.v20.format.token.TokenStream;
import com.infodesire.v20.gui.cgi.ServletApplication;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.parser.report.ParseException;
import com.infodesire.v20.report.CompoundReport;
import com.infodesire.v20.report.FormatingReport;
import com.infodesire.v20.report.Report;
import com.infodesire.v20.report.ReportDefinition;
import com.infodesire.v20.report.base.ShowSums;
import com.infodesire.v20.util.BaseException;
import com.infodesire.v20.util.DateTime;

import de.norvovex.charts.AbstractReportBasedChart;
import de.norvovex.charts.ProjectChartFilter;
import de.norvovex.pmkernel.InvoiceStatus;
import de.norvovex.project.InvoiceHeader;
import de.norvovex.project.Project;
import de.norvovex.projectile.Projectile;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Vector;

/**
 * This chart creates a report that display invoices and credits
 *
 */
public class InvoicesCreditsChart extends AbstractReportBasedChart {

    /**
     * Document type of the row documents and key for the report definition and sample template;
     * the constructor passes the different name "InvoiceAndCreditsChart" to the superclass.
     */
    private static final String chartDocumentType = "InvoiceAndCredits";

    /**
     * Creates a new instance of InvoicesCreditsChart
     */
    public InvoicesCreditsChart() {
    }

    public InvoicesCreditsChart(Application application) {
        super(application, "InvoiceAndCreditsChart");

        createSessionTemplates(application);
    }

    public boolean evaluate(Document parameters, ChartResult result) {
        // The filter is configured from the AssessmentChart.xml chart configuration and reduces
        // the parameters to source collections keyed by document type.
        ChartInputDataFilter filter = new ChartInputDataFilter(application, new ProjectChartFilter(application), application.fullname("./config/charts/AssessmentChart.xml"));
        Map<String, CollectionDocument> data = filter.getSourceData(parameters);

        DateTime begin = parameters.dateValue("Start");
        DateTime end = parameters.dateValue("End");

        CollectionDocument projects = data.get("Project");

        // Without a "Project" entry, projects are queried by a fixed ParentProject value; with
        // one, the selected projects are reduced to their top projects.
        if (projects == null) {
            Query q = new Query();
            q.add(Query.exp("ParentProject", "=", new Value((byte) 8)));
            q.setDocumentType("Project");
            projects = application.performQuery(q);
        } else {
            projects = projectile.getTopProjects(projects);
        }

        // Sorting before the loop fixes the order in which project groups appear in the report.
        projects.sort(application.getDescriptiveSorting());

        CollectionDocument reportData = new CollectionDocumentImpl(application);

        for (int i = 0; i < projects.getDocumentCount(); i++) {
            // Rows of all projects go into one collection; their Key values restart at "0" for
            // each project, so the same key can occur more than once.
            reportData.add(fillReportDocuments(projects.getDocument(i), begin, end), true, (byte) 3);
        }

        ReportDefinition reportDefinition = getReportDefinition(chartDocumentType, parameters);
        // Totals are turned off whatever the stored definition says.
        reportDefinition.setShowTotals(ShowSums.NONE);

        if (reportData.getDocumentCount() > 0) {

            Document line = reportData.getDocument(0);
            DocumentTemplate template = line.getTemplate();
            if (template == null) {
                template = createChartTemplate(line);
            }
            reportDefinition.setTemplate(template);

            // The format byte comes straight from the Display parameter, without the CHART
            // fallback that InvoiceChart applies.
            byte format = Report.outputFormat(parameters.stringValue("Display"));

            String[] fileNames = application.getDownloadableDirectories("./charts", "$charts", true);
            String outputDirectory = fileNames[0];

            String urlBase = null;
            if (application instanceof ServletApplication) {
                urlBase = ((ServletApplication) application).getServletURL();
            } else {
                urlBase = "" + application.getSystemProperty("ApplicationURL");
            }

            try {
                String title = null;
                // A title is set only when ShowTitle is present and true; otherwise the compound
                // report is created with a null title.
                if (parameters.hasValue("ShowTitle") && parameters.booleanValue("ShowTitle")) {
                    title = application.getCaption("Document", getName());
                }
                CompoundReport compoundReport = new CompoundReport(title);
                compoundReport.setSinglePagePerReport(parameters.hasValue("SinglePagePerReport") && parameters.booleanValue("SinglePagePerReport"));

                // The cast requires the created report to be a FormatingReport; it is then the
                // only part of the compound report.
                FormatingReport report = (FormatingReport) Report.createReport(reportDefinition, reportData, format, urlBase, parameters);
                compoundReport.add(report, false);

                File imageFile = null;
                // A failure while building the footer is only logged, and the report is still
                // generated below.
                try {
                    TokenStream parameterInfo = new TokenStream();
                    ChartUtils.createDefaultParameterInfo(this).format(application, parameterInfo);
                    final Block reportFooter = compoundReport.getReportFooter();
                    if (reportFooter != null) {
                        reportFooter.evaluate(null).flush(parameterInfo);
                    }
                    compoundReport.setReportFooter(parameterInfo);
                } catch (BaseException ex) {
                    application.log(ex);
                }
                result.addFiles(compoundReport.generate(outputDirectory));

                if (imageFile != null) {
                    result.addFile(imageFile, format == 0 || format == 5);
                }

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
            }

            // True is returned even after a caught exception; failure then shows only through the
            // result's valid flag and error message.
            return true;
        } else {
            result.setValid(false);
            result.setErrorMessage(new LocalizedString("System", "No data found"));
            return false;
        }
    }

    /**
     * creates for each invoice from input data of the project a project chart
     * document
     *
     * @param project the project, the chart shall be based on
     * @param begin the begin date
     * @param end the end date accordingly
     * @return the collection of created chart documents
     */
    protected CollectionDocument fillReportDocuments(Document project, DateTime begin, DateTime end) {
        CollectionDocument result = new CollectionDocumentImpl(application);

        Project projectUtil = new Project(project);

        // These expressions filter the invoices; the separate project expression list stays empty.
        Vector queryExpressions = new Vector();
        // get all invoices billed by the date selected
        QueryExpression queryExpression1 = Query.exp("InvoiceStatus", "=", new Value(InvoiceStatus.BILLED.toString()));
        queryExpressions.add(queryExpression1);
        // The helper may return null, in which case billed invoices are taken without any date
        // restriction.
        QueryExpression dateExpression = InvoiceHeader.dateLimitExpressionInvoice(begin, end);
        if (dateExpression != null) {
            queryExpressions.add(dateExpression);
        }

        Vector queryProjectExpressions = new Vector();
        CollectionDocument billedInvoices = projectUtil.getActualOfType(true, false, "InvoiceHeader", queryProjectExpressions, queryExpressions);

        for (int invIndex = 0; invIndex < billedInvoices.getDocumentCount(); invIndex++) {
            Document invoice = billedInvoices.getDocument(invIndex);

            Document lineDoc = application.create(chartDocumentType);
            // Invoice rows are keyed by their position, e.g. the third billed invoice gets "2".
            lineDoc.setValue("Key", "" + invIndex);

            // Only fields that the row document reports through hasValue are copied; the Invoice
            // field becomes a link to the invoice itself rather than its stored value.
            for (int fieldIndex = 0; fieldIndex < invoice.size(); fieldIndex++) {
                String fieldName = invoice.getName(fieldIndex);
                if (lineDoc.hasValue(fieldName)) {
                    if (fieldName.equals("Invoice")) {
                        lineDoc.setValue(fieldName, invoice.createDocumentLink());
                    } else {
                        lineDoc.setValue(fieldName, invoice.getValue(fieldName));
                    }
                }
            }

            result.addDocument(lineDoc);

            ValueList credits = invoice.collectionValue("CreditNotes");

            for (int creditIndex = 0; creditIndex < credits.size(); creditIndex++) {
                DocumentLink link = credits.get(creditIndex).documentLinkValue();
                // Access control is disabled on the link before the lookup.
                link.setAccessControl(false);
                Document creditDoc = null;
                try {
                    // An AccessException is ignored silently and a DatastoreException is logged;
                    // in both cases creditDoc stays null and the credit note is skipped.
                    creditDoc = application.getDocument(link);
                } catch (AccessException ex) {
                } catch (DatastoreException ex) {
                    application.log(ex);
                }
                // Only credit notes whose status is exactly "Included" produce a row.
                if (creditDoc != null && !creditDoc.getValue("CreditNoteStatus").isNull() && creditDoc.stringValue("CreditNoteStatus").equals("Included")) {

                    lineDoc = application.create(chartDocumentType);
                    // The key combines the invoice and credit positions, e.g. "2-1"; since the
                    // credit index counts every entry in CreditNotes, skipped notes leave gaps.
                    lineDoc.setValue("Key", "" + invIndex + "-" + creditIndex);

                    lineDoc.setValue("CreditNote", creditDoc.createDocumentLink());
                    lineDoc.setValue("Invoice", creditDoc.getValue("Invoice"));
                    // The status column shows the localized caption of the credit note status, not
                    // the raw value.
                    lineDoc.setValue("InvoiceStatus", application.getCaption("Value.CreditNoteStatus", creditDoc.stringValue("CreditNoteStatus")));
                    // Amounts are negated so credits offset the invoice rows, e.g. AmountNet 100.0
                    // becomes InvoiceAmount -100.0.
                    lineDoc.setValue("InvoiceAmount", 0 - creditDoc.doubleValue("AmountNet"));
                    lineDoc.setValue("ValueAddedTax", creditDoc.getValue("ValueAddedTax"));
                    lineDoc.setValue("InvoiceTotal", 0 - creditDoc.doubleValue("Amount"));
                    lineDoc.setValue("InvoiceDate", creditDoc.getValue("Date"));
                    lineDoc.setValue("Employee", creditDoc.getValue("Employee"));

                    result.addDocument(lineDoc);
                }
            }

        }

        return result;
    }

    @Override
    public void registerChart() {
        ChartRegistry.registerChart("AssessmentChart", "PerformInvoicesCreditsChart", getClass());
    }

    public byte getType() {
        return 2;
    }

    @Override
    public DocumentTemplate[] createReportSamples() {
        DocumentTemplate[] samples = new DocumentTemplate[1];
        samples[0] = application.getTemplate("InvoiceAndCredits");
        return samples;
    }

    @Override
    public boolean isDesigneableReport() {
        return true;
    }

    @Override
    public void createSessionTemplates(Application application) {
        Projectile projectile = (Projectile) application.getComponentOfType(Projectile.class);
        try {
            DocumentHelper dh = new DocumentHelper();
            dh.put("DocumentType=" + chartDocumentType);
            // Key is defined with Visible=0.
            dh.put("FieldName=Key IsKey=0 Type=STRING Descriptive=0 Visible=0");
            dh.put("FieldName=Invoice IsKey=0 Type=DOCUMENT_LINK Descriptive=0");
            dh.put("FieldName=CreditNote IsKey=0 Type=DOCUMENT_LINK Descriptive=0");
            dh.put("FieldName=Description IsKey=0 Type=STRING Descriptive=0");
            dh.put("FieldName=Project IsKey=0 Type=DOCUMENT_LINK Descriptive=0");
            dh.put("FieldName=InvoiceStatus IsKey=0 Type=STRING Descriptive=0");

            // DateBegin, DateEnd and BillingPeriod, like Description and Project, are filled only
            // by the same-named field copy for invoice rows.
            dh.put("FieldName=DateBegin IsKey=0 Type=DATE Descriptive=0");
            dh.put("FieldName=DateEnd IsKey=0 Type=DATE Descriptive=0");
            dh.put("FieldName=InvoiceDate IsKey=0 Type=DATE Descriptive=0");
            dh.put("FieldName=InvoiceAmount IsKey=0 Type=FLOAT SubType=MONEY Descriptive=0");
            // ValueAddedTax is a document link field, so credit rows copy the link value
            // unchanged.
            dh.put("FieldName=ValueAddedTax IsKey=0 Type=DOCUMENT_LINK Descriptive=0");
            dh.put("FieldName=InvoiceTotal IsKey=0 Type=FLOAT SubType=MONEY Descriptive=0");
            dh.put("FieldName=BillingPeriod IsKey=0 Type=STRING Descriptive=0");

            dh.put("FieldName=Employee IsKey=0 Type=DOCUMENT_LINK Descriptive=0");
            Document template = dh.getDocument(application);
            Templates.addSessionTemplate(application, "Default", createChartTemplate(template));
        } catch (DuplicateValueException ex) {
            // A duplicate definition is logged and ignored, so the constructor still completes.
            application.log(ex);
        }
    }

    @Override
    public void createGlobalTemplates() {
    }
}
