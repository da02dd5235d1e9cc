/*
 * Fills print templates for invoice, offer and confirmation headers with line rows, money totals
 * and fee overview tables. Each public entry point checks the document type and returns on a
 * mismatch. Invoice and offer prints read each line's ScopeOfService figure and collect one map of
 * fee data per distinct scope project key; printOverviews turns those maps into tables numbered
 * "_1", "_2" in first-seen order. Amounts use the default currency's precision and a number format
 * for the application locale, and tax rates come from getTax as percentages. Load and access
 * failures are logged, not thrown, so a print can come out partly filled.
 */
package de.norvovex.modules.hoai;

import com.infodesire.v20.J;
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
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.link.Links;
import com.infodesire.v20.figures.FigureAgeDefinition;
import com.infodesire.v20.figures.FigureParam;
import com.infodesire.v20.figures.Result;
import com.infodesire.v20.figures.base.BasicParam;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.StringUtils;
import com.infodesire.v20.util.TemplateReplacer;

import de.norvovex.project.Project;
import de.norvovex.project.State;
import de.norvovex.project.pricing.Turnover;
import de.norvovex.projectile.Projectile;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Methods for the PrintOut of the HOAI Module
 */
public class HOAIPrintOut implements HOAIConstants {

  /**
   * PrintOut for the InvoiceHeader
   *
   * @param application    the application
   * @param template       the template
   * @param invoice document
   */
  public static void invoicePrintOut(Application application, TemplateReplacer template, Document invoice) {
    // Any other document type leaves the template untouched. The same guard opens offerPrintOut
    // and confirmationPrintOut.
    if( !invoice.getType().equals( "InvoiceHeader" ) ) {
      return;
    }

    // initializing variables
    Projectile projectile = (Projectile) application.getComponentOfType( Projectile.class );
    // The formatter and precision are passed to every printPrecision call below, so all amounts on
    // this print share the locale's separators and the currency's number of decimals.
    NumberFormat userNumberFormat = NumberFormat.getNumberInstance( application.getLocale() );
    int printPrecision = projectile.getDefaultCurrency().getPrecision();
    // keyList keeps the scope project keys in first-seen order, and that order decides the "_1",
    // "_2" table suffixes in printOverviews. hoaiData holds the collected fee data for each key.
    ValueList keyList = new ValueList();
    ValueList invoiceLines = invoice.collectionValue( "InvoiceLines" );
    Map<String, Map<String, Value>> hoaiData = new HashMap<>();
    ValueList projects = new ValueList();
    // Reassigned in each line whose scope figure is set, and read later in the same iteration for
    // the ScopeOfService column.
    Document scopeOfServiceProject = null;
    Document topProject = null;
    // Gathers lines whose Source project has no HOAI project type. Their planned amounts are added
    // to the top project's costs further down.
    CollectionDocument normalProjects = new CollectionDocument( application );

    double feeSum = 0.0;
    double sumAdditionalCosts = 0.0;

    double sumPerformed = 0.0;
    double sumAdditionalPerformed = 0.0;
    double sumPerformedTotal = 0.0;

    double taxSum = 0.0;
    double taxBilled = 0.0;
    double sumFeeTax = 0.0;
    double sumAdditionalCostsTax = 0.0;

    double otherCosts = 0.0;
    double otherCostsTax = 0.0;

    // A rate of 0.0 means no ValueAddedTax document could be read for the invoice. All tax amounts
    // below then stay 0.0.
    double tax = getTax( application, invoice );

    // get all projects
    try {
      if( J.notNull( invoice.getValue( "Project" ) ) ) {
        // The top project is only looked up when the invoice links a Project. Without it the
        // top-project sums stay 0.0 and no overview tables are printed.
        Document project = invoice.followLink( "Project", false );
        topProject = HOAIUtils.getHOAITopProject( application, project );
      }

      for( Value invoiceLineValue : invoiceLines ) {
        Document invoiceLineDoc = application.load( invoiceLineValue.documentLinkValue() );
        // The figure may be null or a null Value when the line has no scope of service, so both
        // cases are tested before use.
        Value scopeOfServiceValue = getFigure( application, invoiceLineDoc, "ScopeOfService" );

        // find project key for the map and fill map
        if( scopeOfServiceValue != null && !scopeOfServiceValue.isNull() ) {
          scopeOfServiceProject = application.load( scopeOfServiceValue.documentLinkValue() );

          if( scopeOfServiceProject != null ) {
            // The first link key of the scope project identifies it, so several lines with the
            // same scope share one entry in hoaiData.
            String projectKey = Links.getFirstKey( application, scopeOfServiceProject.createDocumentLink() );

            // Only the first line per scope key supplies its data. Later lines with the same key
            // skip this block but still print their own row below.
            if( !hoaiData.containsKey( projectKey ) ) {

              // if History has already been saved in the invoice
              if( J.notNull( invoiceLineDoc.getValue( "HistoryDocuments" ) ) ) {
                // History already stored on the line is copied into the map as is.
                hoaiData = getHOAIData( application, hoaiData, invoiceLineDoc, projectKey, scopeOfServiceValue );
              }

              // if history has to be created and saved in the invoice
              else if( J.notNull( invoiceLineDoc.getValue( "Source" ) ) ) {
                // Without stored history, a history tab is built from the Source project, but only
                // when it is a work stage project. Any other source leaves no entry for this key.
                Document sourceDoc = invoiceLineDoc.followLink( "Source", false );

                if( HOAIUtils.isWorkStageProject( application, sourceDoc ) ) {
                  HOAIUtils.createHistoryTab( application, invoiceLineDoc, sourceDoc );

                  try {
                    // The line is saved so the created history stays on the invoice, and the next
                    // print takes the stored-history branch above. A failed save is logged, and
                    // the data is still collected from the in-memory document.
                    invoiceLineDoc.saveQuietly();
                  }
                  catch( DatastoreException e ) {
                    application.log( e );
                  }
                  catch( ApplicationException e ) {
                    application.log( e );
                  }

                  hoaiData = getHOAIData( application, hoaiData, invoiceLineDoc, projectKey, scopeOfServiceValue );
                }
              }

              // The key is listed only when data was really stored, so printOverviews finds a map
              // for every listed key.
              if( hoaiData.containsKey( projectKey ) ) {
                keyList.add( projectKey );
              }
            }
          }
        }

        String lineDecription = invoiceLineDoc.stringValue( "Description" );
        String pLAdduce = "";
        String lineSource = "";
        String lineProjectType = null;
        // A BilledPercent of 0.0 keeps the line out of both the other-costs sum and the performed
        // sums, though its state fee still counts.
        double linePercent = invoiceLineDoc.doubleValue( "BilledPercent" );
        double stateFee = 0.0;
        double stateAdditionalCosts = 0.0;
        double linePerformed = 0.0;
        double lineAdditionalCosts = 0.0;
        Document state = null;
        Document source = null;
        String scopeOfServiceDescription = "";

        if( scopeOfServiceValue != null && !scopeOfServiceValue.isNull() ) {
          scopeOfServiceDescription = scopeOfServiceProject.stringValue( "Description" );
        }

        if( J.notNull( invoiceLineDoc.getValue( "PLAdduce" ) ) ) {
          pLAdduce = application.getCaption( "Value.PLAdduce", invoiceLineDoc.stringValue( "PLAdduce" ) );
        }

        if( J.notNull( invoiceLineDoc.getValue( "SourceState" ) ) ) {
          // The state's Fee and AdditionalCosts go into the SumFee and SumAdditionalCosts totals
          // for every line that has a state, whatever its percent.
          state = invoiceLineDoc.followLink( "SourceState" );

          if( state != null ) {
            stateFee = state.doubleValue( "Fee" );
            stateAdditionalCosts = state.doubleValue( "AdditionalCosts" );
          }

          // lineSource is only filled when the line also has a SourceState. A Source without a
          // state prints an empty LineSource.
          if( J.notNull( invoiceLineDoc.getValue( "Source" ) ) ) {
            source = invoiceLineDoc.followLink( "Source" );
            lineSource = source.getDisplayName( false );
          }
        }

        if( J.notNull( invoiceLineDoc.getValue( "Source" ) ) ) {
          Document sourceDoc = invoiceLineDoc.followLink( "Source", false );

          // Only Source documents of type Project are collected for billed costs. Their project
          // type decides whether the line counts as an HOAI line or a normal one.
          if( sourceDoc.getType().equals( "Project" ) ) {
            projects.add( invoiceLineDoc.getValue( "Source" ), (byte) 1 );
            lineProjectType = HOAIUtils.getTypeOfProject( application, sourceDoc );
            if( lineProjectType == null ) {
              normalProjects.addDocument( sourceDoc );
            }
          }
        }

        // A line with no project type and a nonzero percent adds its external amount to other
        // costs. An HOAI line with a nonzero percent adds its performed fee and its additional
        // costs. Example: a normal line with AmountExternal 200 adds 200 to otherCosts and 0 to
        // sumPerformed.
        if( lineProjectType == null && linePercent != 0.0 ) {
          otherCosts += invoiceLineDoc.doubleValue( "AmountExternal" );
        }

        else if( linePercent != 0.0 ) {
          linePerformed = invoiceLineDoc.doubleValue( "FeePerformed" );
          lineAdditionalCosts = invoiceLineDoc.doubleValue( "AdditionalPerformed" );
        }

        feeSum += stateFee;
        sumAdditionalCosts += stateAdditionalCosts;
        sumAdditionalPerformed += lineAdditionalCosts;
        sumPerformed += linePerformed;

        // One position row is written per invoice line, in line order. Every field is set on each
        // pass, with empty strings where data is missing.
        template.replacePosition( "Positionen", "LineSource", lineSource );
        template.replacePosition( "Positionen", "LineDescription", lineDecription );
        template.replacePosition( "Positionen", "PLAdduce", pLAdduce );
        template.replacePosition( "Positionen", "LinePercent", new Value( linePercent ).toString() );
        template.replacePosition( "Positionen", "LinePerformed", StringUtils.printPrecision( linePerformed, printPrecision, null, userNumberFormat ) );

        // HOAI lines show the state's Fee and other lines show its FullAmount. Lines without a
        // state leave the column empty.
        if( state != null ) {
          if( lineProjectType != null ) {
            template.replacePosition( "Positionen", "StateFee", StringUtils.printPrecision( stateFee, printPrecision, null, userNumberFormat ) );
          }
          else {
            template.replacePosition( "Positionen", "StateFee", StringUtils.printPrecision( state.doubleValue( "FullAmount" ), printPrecision, null, userNumberFormat ) );
          }
        }
        else {
          template.replacePosition( "Positionen", "StateFee", "" );
        }

        if( scopeOfServiceValue != null && !scopeOfServiceValue.isNull() ) {
          template.replacePosition( "Positionen", "ScopeOfService", scopeOfServiceDescription );
        }
        else {
          template.replacePosition( "Positionen", "ScopeOfService", "" );
        }

        // if additional Costs are null the fields should be empty
        if( state == null || !J.notNull( state.getValue( "AdditionalCosts" ) ) ) {
          template.replacePosition( "Positionen", "StateAdditional", "" );
          template.replacePosition( "Positionen", "LineAdditional", "" );
        }
        else {
          template.replacePosition( "Positionen", "StateAdditional", StringUtils.printPrecision( stateAdditionalCosts, printPrecision, null, userNumberFormat ) );
          template.replacePosition( "Positionen", "LineAdditional", StringUtils.printPrecision( lineAdditionalCosts, printPrecision, null, userNumberFormat ) );
        }
      }

      // get sums
      double billed = getBilledCosts( application, projects );
      // Example with tax 19: sumPerformed 1000, sumAdditionalPerformed 50 and otherCosts 200 give
      // sumPerformedTotal 1250, taxSum 237.5 and vatHOAITotal 1487.5.
      sumPerformedTotal = sumPerformed + sumAdditionalPerformed + otherCosts;

      // A tax rate of 0.0 leaves every tax figure at 0.0, so each total equals its net amount.
      if( tax != 0.0 ){
        taxSum = sumPerformedTotal * (tax / 100);
        taxBilled = billed * (tax / 100);
        sumFeeTax = sumPerformed * (tax / 100);
        sumAdditionalCostsTax = sumAdditionalPerformed * (tax / 100);
        otherCostsTax = otherCosts * ( tax / 100 );
      }

      double vatHOAITotal = sumPerformedTotal + taxSum;
      double vatBilled = billed + taxBilled;
      double sumFeeTotal = sumPerformed + sumFeeTax;
      double sumAdditionalCostsTotal = sumAdditionalPerformed + sumAdditionalCostsTax;

      double topSumFeeTax = 0.0;
      double topSumFeeTotal = 0.0;
      double topSumPerformed = 0.0;
      double totalNormalPerformed = 0.0;
      double taxProject = 0.0;
      double valueAddedTaxTotal = 0.0;
      double sumTotal = 0.0;
      double hoaiTotal = 0.0;
      double otherCostsTotal = 0.0;
      double sumFATotal = 0.0;

      // The top project's CostsAmount plus the planned amounts of the normal projects, minus what
      // was already billed, is taxed at the top project's own rate. Example: CostsAmount 10000,
      // normal projects 2000 and billed 4000 give sumTotal 8000. At 19 percent that adds 1520 tax,
      // for a HOAITotal of 9520.
      if( topProject != null ) {
        topSumPerformed = topProject.doubleValue( "CostsAmount" );
        taxProject = getTax( application, topProject );

        for( Document normalProject : normalProjects ){
          totalNormalPerformed += Turnover.getPlannedAmountWithProjectLines( normalProject, false );
        }

        topSumPerformed += totalNormalPerformed;
        sumTotal = topSumPerformed - billed;

        if( taxProject != 0.0 ) {
          topSumFeeTax = topSumPerformed * (taxProject / 100);
          valueAddedTaxTotal = sumTotal * (taxProject / 100);
        }
      }

      hoaiTotal = valueAddedTaxTotal + sumTotal;
      topSumFeeTotal = topSumPerformed + topSumFeeTax;
      otherCostsTotal = otherCostsTax + otherCosts;
      // SumFATotal adds the lines' state fees and additional costs to the top project total. That
      // total is 0.0 when there is no top project.
      sumFATotal = feeSum + sumAdditionalCosts + topSumPerformed;

      // replace fields on the print out
      template.replace( "TotalNormalPerformed", new Value( StringUtils.printPrecision( totalNormalPerformed, printPrecision, null, userNumberFormat )) );
      template.replace( "OtherCostsTotal", new Value( StringUtils.printPrecision( otherCostsTotal, printPrecision, null, userNumberFormat )) );
      template.replace( "OtherCostsTotal", new Value( StringUtils.printPrecision( otherCostsTotal, printPrecision, null, userNumberFormat )) );
      template.replace( "OtherCostsTax", new Value( StringUtils.printPrecision( otherCostsTax, printPrecision, null, userNumberFormat )) );
      template.replace( "OtherCosts", new Value( StringUtils.printPrecision( otherCosts, printPrecision, null, userNumberFormat )) );
      // The project tax rate is printed as a plain value, not through the currency formatter.
      template.replace( "MwStProject", new Value( taxProject ).stringValue() );
      template.replace( "TopSumPerformed", new Value( StringUtils.printPrecision( topSumPerformed, printPrecision, null, userNumberFormat )) );
      template.replace( "TopSumFeeTax", new Value( StringUtils.printPrecision( topSumFeeTax, printPrecision, null, userNumberFormat )) );
      template.replace( "TopSumFeeTotal", new Value( StringUtils.printPrecision( topSumFeeTotal, printPrecision, null, userNumberFormat )) );
      template.replace( "SumFee", new Value( StringUtils.printPrecision( feeSum, printPrecision, null, userNumberFormat )) );
      template.replace( "SumAdditionalCosts", new Value( StringUtils.printPrecision( sumAdditionalCosts, printPrecision, null, userNumberFormat )) );
      template.replace( "SumPerformed", new Value( StringUtils.printPrecision( sumPerformed, printPrecision, null, userNumberFormat )) );
      template.replace( "SumAdditionalPerformed", new Value( StringUtils.printPrecision( sumAdditionalPerformed, printPrecision, null, userNumberFormat )) );
      template.replace( "SumTotal", new Value( StringUtils.printPrecision( sumTotal, printPrecision, null, userNumberFormat )) );
      template.replace( "SumPerformedTotal", new Value( StringUtils.printPrecision( sumPerformedTotal, printPrecision, null, userNumberFormat )) );
      template.replace( "ValueAddedTaxD", new Value( StringUtils.printPrecision( taxSum, printPrecision, null, userNumberFormat )) );
      template.replace( "VATHOAITotal", new Value( StringUtils.printPrecision( vatHOAITotal, printPrecision, null, userNumberFormat )) );
      template.replace( "HOAIBilled", new Value( StringUtils.printPrecision( billed, printPrecision, null, userNumberFormat )) );
      template.replace( "ValueAddedTaxB", new Value( StringUtils.printPrecision( taxBilled, printPrecision, null, userNumberFormat )) );
      template.replace( "SumFATotal", new Value( StringUtils.printPrecision( sumFATotal, printPrecision, null, userNumberFormat )) );
      template.replace( "ValueAddedTaxTotal", new Value( StringUtils.printPrecision( valueAddedTaxTotal, printPrecision, null, userNumberFormat )) );
      template.replace( "VATBilled", new Value( StringUtils.printPrecision( vatBilled, printPrecision, null, userNumberFormat )) );
      template.replace( "HOAITotal", new Value( StringUtils.printPrecision( hoaiTotal, printPrecision, null, userNumberFormat )) );
      template.replace( "SumFeeTax", new Value( StringUtils.printPrecision( sumFeeTax, printPrecision, null, userNumberFormat )) );
      template.replace( "SumAdditionalCostsTax", new Value( StringUtils.printPrecision( sumAdditionalCostsTax, printPrecision, null, userNumberFormat )) );
      template.replace( "SumFeeTotal", new Value( StringUtils.printPrecision( sumFeeTotal, printPrecision, null, userNumberFormat )) );
      template.replace( "SumAdditionalCostsTotal", new Value( StringUtils.printPrecision( sumAdditionalCostsTotal, printPrecision, null, userNumberFormat )) );

      // print HOAI data
      if( hoaiData.size() > 0 && topProject != null ) {
        printInvoiceOverview( application, template, topProject, invoice, printPrecision, userNumberFormat, topSumPerformed, topSumFeeTax, topSumFeeTotal );
        printOverviews( application, template, hoaiData, keyList, printPrecision, userNumberFormat );
      }
    }
    catch( DataNotFoundException e ) {
      // A load or access failure stops the rest of this method. Fields after the failing step,
      // including all totals when it happens in the line loop, are left unfilled.
      application.log( e );
    }
    catch( AccessException e ) {
      application.log( e );
    }
  }

  /**
   * Prints a table with the information of the billed InvoiceHeaders of the confirmation or of the top project.
   *
   * @param application    application
   * @param template       template
   * @param topProject     topProject
   * @param invoiceDoc     invoiceDoc
   * @param printPrecision printPrecision
   * @param userNumberFormat userNumberFormat
   * @param topSumPerformed  topSumPerformed
   * @param topSumFeeTax     topSumFeeTax
   * @param topSumFeeTotal   topSumFeeTotal
   */
  private static void printInvoiceOverview(Application application, TemplateReplacer template, Document topProject, Document invoiceDoc, int printPrecision, NumberFormat userNumberFormat, double topSumPerformed, double topSumFeeTax, double topSumFeeTotal ){
    // These sums run over the listed invoices. The footer prints the top figures minus these sums,
    // except DifferenceSum, which is printed as summed.
    double invoiceNetSum = 0.0;
    double invoiceMwStSum = 0.0;
    double invoiceTotalSum = 0.0;
    double invoicePaymentSum = 0.0;
    double differenceSum = 0.0;

    String topProjectDescription = topProject.stringValue( "Description" );
    CollectionDocument invoices = new CollectionDocument( application );

    // An invoice tied to a confirmation lists the billed invoices of that confirmation. Otherwise
    // the billed invoices of the whole top project tree are listed.
    if( J.notNull( invoiceDoc.getValue( "ConfirmationHeader" ) ) ){
      invoices.add( getConfirmationInvoices( application, invoiceDoc ), false);
    } else {
      invoices.add( getAllInvoices( application, topProject ), false );
    }

    // With no billed invoice, a single row is written with zero values.
    if( invoices.getDocumentCount() == 0 ) {
      template.replacePosition( "OverviewInvoice", "InvoiceDescription", new Value( (byte) 0 ) );
      template.replacePosition( "OverviewInvoice", "InvoiceMwSt", new Value( (byte) 0 ) );

      template.replacePosition( "OverviewInvoice", "InvoiceNet", new Value( "0" ));
      template.replacePosition( "OverviewInvoice", "InvoiceTotalCalc", new Value( "0" ));
      template.replacePosition( "OverviewInvoice", "InvoiceMwStCalc", new Value( "0" ));
      template.replacePosition( "OverviewInvoice", "InvoicePayment", new Value( "0" ));
      template.replacePosition( "OverviewInvoice", "Difference",  new Value( "0" ));
    }

    for( Document invoice : invoices ) {
      String invoiceDescription = invoice.getDescription( false ).toString();
      double invoiceNet = invoice.doubleValue( "InvoiceAmount" );
      double invoiceTotalCalc = invoice.doubleValue( "InvoiceTotal" );
      double invoiceMwStCalc = 0.0;
      double invoicePayment = 0.0;
      double difference = 0.0;

      try {
        // Payment receipts are added up per invoice. A payment that fails to load is logged and
        // ends the summing for this invoice, keeping the amount counted so far.
        if( J.notNull( invoice.getValue( "Payments" ) ) ){
          ValueList payments = invoice.collectionValue( "Payments" );

          for( Value paymantValue : payments ) {
            Document payment = application.load( paymantValue.documentLinkValue() );
            invoicePayment += payment.doubleValue( "Receipt" );
          }
        }
      } catch (DataNotFoundException e ){
        application.log( e );
      }

      // Each invoice uses its own tax rate, and MwSt is computed from its net amount. Example: net
      // 1000 at 19 gives 190.
      double tax = getTax( application, invoice );
      if( tax != 0.0 ){
        invoiceMwStCalc = invoiceNet * (tax / 100);
      }

      // Example: InvoiceTotal 1190 with receipts of 1000 gives a difference of 190.
      difference = invoiceTotalCalc - invoicePayment;
      invoiceNetSum += invoiceNet;
      invoiceMwStSum += invoiceMwStCalc;
      invoiceTotalSum += invoiceTotalCalc;
      invoicePaymentSum += invoicePayment;
      differenceSum += difference;

      template.replacePosition( "OverviewInvoice", "InvoiceDescription", invoiceDescription );
      template.replacePosition( "OverviewInvoice", "InvoiceMwSt", new Value( tax ).stringValue() );

      // Each amount is printed as its magnitude with a sign from getSign, so a positive amount
      // shows a leading minus, a negative one a leading plus, and zero no sign.
      template.replacePosition( "OverviewInvoice", "InvoiceNet", new Value( getSign( invoiceNet ) + StringUtils.printPrecision( convert( invoiceNet ), printPrecision, null, userNumberFormat )));
      template.replacePosition( "OverviewInvoice", "InvoiceTotalCalc", new Value( getSign( invoiceTotalCalc ) + StringUtils.printPrecision( convert( invoiceTotalCalc ), printPrecision, null, userNumberFormat )));
      template.replacePosition( "OverviewInvoice", "InvoiceMwStCalc", new Value( getSign( invoiceMwStCalc ) + StringUtils.printPrecision( convert( invoiceMwStCalc ), printPrecision, null, userNumberFormat )));
      template.replacePosition( "OverviewInvoice", "InvoicePayment", new Value( getSign( invoicePayment ) + StringUtils.printPrecision( convert( invoicePayment ), printPrecision, null, userNumberFormat )));
      template.replacePosition( "OverviewInvoice", "Difference",  new Value( getSign( difference ) + StringUtils.printPrecision( convert( difference ), printPrecision, null, userNumberFormat )));
    }

    // Example: topSumPerformed 10000 and invoices netting 3000 and 2000 print InvoiceNetSum 5000.
    // The payment remainder is taken from topSumFeeTotal, the gross top figure.
    double invoiceNetSumCalc = topSumPerformed - invoiceNetSum;
    double invoiceMwStSumCalc = topSumFeeTax - invoiceMwStSum;
    double invoiceTotalSumCalc = topSumFeeTotal - invoiceTotalSum;
    double invoicePaymentSumCalc = topSumFeeTotal - invoicePaymentSum;

    template.replace( "TopProjectDescription", topProjectDescription );
    template.replace( "InvoiceNetSum", new Value( StringUtils.printPrecision( invoiceNetSumCalc, printPrecision, null, userNumberFormat )));
    template.replace( "InvoiceMwStSum", new Value( StringUtils.printPrecision( invoiceMwStSumCalc, printPrecision, null, userNumberFormat )));
    template.replace( "InvoiceTotalSum", new Value( StringUtils.printPrecision( invoiceTotalSumCalc, printPrecision, null, userNumberFormat )));
    template.replace( "InvoicePaymentSum", new Value( StringUtils.printPrecision( invoicePaymentSumCalc, printPrecision, null, userNumberFormat )));
    template.replace( "DifferenceSum", new Value( StringUtils.printPrecision( differenceSum, printPrecision, null, userNumberFormat )));
  }

  /**
   * Returns all InvoiceHeaders of the actual Project depending on the top Project.
   *
   * @param application    application
   * @param project        project
   * @return all InvoiceHeaders of the actual Project depending on the top Project
   */
  private static CollectionDocument getAllInvoices( Application application, Document project ) {
    CollectionDocument result = new CollectionDocument( application );
    // The given project is first resolved to its HOAI top project. With none, the empty collection
    // is returned.
    Document topProject = HOAIUtils.getHOAITopProject( application, project );

    if( topProject == null ) {
      return result;
    }

    Project projectUtil = new Project( topProject );
    // The top project is added to its own sub-projects so its invoices are included too.
    CollectionDocument allProjects = projectUtil.getSubprojects( true, false );
    allProjects.addDocument( topProject );

    for( Document projectDoc : allProjects ) {
      // One query runs per project, for InvoiceHeaders linked to that project with status Billed.
      // The results are merged into one collection.
      Query query = Query.create( false, "InvoiceHeader" );
      query.add( Query.exp( "Project", "=", new Value( projectDoc.createDocumentLink() ) ) );
      query.add( Query.exp( "InvoiceStatus", "=", new Value( "Billed" ) ) );
      CollectionDocument queryResult = application.perform( query );

      result.add( queryResult, false, (byte) 1 );
    }
    return result;
  }

  /**
   * Returns all InvoiceHeaders of a Confirmation
   *
   * @param application    application
   * @param invoice        invoice
   * @return all InvoiceHeaders of a Confirmation
   */
  private static CollectionDocument getConfirmationInvoices( Application application, Document invoice ){
    CollectionDocument result = new CollectionDocument( application );
    Query query = Query.create( false, "InvoiceHeader" );
    // The match is on the invoice's own ConfirmationHeader value, so the current invoice is listed
    // too when its status is Billed.
    query.add( Query.exp( "ConfirmationHeader", "=", invoice.getValue( "ConfirmationHeader" ) ) );
    query.add( Query.exp( "InvoiceStatus", "=", new Value( "Billed" ) ) );
    CollectionDocument queryResult = application.perform( query );

    result.add( queryResult, false, (byte) 1 );

    return result;
  }

  /**
   * Returns the sign depending on the given value.
   *
   * @param value value
   * @return the sign depending on the given value
   */
  private static String getSign( double value ){
    // Returns "-" for values above zero, "+" for values below zero, and an empty string for zero
    // and for NaN.
    String result = "";

    if( value > 0 ){
      result = "-";
    }
    else if( value < 0){
      result = "+";
    }

    return result;
  }

  /**
   * Converts a negativ number into positive
   *
   * @param value value
   * @return a positive number
   */
  private static double convert( double value ){
    // Returns the absolute value; zero and positive values pass through unchanged. Together with
    // getSign, -250 prints as "+" followed by 250.
    if( value < 0 ){
      value = Math.abs( value );
    }

    return value;
  }

  /**
   * Helper the get all wanted fields of the AdditionalCosts as a String.
   *
   * @param application      application
   * @param project          project
   * @param field            the AdditionalCosts Field
   * @param printPrecision   printPrecision
   * @param userNumberFormat userNumberFormat
   * @return all wanted fields of the AdditionalCosts as a String
   */
  private static String getAdditionalCostFields( Application application, Document project, String field, int printPrecision, NumberFormat userNumberFormat ) {
    // Builds one comma-separated string with one item per AdditionalCostsHistory entry that loads.
    // The field argument chooses which value each item shows.
    ValueList additionalCosts = project.collectionValue( "AdditionalCostsHistory" );
    String result = "";
    int count = 1;

    for( Value additionalCostValue : additionalCosts ) {
      try {
        Document additionalCostDoc = application.load( additionalCostValue.documentLinkValue() );
        String text = "";

        // "Inclusive" becomes "P" and "Percentage of the adjusted fee" becomes "%". Any other or
        // unset type, or an unknown field name, gives an empty item, so the result can read "P, ,
        // %".
        if( field.equals( "AdditionalCostsTyp" ) && J.notNull( additionalCostDoc.getValue( "AdditionalCostsTyp" ) ) ){
          if( additionalCostDoc.stringValue( "AdditionalCostsTyp" ).equals( "Inclusive" ) ){
            text = "P";
          }

          else if( additionalCostDoc.stringValue( "AdditionalCostsTyp" ).equals( "Percentage of the adjusted fee" ) ){
            text = "%";
          }
        }
        else if( field.equals( "AdditionalCostsPercent" ) && J.notNull( additionalCostDoc.getValue( "AdditionalCostsPercent" ) )  ){
          text = StringUtils.printPrecision( additionalCostDoc.doubleValue( "AdditionalCostsPercent" ), printPrecision, null, userNumberFormat );

          // An empty formatted percent is printed as "0".
          if( text.equals( "" ) || text == null ){
            text = "0";
          }
        }
        else if( field.equals( "Amount" ) && J.notNull( additionalCostDoc.getValue( "Amount" ) ) ){
          text = StringUtils.printPrecision( additionalCostDoc.doubleValue( "Amount" ), printPrecision, null, userNumberFormat );

          // An empty formatted amount is printed as "0".
          if( text.equals( "" ) || text == null ){
            text = "0";
          }
        }

        // count only advances for entries that load. An entry that fails adds neither an item nor
        // a separator.
        if( count == 1 ) {
          result = text;
        }
        else {
          result = result + ", " + text;
        }

        count ++;
      }
      catch( DataNotFoundException e ) {
        application.log( e );
      }
    }
    return result;
  }

  /**
   * Helper to get the key and the data of the scope of service figure of the given line as a Map.
   *
   * @param application      application
   * @param hoaiData         hoaiData
   * @param invoiceLineDoc   invoiceLineDoc
   * @param projectKey       projectKey
   * @param scopeOfService   scopeOfService
   * @return the key and the data of the scope of service figure of the given line as a Map
   */
  private static Map<String, Map<String, Value>> getHOAIData(Application application, Map<String, Map<String, Value>> hoaiData, Document invoiceLineDoc, String projectKey, Value scopeOfService) {
    // A missing line or scope value leaves the map unchanged, so the caller finds no entry for the
    // key.
    if( !J.notNull( invoiceLineDoc ) || !J.notNull( scopeOfService ) || scopeOfService.isNull() ) {
      return hoaiData;
    }

    // The map passed in is filled in place and returned, so a caller's reassignment keeps the same
    // object.
    Map<String, Value> data = new HashMap<>();
    // Every key that printOverviews reads is stored here, with putIn supplying a zero value where
    // the line lacks a field.
    data.put( "ScopeOfService", scopeOfService );
    putIn( data, invoiceLineDoc, "FeeRange" );
    putIn( data, invoiceLineDoc, "FeeRate" );
    putIn( data, invoiceLineDoc, "FeeRatePercent" );
    putIn( data, invoiceLineDoc, "FlatRateFee" );
    putIn( data, invoiceLineDoc, "FeeCalculationAmount" );

    putIn( data, invoiceLineDoc, "Hectare" );
    putIn( data, invoiceLineDoc, "HectareFee" );
    putIn( data, invoiceLineDoc, "SurfaceValidFrom" );

    putIn( data, invoiceLineDoc, "Adoption" );
    putIn( data, invoiceLineDoc, "AdoptionFee" );
    putIn( data, invoiceLineDoc, "AdoptionValidFrom" );

    putIn( data, invoiceLineDoc, "Estimation" );
    putIn( data, invoiceLineDoc, "EstimationFee" );
    putIn( data, invoiceLineDoc, "EstimationValidFrom" );

    putIn( data, invoiceLineDoc, "Calculation" );
    putIn( data, invoiceLineDoc, "CalculationFee" );
    putIn( data, invoiceLineDoc, "CalculationValidFrom" );

    putIn( data, invoiceLineDoc, "Agreement" );
    putIn( data, invoiceLineDoc, "AgreementFee" );
    putIn( data, invoiceLineDoc, "AgreementValidFrom" );

    putIn( data, invoiceLineDoc, "Determining" );
    putIn( data, invoiceLineDoc, "DeterminingFee" );
    putIn( data, invoiceLineDoc, "DeterminingValidFrom" );

    // HistoryDocuments feeds the project and fee rows in printOverviews.
    putIn( data, invoiceLineDoc, "HistoryDocuments" );

    // An existing entry for the key would be replaced, but both callers only reach this for keys
    // not yet present.
    hoaiData.put( projectKey, data );

    return hoaiData;
  }

  /**
   * Helper to put the field into the map.
   *
   * @param data             data
   * @param state            state
   * @param field            field
   *
   */
  private static void putIn( Map<String, Value> data, Document state, String field ) {
    // Missing or null fields are stored as a byte 0 Value, never as Java null. This lets
    // printOverviews call stringValue, doubleValue or booleanValue on these keys without a null
    // check.
    if( !state.hasValue( field ) || !J.notNull( state.getValue( field ) ) ) {
      data.put( field, new Value( (byte) 0 ) );
    }
    else {
      data.put( field, state.getValue( field ) );
    }
  }

  /**
   * Helper to get the tax of the given document.
   *
   * @param application      application
   * @param document         document
   * @return the tax of the given document
   */
  private static double getTax( Application application, Document document ){
    Document taxDocument = null;
    double taxAmount = 0.0;

    // Returns the TaxAmount of the linked ValueAddedTax document, read as a percentage because
    // callers divide it by 100. With no link, or when loading fails, it returns 0.0.
    if( J.notNull( document.getValue( "ValueAddedTax" ) ) ) {
      DocumentLink taxLink = document.documentLinkValue( "ValueAddedTax" );
      // Access control is switched off on the link before loading. An access or not-found error is
      // logged and the rate stays 0.0.
      taxLink.setAccessControl( false );

      try {
        taxDocument = application.getDocument( taxLink );
      } catch (AccessException ex) {
        application.log( ex );
      } catch (DataNotFoundException ex) {
        application.log( ex );
      }
    }

    if( taxDocument != null ){
      taxAmount = taxDocument.doubleValue( "TaxAmount" );
    }

    return taxAmount;
  }

  /**
   * Helper to get all billed costs of the different subprojects
   *
   * @param application      application
   * @param projects         projects
   * @return the sum of all billed costs
   */
  private static double getBilledCosts( Application application, ValueList projects ){
    double result = 0.0;

    // A null or empty list gives 0.0.
    if( projects == null || projects.size() == 0 ){
      return result;
    }

    // Adds, for each project, the AmountExternal sum that State returns for its billed invoice
    // lines. A project that fails to load is logged and skipped.
    for( int i = 0; i < projects.size(); i++ ){
      try {
        Document project = application.load( projects.get( i ).documentLinkValue() );
        result += State.getBilledInvoiceLinesAndSumField( application, project, "AmountExternal" );
      } catch (DataNotFoundException e) {
        application.log( e );
      }
    }

    return result;
  }

  /**
   * Helper to print the overviews
   *
   * @param application              application
   * @param template                 template
   * @param scopeOfServiceProjects   scopeOfServiceProjects
   * @param keyList                  keyList
   * @param printPrecision           printPrecision
   * @param userNumberFormat         userNumberFormat
   */
  private static void printOverviews( Application application, TemplateReplacer template, Map<String, Map<String, Value>> scopeOfServiceProjects, ValueList keyList, int printPrecision, NumberFormat userNumberFormat ) {
    // The user's language is used for every localized caption in the tables.
    String language = application.getLanguage();
    Map<String, Value> overviewProject = null;

    // Tables are numbered from 1 in keyList order. The second key fills OverviewCost_2,
    // OverviewFee_2 and OverviewProjects_2, plus the sum fields ending in "_2".
    for( int j = 0; j < keyList.size(); j++  ) {

      overviewProject = scopeOfServiceProjects.get( keyList.get( j ).stringValue() );
      String tableNr = "_" + ( j + 1 );

      String overviewTable = "OverviewCost" + tableNr;
      String overviewFeeTable = "OverviewFee" + tableNr;
      String overviewProjectTable = "OverviewProjects" + tableNr;

      // fill overview
      if( overviewProject != null ) {
        String overviewProjectDes = "";
        Document scopeOfService = null;
        Document feeConfiguration = null;

        try {
          // On a load or access failure, the description stays empty and no fee configuration is
          // used, so only the flat rate row or no cost row can follow.
          if( overviewProject.get( "ScopeOfService" ) != null ) {
            scopeOfService = application.load( overviewProject.get( "ScopeOfService" ).documentLinkValue() );

            // get the project description of the scope of service figure
            if( scopeOfService != null ) {
              overviewProjectDes = scopeOfService.getDisplayName( false );

              if( J.notNull( scopeOfService.getValue( "FeeConfiguration" ) ) ) {
                feeConfiguration = scopeOfService.followLink( "FeeConfiguration", false );
              }
            }
          }
        }
        catch( DataNotFoundException e ) {
          application.log( e );
        }
        catch( AccessException e ) {
          application.log( e );
        }

        // These reads rely on putIn having stored a non-null Value for each key. FeeRange and
        // FeeRate print as localized captions of the stored values.
        String feeRange = new LocalizedString( "Value.FeeRange", overviewProject.get( "FeeRange" ).stringValue() ).toStringThis( language );
        String fee = new LocalizedString( "Value.Fee", overviewProject.get( "FeeRate" ).stringValue() ).toStringThis( language );
        double feeRatePercent = overviewProject.get( "FeeRatePercent" ).doubleValue();

        // get cost basis ( fee overview )
        if( overviewProject.get( "FlatRateFee" ).booleanValue() ) {
          String costBasis = new LocalizedString( "Document", "FlatRateFee" ).toStringThis( language );
          double flatRateFee = overviewProject.get( "FeeCalculationAmount" ).doubleValue();

          template.replacePosition( overviewTable, "CostDescription", costBasis );
          template.replacePosition( overviewTable, "ValidFromCost", "" );
          template.replacePosition( overviewTable, "HOAICost", "" );
          template.replacePosition( overviewTable, "HOAIFeeCost", StringUtils.printPrecision( flatRateFee, printPrecision, null, userNumberFormat ) );
        }

        else {
          if( feeConfiguration != null && feeConfiguration.booleanValue( "Surface" ) ){
            String costBasis = new LocalizedString( "Document", "Hectare" ).toStringThis( language );
            DateTime surfaceValidFrom = overviewProject.get( "SurfaceValidFrom" ).dateTimeValue();
            double hectare = overviewProject.get( "Hectare" ).doubleValue();
            double hectareFee = overviewProject.get( "HectareFee" ).doubleValue();

            template.replacePosition( overviewTable, "CostDescription",  costBasis );

            if(  surfaceValidFrom != null ) {
              template.replacePosition( overviewTable, "ValidFromCost", surfaceValidFrom.getDateString() );
            }
            else {
              template.replacePosition( overviewTable, "ValidFromCost", "" );
            }

            template.replacePosition( overviewTable, "HOAICost", StringUtils.printPrecision( hectare, printPrecision, null, userNumberFormat ) );
            template.replacePosition( overviewTable, "HOAIFeeCost", StringUtils.printPrecision( hectareFee, printPrecision, null, userNumberFormat ) );
          }

          else {
            if( feeConfiguration != null ) {
              List<String> compensableCostsFields = new ArrayList<>();
              compensableCostsFields.add( "Adoption" );
              compensableCostsFields.add( "Estimation" );
              compensableCostsFields.add( "Calculation" );
              compensableCostsFields.add( "Agreement" );
              compensableCostsFields.add( "Determining" );

              // Five rows are written in the fixed order Adoption, Estimation, Calculation,
              // Agreement, Determining. Each reads the stage key plus the stage+"Fee" and
              // stage+"ValidFrom" keys that getHOAIData stored.
              for( int i = 0; i < compensableCostsFields.size(); i++ ) {
                String stage = compensableCostsFields.get( i );

                String costBasis = new LocalizedString( "Value.CostBasis", stage ).toStringThis( language );
                DateTime dateValidFrom = overviewProject.get( stage + "ValidFrom" ).dateTimeValue();
                double stageAmount = overviewProject.get( stage ).doubleValue();
                double stageFee = overviewProject.get( stage + "Fee" ).doubleValue();

                template.replacePosition( overviewTable, "CostDescription", costBasis );

                if( dateValidFrom != null ) {
                  template.replacePosition( overviewTable, "ValidFromCost", dateValidFrom.getDateString() );
                }
                else {
                  template.replacePosition( overviewTable, "ValidFromCost", "" );
                }

                template.replacePosition( overviewTable, "HOAICost", StringUtils.printPrecision( stageAmount, printPrecision, null, userNumberFormat ) );
                template.replacePosition( overviewTable, "HOAIFeeCost", StringUtils.printPrecision( stageFee, printPrecision, null, userNumberFormat ) );
              }
            }
          }
        }

        // get different Projects
        Value historyDocumentsValue = overviewProject.get( "HistoryDocuments" );
        double percentageHOAISum = 0.0;
        double workProportionServiceSum = 0.0;
        double workFeeBudgetSum = 0.0;
        double workBillableCostsSurchargesSum = 0.0;
        double additionalCostsAmountSum = 0.0;

        // Each history entry adds one row to the projects table and one to the fee table, and adds
        // to the table's sums.
        if( historyDocumentsValue != null && !historyDocumentsValue.isNull() ){
          ValueList historyDocuments = historyDocumentsValue.collectionValue();

          try {
            // A history entry that fails to load ends the loop for this table, so the sums cover
            // only the entries read before it.
            for( Value overviewLineValue : historyDocuments ) {
              Document projectHOAIHistory = application.load( overviewLineValue.documentLinkValue() );

              // costs Overview
              String workProject = projectHOAIHistory.stringValue( "ProjectDescription" );
              double workFeeBudget = projectHOAIHistory.doubleValue( "Fee2" );
              String additionalCostsPercents = getAdditionalCostFields( application, projectHOAIHistory, "AdditionalCostsPercent", printPrecision, userNumberFormat );
              String additionalCostsAmounts = getAdditionalCostFields( application, projectHOAIHistory, "Amount", printPrecision, userNumberFormat );

              String costBasisProject = new LocalizedString( "Value.CostBasis", projectHOAIHistory.stringValue( "CostBasis" ) ).toStringThis( language );
              double percentageHOAI = projectHOAIHistory.doubleValue( "PercentageHOAI" );
              double workProportionService = projectHOAIHistory.doubleValue( "ProportionService" );
              double additionalCostsSum = projectHOAIHistory.doubleValue( "AdditionalCostsSum" );

              percentageHOAISum += percentageHOAI;
              workProportionServiceSum += workProportionService;
              workFeeBudgetSum += workFeeBudget;
              additionalCostsAmountSum += additionalCostsSum;

              template.replacePosition( overviewProjectTable, "WorkProject", workProject );
              template.replacePosition( overviewProjectTable, "CostBasisProject", costBasisProject );
              template.replacePosition( overviewProjectTable, "PercentageHOAI", new Value( percentageHOAI ).toString() );
              template.replacePosition( overviewProjectTable, "WorkProportionService", new Value( workProportionService ).toString() );
              template.replacePosition( overviewProjectTable, "WorkFeeBudget", StringUtils.printPrecision( workFeeBudget, printPrecision, null, userNumberFormat ) );
              template.replacePosition( overviewProjectTable, "AdditionalCostsPercent", additionalCostsPercents );
              template.replacePosition( overviewProjectTable, "AdditionalCostsAmount", additionalCostsAmounts );

              // fee overview
              double workBillableCostsSurcharges = projectHOAIHistory.doubleValue( "FeeSurcharge" );
              workBillableCostsSurchargesSum += workBillableCostsSurcharges;

              template.replacePosition( overviewFeeTable, "WorkProject2", workProject );
              template.replacePosition( overviewFeeTable, "WorkFeeBudget2", StringUtils.printPrecision( workFeeBudget, printPrecision, null, userNumberFormat ) );
              template.replacePosition( overviewFeeTable, "WorkBillableCostsSurcharges", StringUtils.printPrecision( workBillableCostsSurcharges, printPrecision, null, userNumberFormat ) );
              // Example: FeeSurcharge 800 and AdditionalCostsSum 120 print a CostsAmountSum of
              // 920.
              template.replacePosition( overviewFeeTable, "CostsAmountSum", StringUtils.printPrecision( workBillableCostsSurcharges + additionalCostsSum, printPrecision, null, userNumberFormat ) );

              // An empty additional costs list prints "0" in the fee table, while the projects
              // table gets the empty string.
              if( additionalCostsAmounts.equals("") && additionalCostsAmounts.isEmpty() ){
                template.replacePosition( overviewFeeTable, "AdditionalCostsAmount", "0" );
              } else {
                template.replacePosition( overviewFeeTable, "AdditionalCostsAmount", additionalCostsAmounts );
              }
            }
          }
          catch( DataNotFoundException e ) {
            application.log( e );
          }
        }

        // The sums are written even when no history rows exist, and then print as zero.
        template.replace( "PercentageHOAISum" + tableNr, new Value( StringUtils.printPrecision( percentageHOAISum, printPrecision, null, userNumberFormat ) ) );
        template.replace( "WorkProportionServiceSum" + tableNr, new Value( StringUtils.printPrecision( workProportionServiceSum, printPrecision, null, userNumberFormat ) ) );
        template.replace( "FeeBudgetSum" + tableNr, new Value( StringUtils.printPrecision( workFeeBudgetSum, printPrecision, null, userNumberFormat ) ) );
        template.replace( "WorkBillableCostsSurchargesSum" + tableNr, new Value( StringUtils.printPrecision( workBillableCostsSurchargesSum, printPrecision, null, userNumberFormat ) ) );
        template.replace( "AdditionalCostsAmountSum" + tableNr, new Value( StringUtils.printPrecision( additionalCostsAmountSum, printPrecision, null, userNumberFormat ) ) );
        // CostsAmountTotal is the total of the CostsAmountSum column above.
        template.replace( "CostsAmountTotal" + tableNr, new Value( StringUtils.printPrecision( workBillableCostsSurchargesSum + additionalCostsAmountSum, printPrecision, null, userNumberFormat ) ) );
        template.replace( "OverviewProject" + tableNr, new Value( overviewProjectDes ) );

        template.replace( "FeeRange" + tableNr, new Value( feeRange ) );
        template.replace( "Fee" + tableNr, new Value( fee ) );
        template.replace( "FeeRatePercent" + tableNr, new Value( feeRatePercent ) );
      }
    }
  }

  /**
   * PrintOut for the OfferHeader
   *
   * @param application    the application
   * @param template       the template
   * @param offer document
   */
  public static void offerPrintOut(Application application, TemplateReplacer template, Document offer) {
    if( !offer.getType().equals( "OfferHeader" ) ) {
      return;
    }

    // initialize variables
    Projectile projectile = (Projectile) application.getComponentOfType( Projectile.class );
    NumberFormat userNumberFormat = NumberFormat.getNumberInstance( application.getLocale() );
    int printPrecision = projectile.getDefaultCurrency().getPrecision();
    Map<String, Map<String, Value>> hoaiData = new HashMap<>();
    Document scopeOfServiceProject = null;
    ValueList keyList = new ValueList();

    // Line rows and totals are printed before overview data is collected, so they appear even when
    // the offer has no Project.
    printLinesAndHead( application, template, offer, "OfferLines" );

    try {
      // Without a Project no scope data is collected, and printOverviews prints nothing.
      if( J.notNull( offer.getValue( "Project" ) )) {
        ValueList offerLines = offer.collectionValue( "OfferLines" );

        for( Value offerLineValue : offerLines ) {
          Document offerLineDoc = application.load( offerLineValue.documentLinkValue() );
          Value scopeOfServiceValue = getFigure( application, offerLineDoc, "ScopeOfService" );

          // find project key for the map and fill map
          if( scopeOfServiceValue != null && !scopeOfServiceValue.isNull() ) {
            scopeOfServiceProject = application.load( scopeOfServiceValue.documentLinkValue() );

            if( scopeOfServiceProject != null ) {
              String projectKey = Links.getFirstKey( application, scopeOfServiceProject.createDocumentLink() );

              if( !hoaiData.containsKey( projectKey ) ) {
                // Unlike the invoice path, the key is listed before getHOAIData stores its data.
                keyList.add( projectKey );
                hoaiData = getHOAIData( application, hoaiData, offerLineDoc, projectKey, scopeOfServiceValue );
              }
            }
          }
        }
      }
    } catch (DataNotFoundException e) {
      // A line that fails to load ends the collection. The keys gathered so far are still printed.
      application.log( e );
    }
    // This also runs with an empty map, in which case its loop writes nothing.
    printOverviews( application, template, hoaiData, keyList, printPrecision, userNumberFormat );
  }

  /**
   * PrintOut for the ConfirmationHeader
   *
   * @param application    the application
   * @param template       the template
   * @param confirmation document
   */
  public static void confirmationPrintOut(Application application, TemplateReplacer template, Document confirmation) {
    if( !confirmation.getType().equals( "ConfirmationHeader" ) ) {
      return;
    }

    // Confirmations get only line rows and totals, with no overview tables.
    printLinesAndHead( application, template, confirmation, "ConfirmationLines" );
  }

  /**
   * Prints the lines and head informations
   *
   * @param application    the application
   * @param template       the template
   * @param document document
   * @param lineField the lines
   */
  private static void printLinesAndHead( Application application, TemplateReplacer template, Document document, String lineField ) {
    // get all lines of the document
    Projectile projectile = (Projectile) application.getComponentOfType( Projectile.class );
    NumberFormat userNumberFormat = NumberFormat.getNumberInstance( application.getLocale() );
    int printPrecision = projectile.getDefaultCurrency().getPrecision();
    ValueList documentLines = document.collectionValue( lineField );
    double sumFee = 0.0;
    double sumAdditionalCosts = 0.0;
    double sumPerformedTotal = 0.0;

    double sumFeeTax = 0.0;
    double sumAdditionalCostsTax = 0.0;

    Document project = null;
    // The tax rate comes from the header document and applies to all its lines.
    double tax = getTax( application, document );

    // print fields on the template
    try {

      for( Value documentLineValue : documentLines ) {
        Document documentLineDoc = application.load( documentLineValue.documentLinkValue() );

        String lineDecription = documentLineDoc.stringValue( "Description" );
        String pLAdduce = "";
        String lineSource = "";

        if( J.notNull( documentLineDoc.getValue( "PLAdduce" ) ) ) {
          pLAdduce = application.getCaption( "Value.PLAdduce", documentLineDoc.stringValue( "PLAdduce" ) );
        }

        // These lines read ProportionService, Fee and AdditionalCosts from the line itself, where
        // invoice lines take their percent and fee from BilledPercent and the linked state.
        double linePercent = documentLineDoc.doubleValue( "ProportionService" );
        double lineFee = documentLineDoc.doubleValue( "Fee" );
        double lineAdditionalCosts = documentLineDoc.doubleValue( "AdditionalCosts" );
        double linePerformed = documentLineDoc.doubleValue( "AmountExternal" );
        String scopeOfService = "";

        Value scopeOfServiceValue = getFigure( application, documentLineDoc, "ScopeOfService" );

        if( scopeOfServiceValue != null && !scopeOfServiceValue.isNull() ) {
          scopeOfService = application.load( scopeOfServiceValue.documentLinkValue() ).stringValue( "Description" );
        }

        if( J.notNull( documentLineDoc.getValue( "Source" ) ) ) {
          // project is overwritten on each line and only supplies the source's display name.
          project = documentLineDoc.followLink( "Source" );
          lineSource = project.getDisplayName( false );
        }

        // The sums build up per line. For example, lines with fees 1200 and 800 give a sumFee of
        // 2000.
        sumFee += lineFee;
        sumAdditionalCosts += lineAdditionalCosts;
        sumPerformedTotal += linePerformed;

        template.replacePosition( "Positionen", "LineSource", lineSource );
        template.replacePosition( "Positionen", "LineDescription", lineDecription );
        template.replacePosition( "Positionen", "PLAdduce", pLAdduce );
        template.replacePosition( "Positionen", "ScopeOfService", scopeOfService );
        template.replacePosition( "Positionen", "LineFee", StringUtils.printPrecision( lineFee, printPrecision, null, userNumberFormat ) );
        template.replacePosition( "Positionen", "LinePercent", new Value( linePercent ).toString() );
        template.replacePosition( "Positionen", "LineAdditional", StringUtils.printPrecision( lineAdditionalCosts, printPrecision, null, userNumberFormat ) );
        template.replacePosition( "Positionen", "LinePerformed", StringUtils.printPrecision( linePerformed, printPrecision, null, userNumberFormat ) );
      }

      // Tax applies only to the fee and additional cost sums, and SumPerformedTotal is printed
      // without tax. Example: sumFee 2000 at 19 gives SumFeeTax 380 and SumFeeTotal 2380.
      if( tax != 0.0 ){
        sumFeeTax = sumFee * (tax / 100);
        sumAdditionalCostsTax = sumAdditionalCosts * (tax / 100);
      }

      double sumFeeTotal = sumFee + sumFeeTax;
      double sumAdditionalCostsTotal = sumAdditionalCosts + sumAdditionalCostsTax;

      // replace fields on the print out
      template.replace( "SumFee", new Value( StringUtils.printPrecision( sumFee, printPrecision, null, userNumberFormat )) );
      template.replace( "SumAdditionalCosts", new Value( StringUtils.printPrecision( sumAdditionalCosts, printPrecision, null, userNumberFormat )) );
      template.replace( "SumPerformedTotal", new Value( StringUtils.printPrecision( sumPerformedTotal, printPrecision, null, userNumberFormat )) );
      template.replace( "SumFeeTax", new Value( StringUtils.printPrecision( sumFeeTax, printPrecision, null, userNumberFormat )) );
      template.replace( "SumAdditionalCostsTax", new Value( StringUtils.printPrecision( sumAdditionalCostsTax, printPrecision, null, userNumberFormat )) );
      template.replace( "SumFeeTotal", new Value( StringUtils.printPrecision( sumFeeTotal, printPrecision, null, userNumberFormat )) );
      template.replace( "SumAdditionalCostsTotal", new Value( StringUtils.printPrecision( sumAdditionalCostsTotal, printPrecision, null, userNumberFormat )) );
    }
    catch( DataNotFoundException e ) {
      // A failure on any line stops the loop and leaves the totals unfilled. Rows already written
      // stay in the template.
      application.log( e );
    }
    catch( AccessException e ) {
      application.log( e );
    }
  }

  /**
   * Helper to get one figure of the given document.
   *
   * @param application  application
   * @param document     document
   * @param field       field to get the figure
   * @return the asked figure
   */
  private static Value getFigure(Application application, Document document, String field) {
    // Reads the document's figure for the field through the application's figures manager, using
    // the field's index, a total parameter and an age definition of 0.0. It returns the inner
    // Value, which callers test for null.
    FigureAgeDefinition maxAge = new FigureAgeDefinition( 0.0 );
    FigureParam figureParam = BasicParam.total( document, true );

    Result resultFigure = document.getFigure( application.getFiguresManager(), document.getIndex( field ), figureParam, maxAge, true );
    return resultFigure.getValue().getValue();
  }
}
