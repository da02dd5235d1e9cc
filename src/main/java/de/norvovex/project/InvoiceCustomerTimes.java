/*
 * Lets a user pick a customer whose not yet invoiced time trackings on the jobs of the invoice's
 * project should be added to that invoice. showRelevantCustomers bulk-loads the time trackings for
 * the project's jobs within the invoice's date range. It gathers the customers of periods that
 * have no invoice into a collection named after the invoice, and shows a view with a customer
 * selector backed by that collection. The view also has hidden Invoice and TimeTrackings fields.
 * The Start action checks the chosen customer against the invoice's TimeBilledForCustomer and
 * calls showJobs to sum that customer's unbilled time and cost per job. It then hands the job
 * collection to SelectAndIncludeUtil, with the invoice's view stored under CurrentInvoice.
 */
package de.norvovex.project;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.CollectionDocumentImpl;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentImpl;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.base.ValueListImpl;
import com.infodesire.v20.document.link.Links;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewComponent;
import com.infodesire.v20.gui.ViewDialog;
import com.infodesire.v20.gui.view.ButtonComponent;
import com.infodesire.v20.gui.view.LabelComponent;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.util.DateTime;

import de.norvovex.pmkernel.DocumentType;
import de.norvovex.pmkernel.cache.ComputationCache;
import de.norvovex.project.pricing.ExternalJobPricing;
import de.norvovex.projectile.Projectile;
import de.norvovex.tracking_2.DependentTimePeriod;
import de.norvovex.views.SelectAndIncludeUtil;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class InvoiceCustomerTimes {
    
    public static void showRelevantCustomers( Document invoice ) {

        Application application = invoice.getApplication();
        Projectile projectile = (Projectile) application
                .getComponentOfType( Projectile.class );


        // Collect customers with not yet invoiced times on the jobs of the invoice's project.
        ValueList customers = new ValueListImpl( application );
        // The collection name includes the invoice's Invoice value, so each invoice has its own
        // list. Clearing it first keeps customers from an earlier call from showing up.
        String customerCollection = "customer relevant for "
                + invoice.stringValue( "Invoice" );
        application.getCollectionManager().getCollection( customerCollection )
                .clear();

        // Starts empty so the hidden TimeTrackings field still has a collection when the invoice
        // has no project or the lookups fail.
        CollectionDocument allTTs = new CollectionDocumentImpl( application );

        try {
            Document project = invoice.followLink( "Project", false );

            // A null DateBegin or DateEnd leaves that side of the date range open; with only
            // DateEnd set, every matching tracking up to that date is loaded.
            DateTime start = null;
            if ( !invoice.getValue( "DateBegin" ).isNull() ) {
                start = invoice.dateValue( "DateBegin" );
            }
            DateTime end = null;
            if ( !invoice.getValue( "DateEnd" ).isNull() ) {
                end = invoice.dateValue( "DateEnd" );
            }

            if ( project != null ) {
                Project projectUtil = new Project( project );

                CollectionDocument jobs = projectUtil.getJobs( true, false );

                // The links of the project's jobs become the Job conditions that getQueryPackages
                // builds for bulkLoad.
                Vector<DocumentLink> jobVector = new Vector<DocumentLink>();
                for ( int jobIndex = 0;
                      jobIndex < jobs.getDocumentCount();
                      jobIndex++ ) {
                    jobVector.addElement(
                            jobs.getDocument( jobIndex ).createDocumentLink() );
                }

                Query ttQuery = new Query();
                ttQuery.setAccessControl( false );
                ttQuery.setDocumentType( DocumentType.TIME_TRACKING_DONE );
                ttQuery.setSpecialProperty( "SQL_LoadAll", new Value( true ) );
                ttQuery.setAccessControl( false );
                if ( start != null ) {
                    ttQuery.add( Query.exp( "Date", ">=", new Value( start ) ) );
                }
                if ( end != null ) {
                    ttQuery.add( Query.exp( "Date", "<=", new Value( end ) ) );
                }
                ttQuery.add( Query.exp( "InvoiceHeader", "=",
                        new Value( (byte) 8 ) ) );

                allTTs = projectile.bulkLoad( ttQuery,
                        projectile.getQueryPackages( "Job", "=",
                        jobVector ) );

                // Each loaded tracking is wrapped so its dependent periods can be read one by one.
                Collection<TimeTracking> timeTrackingUtils =
                        TimeTracking.getTimeTrackings( allTTs );

                for ( TimeTracking ttUtil : timeTrackingUtils ) {
                    int maxPeriods = ttUtil.getPeriodCount();
                    for ( int p = 0;
                          p < maxPeriods;
                          p++ ) {

                        DependentTimePeriod dtp = ttUtil.getDependentPeriod( p );
                        DocumentLink custLink = dtp.getCustomer();
                        DocumentLink invoiceLink = dtp.getInvoice();

                        // A period counts only when it names a customer and has no invoice yet;
                        // periods without a customer never add an entry.
                        if ( custLink != null && invoiceLink == null ) {
                            customers.add( new Value( custLink ), (byte) 1 );
                        }
                    }
                }
            }
        } catch ( DatastoreException ex ) {
            // A datastore error is logged and an access error is dropped; in both cases the
            // customer list built so far is still stored and the view is still shown.
            application.log( ex );
        } catch ( AccessException ex ) {
        }

        application.getCollectionManager().setCollection( customerCollection, customers );

        // ----------------------------------------------------
        // Kunden wählen
        View view = application.getViewManager().createView();
        view.setDocument( new DocumentImpl( application ) );
        view.setName( application.getCaption(
                "Application", "Include customer times" ) );
        view.setCaption( application.getCaption(
                "Application", "Include customer times" ) );

        // With no customers, only an information dialog is shown, and the selector and Start
        // button are not created.
        if ( customers.size() < 1 ) {
            String message = application.getCaption(
                    "Application", "No time tracked for a customer found" );
            view.showDialog(
                    new ViewDialog( (byte) 2, message, null ) );
            application.show( view );
            return;
        }

        Document document = view.getDocument();
        // The hidden Invoice and TimeTrackings fields carry the invoice and the loaded trackings
        // into the action listener, which reads them from the view's document and not from local
        // variables.
        document.addValue( "Customer", new Value( (byte) 8 ), false );
        document.setProperty( "Customer", "Collection",
                new Value( customerCollection ) );
        document.setProperty( "Customer", "ShowNew",
                new Value( false ) );
        document.setProperty( "Customer", "AllowedDocumentType",
                new Value( "Customer" ) );

        document.addValue( "Invoice", new Value( (byte) 8 ), false );
        document.setProperty( "Invoice", "Visible", new Value( false ) );
        document.setValue( "Invoice",
                invoice.createDocumentLink() );

        document.addValue( "TimeTrackings", new Value(
                (byte) 7 ), false );
        document.setProperty( "TimeTrackings",
                "Visible", new Value( false ) );
        document.setValue( "TimeTrackings",
                allTTs.getCollection() );

        Color shaded2 = application.getSystemProperty( "Shaded2" )
                .colorValue();

        // Grid row counter for the layout; the extra increments leave empty rows between the
        // header, the selector and the button.
        int row = 0;
        {
            ViewComponent c = view.createViewComponent(
                    (byte) 1,
                    "HeaderLabel", 0, row, 3, 1 );
            ( (LabelComponent) c ).setCaption( application
                    .getCaption( "Application", "<b>Relevant customers</b>" ) );
            c.setBackgroundColor( shaded2 );
            row++;
        }

        row++;

        {
            ViewComponent c = view.createViewComponent(
                    (byte) 1,
                    "Customer_Label", 0, row, 1, 1 );
            ( (LabelComponent) c ).setCaption( application
                    .getCaption( "Document", "Customer" ) );
            c = view.createViewComponent(
                    (byte) 3, "Customer", 2, row, 1, 1 );
        }

        row += 3;
        {
            ViewComponent c = view.createViewComponent(
                    (byte) 2, "Button_Start", 0, row, 1, 3 );
            ( (LabelComponent) c ).setCaption( application
                    .getCaption( "Application", "Start" ) );
            ( (ButtonComponent) c ).setOnAction( "actionEvent:Start" );
        }

        application.show( view );
        // The listener reacts only to the Start command; any other command does nothing.
        view.setActionListener( new ExtendedActionListener() {

            @Override
            public void actionPerformed( ActionEvent e )
                    throws Exception {
                if ( e.getActionCommand().equals( "Start" ) ) {

                    View view = (View) e.getSource();
                    Application application =
                            view.getApplication();
                    Document document = view.getDocument();
                    String message = "";

                    // The user must select a customer before anything is computed.
                    if ( document.getValue( "Customer" ).isNull() ) {
                        message = application.getCaption( "Application", "Please select one customer" );
                        view.showDialog( 
                        		new ViewDialog( (byte) 1,
                                message, null ) ); 
                        return;
                    }

                    Document invoice = document.followLink( "Invoice" );
                    DocumentLink customerLink = document.documentLinkValue( "Customer" );

                    // An invoice without a TimeBilledForCustomer field cannot take customer times,
                    // so the action stops with a message.
                    if ( !invoice.hasValue( "TimeBilledForCustomer" ) ) {
                        message =
                                application.getCaption( "Application",
                                "This feature is not supported in this version state" );
                        view.showDialog( new ViewDialog( (byte) 2, message, null ) );
                        return;
                    }
                    // Times for only one customer may go on an invoice: an empty field or the same
                    // customer passes, and a different customer stops the action.
                    if ( !invoice.getValue( "TimeBilledForCustomer" ).isNull() ) {
                        DocumentLink previousCustomer
                                = invoice.documentLinkValue( "TimeBilledForCustomer" );
                        if ( !previousCustomer.equals( customerLink ) ) {
                            message = new LocalizedString( "Application",
                                    "There have already been times included, but for a different customer: $0",
                                    application.getCaption( previousCustomer ) )
                                    .toString( application );
                            view.showDialog( 
                            		new ViewDialog( (byte) 1, message, null ) );
                            // Abbrechen
                            return;
                        }
                    }

                    // These are the trackings loaded when the view was built, not a fresh query;
                    // showJobs filters them again by customer and invoice state.
                    ValueList tts = document.collectionValue( "TimeTrackings" );

                    CollectionDocument selection = showJobs(
                            invoice, tts, customerLink, view );

                    View invoiceView = application.getViewManager()
                            .getViewForDocument(
                            invoice.createDocumentLink() );

                    // The collection is marked as AddInvoice. The invoice's view is stored under
                    // CurrentInvoice so the include step can reach it.
                    selection.setType( "AddInvoice" );
                    application.putData( "CurrentInvoice", invoiceView );

                    Value columnConfig = invoice.getProperty(
                            "ColumnConfig_IncludeJobs" );
                    Map listProperties = new HashMap();

                    // The job column layout is passed on only when the invoice carries a
                    // ColumnConfig_IncludeJobs property; otherwise the list gets no extra
                    // properties.
                    if ( columnConfig != null ) {
                        listProperties.put( "AllowedDocumentType",
                                new Value( "Job" ) );
                        listProperties.put( "ColumnConfig",
                                columnConfig );
                    }

                    SelectAndIncludeUtil.show( application,
                            "actionEvent:IncludeJobsCustomerTime",
                            selection, listProperties );


                    // The customer view is closed once the job selection has been handed over.
                    application.close( view );
                }
            }
        } );
    }

    /**
     * Groups the given time trackings by job and returns one job document per job that has at
     * least one matching, uninvoiced tracking. The per-call sums are kept in that job's
     * CurrentAssessableTime, CurrentTrackedTime and CurrentAssessableCost fields.
     */
    public static CollectionDocument showJobs( Document invoice,
            ValueList tts, DocumentLink customerLink, View view ) {

        Application application = invoice.getApplication();
        Projectile projectile = (Projectile) application
                .getComponentOfType( Projectile.class );
        ComputationCache recalculateCache = projectile.getComputationCache();

        Map<String, Document> jobsMap = new HashMap<String, Document>();

        for ( int t = 0;
              t < tts.size();
              t++ ) {
            try {
                // TimeTracking holen.
                Document ttDoc = application.getDocument(
                        tts.get( t ).documentLinkValue() );


                // Kunde für TimeTracking prüfen.
                DocumentLink ttCustomerLink =
                        ttDoc.documentLinkValue( "Customer" );
                // Trackings with no customer, or with a different customer, are skipped entirely.
                if ( ttCustomerLink == null
                        || !ttCustomerLink.equals( customerLink ) ) {
                    continue; // times without customer or for another customer
                }


                // Prüfen, ob für *dieses* TimeTracking mittlerweile schon eine Rechnung geschrieben wurde.
                // ist die TT-Zeit bereits verrechnet, dann überspringen.
                Document ttInvoice = null;
                try {
                    // If following InvoiceHeader fails, the error is logged and ttInvoice stays
                    // null, so the tracking is still counted as not invoiced.
                    if ( !ttDoc.getValue( "InvoiceHeader" ).isNull() ) {
                        ttInvoice = ttDoc.followLink( "InvoiceHeader" );
                    }
                } catch ( Exception ex ) {
                    application.log( ex );
                }
                // an ein TimeTracking, welches evtl. schon zugeordnet (verrechnet worden) ist sind
                // somit keine weiteren Zuordnungen mehr möglich.
                if ( ttInvoice == null ) {
                    double assessableTime = ttDoc.doubleValue( "AssessableTime" ); // Zeit-Feld
                    double time = ttDoc.doubleValue( "Time" ); // Zeit-Feld

                    double jobCost = 0;
                    DateTime date = ttDoc.dateValue( "Date" );

                    String jobKey = null;
                    try {
                        jobKey = Links.getFirstKey( application,
                                ttDoc.documentLinkValue( "Job" ) );
                    } catch ( DataNotFoundException ex ) {
                        application.log( ex );
                    }

                    Document jobDoc = null;
                    // The map makes each job document get its sums reset exactly once per call and
                    // then accumulate across all of its trackings.
                    if ( jobsMap.containsKey( jobKey ) ) {
                        jobDoc = jobsMap.get( jobKey );
                    } else {
                        // On the first sight of a job, the three sums are reset so this run's
                        // sums do not build on an earlier one. TimeBilledForCustomer is set where
                        // the field exists.
                        DocumentLink jobLink = new DocumentLink(
                                "Default", "Job", new Value( jobKey ) );
                        jobDoc = application.getDocument( jobLink );

                        // CurrentAssessableTime auf 0 setzen
                        jobDoc.setValue( "CurrentAssessableTime", 0.0 );
                        jobDoc.setValue( "CurrentTrackedTime", 0.0 );
                        jobDoc.setValue( "CurrentAssessableCost", 0.0 );

                        if ( jobDoc.hasValue( "TimeBilledForCustomer" ) ) {
                            jobDoc.setValue( "TimeBilledForCustomer", customerLink );
                        }

                        jobsMap.put( jobKey, jobDoc );
                    }

                    // Zeiten auf den Job addieren
                    jobDoc.setValue( "CurrentAssessableTime",
                            jobDoc.doubleValue( "CurrentAssessableTime" ) + assessableTime );
                    jobDoc.setValue( "CurrentTrackedTime",
                            jobDoc.doubleValue( "CurrentTrackedTime" ) + time );

                    // The external hourly price is taken at the tracking's date, so trackings on
                    // the same job can use different prices. Example: 2.5 assessable hours at 80
                    // adds 200 to CurrentAssessableCost.
                    double hourlyPriceExternal = ExternalJobPricing.getExternalPrice(
                            jobDoc,
                            projectile.getSettings(),
                            date,
                            recalculateCache,
                            true );
                    jobCost = hourlyPriceExternal * assessableTime;

                    jobDoc.setValue( "CurrentAssessableCost",
                            jobDoc.doubleValue( "CurrentAssessableCost" ) + jobCost );
                }
            } catch ( Exception ex ) {
            }
        }

        CollectionDocument jobs = new CollectionDocumentImpl( application );

        // The jobs come out in HashMap key order, so their order in the returned collection is not
        // defined.
        Iterator<String> iterator = jobsMap.keySet().iterator();
        while ( iterator.hasNext() ) {
            jobs.addDocument( jobsMap.get( iterator.next() ) );
        }

        return jobs;
    }
}
