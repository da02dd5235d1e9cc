package de.norvovex.project;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.QueryExpression;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.base.ValueListImpl;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.StringUtils;
import com.infodesire.v20.util.TimePeriod;

import de.norvovex.pmkernel.InvoiceStatus;
import de.norvovex.projectile.Projectile;
import de.norvovex.projectile.ProjectileImpl;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Checks whether the invoices of a project branch exceed the amount limit configured per period on
 * the limiting project.
 */
public class InvoicePeriodLimitUtils {

  /**
   * Returns one LocalizedString per period whose summed amount is above the limit. Returns an
   * empty list when the Project template lacks either limit field, when the invoice has no
   * project, or when no project up the branch defines both fields.
   */
  public static List findPeriodAmountExccesses(Document invoiceHeader) {

    List excessMessages = new ArrayList();

    // get project and invoice template
    Application application = invoiceHeader.getApplication();
    Projectile projectile = (Projectile)application.getComponentOfType(Projectile.class);
    DocumentTemplate projectTemplate = application.getTemplate("Project");
    DocumentTemplate invoiceTemplate = application.getTemplate("InvoiceHeader");

    // any limit value is needed on project templates
    if(!projectTemplate.hasValue("InvoiceLimitPeriod")){
      return excessMessages;
    }
    if(!projectTemplate.hasValue("InvoiceLimitAmount")){
      return excessMessages;
    }

    // retrieve project
    InvoiceHeader invUtil = new InvoiceHeader(invoiceHeader);
    Document invoiceProjectDoc = invUtil.getProjectDocument();
    if (invoiceProjectDoc == null) return excessMessages;

    Project projectUtil = new Project(invoiceProjectDoc);

    // the period/amount limit is on the last project or top project of a branch
    // which defines a limit. The limit may at most be defined on the top
    // project, so it is allowed to retrive the actual of type invoice header
    // from the topproject (which is alo the actual of the limitteing prohect) and
    // expect it to inlude any other project of the branch.

    // retrieve actual invoice header documents from project excluding:
    // - suborders
    // - invoices in cancelation mode
    // - invoices ME, UE, UA, MA
    Vector queryExpressions = new Vector();

    // exclude invoices in cancelation mode:
    QueryExpression queryExpression1 = new QueryExpression("InvoiceStatus", (byte) 1, new Value(InvoiceStatus.CANCELLED.toString() ));
    queryExpressions.addElement( queryExpression1 );

    // exclude invoices ME, UE, UA, MA unless the invoice to be checked is of the kind ME, UE, UA, MA
    if(invoiceTemplate.hasValue("InvoiceAllocation")){
      QueryExpression[] exp = new QueryExpression[4];
      exp[0] = Query.exp( "InvoiceAllocation", "!=", new Value("ME") );
      exp[1] = Query.exp( "InvoiceAllocation", "!=", new Value("UE") );
      exp[2] = Query.exp( "InvoiceAllocation", "!=", new Value("UA") );
      exp[3] = Query.exp( "InvoiceAllocation", "!=", new Value("MA") );
      queryExpressions.addElement(new QueryExpression( true, exp));
    }

    //exlcude current invoiceState
    QueryExpression queryExpression2 = new QueryExpression("Invoice", (byte) 1, invoiceHeader.getValue("Invoice") );
    // Excluding the checked invoice here keeps it from being counted twice when it is added
    // explicitly below.
    queryExpressions.addElement( queryExpression2 );

    // retrieve invoices
    Document branchLimitDoc = getLimitingProject(invoiceHeader);
    if (branchLimitDoc != null) projectUtil = new Project(branchLimitDoc);
    CollectionDocument allInvoices = projectUtil.getActualOfType( true, true, "InvoiceHeader", new Vector(), queryExpressions );

    // its save to add current invoice - it will not harm if the current invoice is allready included
    if(!(invoiceHeader.hasValue("InvoiceAllocation") && ! invoiceHeader.getValue("InvoiceAllocation").isNull()
     && (invoiceHeader.stringValue("InvoiceAllocation").equals("MA") || invoiceHeader.stringValue("InvoiceAllocation").equals("UA"))))
       allInvoices.addDocument(invoiceHeader);


    // get limiting project document
    Document limitingProjectDoc = getLimitingProject(invoiceHeader);
    // Without a project defining both limit fields there is nothing to compare against.
    if (limitingProjectDoc == null) return excessMessages;

    // get configuration
    String limitPeriod = limitingProjectDoc.stringValue("InvoiceLimitPeriod");
    double limitAmount = limitingProjectDoc.doubleValue("InvoiceLimitAmount");

    // map stores sum of limit amounts per time period
    SortedMap periodsSumMap = new TreeMap();

    // for any invoice, find sum of part amounts per limiting period
    for(int invoiceIndex = 0; invoiceIndex < allInvoices.getDocumentCount(); invoiceIndex++)
    {
      // The document at each index is read fresh, so this loop also covers the current invoice
      // appended above.
      Document currentInvoice = allInvoices.getDocument(invoiceIndex);

      // get part amounts per period
      List periodAmounts = getPeriodLimitAmounts(currentInvoice, limitPeriod);

      // any part amount is added to any other part amount in the same period
      for(int periodIndex = 0; periodIndex < periodAmounts.size(); periodIndex++){

        // add part amount to any other part amount for the same period
        InvoicePeriodAmount ipa = (InvoicePeriodAmount)periodAmounts.get(periodIndex);
        TimePeriod timePeriod = ipa.getTimePeriod();

        double periodSum = 0;

        // TreeMap merges entries by TimePeriod's ordering, so shares from different invoices add
        // up only when their sub-intervals compare as equal.
        if(periodsSumMap.containsKey(timePeriod)){
          // add previous period mount to new amount
          periodSum += ((Double)periodsSumMap.get(timePeriod)).doubleValue();
        }

        periodSum += ipa.getPeriodAmount();

        periodsSumMap.put(timePeriod, new Double(periodSum));
      }
    }

    // iterate over the sum map, and find values where the sum is greater then
    // the limit amount configured on th limiting project.
    Iterator i = periodsSumMap.keySet().iterator();
    // The TreeMap yields periods in key order, so messages come out in that order.
    while(i.hasNext()){
       TimePeriod timePeriod = (TimePeriod)i.next();
       double periodSum = ((Double)periodsSumMap.get(timePeriod)).doubleValue();
       double diff = periodSum-limitAmount;
       // Only a strictly positive excess is reported; a sum exactly equal to the limit gives no
       // message. Example: limit 1000, sum 1250.5, diff 250.5, printed with precision 2.
       if(diff > 0){
         String periodStatement = CapacityChart.getPeriodStatement(limitPeriod,timePeriod.getStart(),timePeriod.getEnd(),true);
         String amountExceeded = StringUtils.printPrecision(diff, 2);
         // The excess is always printed in the application's default currency.
         String currency = projectile.getDefaultCurrency().getPrintConstant();
         // $0, $1 and $2 are filled in array order: period text, excess amount, currency.
         LocalizedString excessMessage = new LocalizedString("Validity", "Invoice amount was exceeded in $0 by $1 $2", new String[]{periodStatement, amountExceeded, currency } );
         excessMessages.add(excessMessage);
       }
    }

    return excessMessages;
 }

  /**
   * Splits an invoice's amount, less travel costs, across the single limit periods that cover its
   * date range. Returns an empty list when the header is null or either date is null.
   */
  public static List getPeriodLimitAmounts( Document invoiceHeader, String limitPeriod){
    List subPeriodAmounts = new ArrayList();

    if(invoiceHeader == null) return subPeriodAmounts;

    invoiceHeader.getApplication();

    // retrive invoice period and amount
    if(invoiceHeader.getValue("DateBegin").isNull()) return subPeriodAmounts;
    if(invoiceHeader.getValue("DateEnd").isNull()) return subPeriodAmounts;

    DateTime invoiceBegin = invoiceHeader.dateValue("DateBegin");
    DateTime invoiceEnd = invoiceHeader.dateValue("DateEnd");

    // find relevant time period
    TimePeriod overallFrame = getRelevantTimePeriod(invoiceBegin, invoiceEnd, limitPeriod);

    double invoiceAmount = getInvoiceAmount(invoiceHeader);

    // break down relevant time frame into single periods (eg if week is given, the relevant timeperiod (ie invoice period) may correspond to a number of weeks)
    DateTime overallBegin = overallFrame.getStart();
    DateTime overallEnd = overallFrame.getEnd();

    // This runs after getRelevantTimePeriod, which works on copies of the dates, so it affects
    // only the proportional split below.
    invoiceEnd.setMidnight(true);
    TimePeriod invoiceInterval = new TimePeriod(invoiceBegin, invoiceEnd); // interval is considered at midnight, although it ends on 23:59 ...
    // The overall frame is already expanded to whole periods, so every interval here is a full
    // limit period.
    Vector periodIntervals = ProjectileImpl.createPeriodIntervals(overallBegin, overallEnd, CapacityChart.periodString2Constant(limitPeriod), CapacityChart.periodString2Factor(limitPeriod) );

    // for each single inteval find part amount matching that single interval of the invoice
    for(int periodIndex = 0; periodIndex < periodIntervals.size(); periodIndex++){
      TimePeriod subInterval = (TimePeriod)periodIntervals.get(periodIndex);
      DateTime subIntervalEnd = subInterval.getEnd();

      // last and first day is at full period to avoid blanks
      if(periodIndex < periodIntervals.size()-1) subIntervalEnd.setMidnight(true);

      // find part amount for the current sub interval
      double periodAmount = getPartialPeriodAmount(invoiceInterval, subInterval, invoiceAmount);

      // An entry is added even when the share is 0, so every period of the frame appears in the
      // result.
      InvoicePeriodAmount ipa = new InvoicePeriodAmount(new DocumentLink(invoiceHeader), subInterval, periodAmount);
      subPeriodAmounts.add(ipa);
    }

     return subPeriodAmounts;
  }


  /**
   *  finds last project of invoices project path which defines a limit. The
   *  limit may at most be defined on the top project.
   */
  private static Document getLimitingProject(Document invoiceHeader) {
    Document projectDoc =  null;
    // retrieve project
    InvoiceHeader invUtil = new InvoiceHeader(invoiceHeader);
    projectDoc = invUtil.getProjectDocument();
    if (projectDoc == null) return projectDoc;

    // A project counts as limiting only if both period and amount are set; otherwise climb to the
    // parent. A null parent ends the loop and yields null.
    while(projectDoc != null && ((projectDoc.getValue("InvoiceLimitPeriod").isNull())||(projectDoc.getValue("InvoiceLimitAmount").isNull()))){
      // climb up until a project is found which defines a limit
      Project projectUtil = new Project(projectDoc);
      projectDoc = projectUtil.getParent(false);
    }

    if(projectDoc == null) return null;
    if(projectDoc.getValue("InvoiceLimitPeriod").isNull()) return null;
    if(projectDoc.getValue("InvoiceLimitAmount").isNull()) return null;

    return projectDoc;
  }

  /**
   *  gets the invoice amount excluding travel costs
   */
  private static double getInvoiceAmount(Document invoiceHeader) {

    double invoiceAmount = 0;
    double travelCosts = 0;
    // A null header counts as amount 0.
    if(invoiceHeader == null) return 0;

    invoiceAmount = invoiceHeader.doubleValue("InvoiceAmount");

    Application application = invoiceHeader.getApplication();
    Projectile projectile = (Projectile)application.getComponentOfType(Projectile.class);
    Document defaultConfig = projectile.getCustomization("Projectile");
    ValueList travelCostLinks = new ValueListImpl(application);
    // Without a TravelCost list, no Receipt line counts as travel cost.
    if(defaultConfig.hasValue("TravelCost")) travelCostLinks = defaultConfig.collectionValue("TravelCost");

    ValueList invoiceLines = invoiceHeader.collectionValue("InvoiceLines");
    for(int lineIndex = 0; lineIndex < invoiceLines.size(); lineIndex++){
      DocumentLink link = invoiceLines.get(lineIndex).documentLinkValue();
      link.setAccessControl(false);

      Document lineDoc = null;
      try{
        lineDoc = application.getDocument(link);
      }catch(AccessException ex){
      }catch(DatastoreException ex){
        application.log(ex);
      }

      // Lines that cannot be loaded are skipped: access errors silently, datastore errors logged.
      // Their amounts stay in the total.
      if(lineDoc == null) continue;
      if(lineDoc.getValue("Source").isNull()) continue;

      DocumentLink sourceLink =  lineDoc.documentLinkValue("Source");
      sourceLink.setAccessControl(false);

      // Travel and Drive lines always count as travel. Receipt lines count only if the receipt's
      // Cost is in the TravelCost list. Example: InvoiceAmount 1200, one Travel line 150, one
      // listed Receipt line 50, result 1000.
      if(sourceLink.getType().equals("Travel") || sourceLink.getType().equals("Drive")){
        travelCosts += lineDoc.doubleValue("AmountExternal");
      }
      else if(sourceLink.getType().equals("Receipt")){
        Document receiptDoc = null;
        try{
          receiptDoc = application.getDocument(sourceLink);
        }catch(AccessException ex){
        }catch(DatastoreException ex){
          application.log(ex);
        }

        if(receiptDoc == null) continue;
        if(receiptDoc.getValue("Cost").isNull()) continue;

        if(travelCostLinks.contains(receiptDoc.getValue("Cost"))) travelCosts += lineDoc.doubleValue("AmountExternal");

      }
    }

    return invoiceAmount-travelCosts;
  }

  /**
   *  get the amount associated with a specific sub period of an invoice
   */
  private static double getPartialPeriodAmount(TimePeriod invoiceInterval, TimePeriod subInterval, double invoiceAmount){
    double partialAmount = 0;

    // A null cut means no overlap, so the share is 0.
    TimePeriod cut = invoiceInterval.cut(subInterval);
    if(cut == null) return partialAmount;
    // The share is proportional to overlapping hours, e.g. 1000 over 240 invoice hours with 72
    // overlapping gives 300. An invoice of zero length gives 0 instead of dividing by zero.
    double invoiceSpan = invoiceInterval.getHours();
    double cutSpan = cut.getHours();

    // if cut is part of an invoice, take respective part of the amount
    if(invoiceSpan > 0) partialAmount = invoiceAmount*cutSpan/invoiceSpan;

    // round amount
    Value r = new Value(partialAmount);
    // Each share is rounded on its own, so the shares may not add up to the invoice amount. Three
    // equal thirds of 1000 give 333.33 each, 999.99 in total.
    r.round(2);
    partialAmount=r.doubleValue();

    return partialAmount;
  }

  /**
   *  expands the given begin and end to whole periods of the given kind
   */
  public static TimePeriod getRelevantTimePeriod( DateTime begin, DateTime end, String period )
  {
    // period is something like "Monthly"

    if( begin == null || end == null || period == null ) return null;

    // find period begin and end according to given "period" and "display begin" - optinally add plus length (cut offs leave blank at right side of diagram) :
    // take the set "display begin" - and expand to next possible presenting date...
    // take the set "dis play end" - and expand to next possible presenting date...
    // if the changed, the disp. begin is on jan 1., if cut (Halfyearly or Quartal) on the beginning of the possible period coung from jan 1
    // expand in period end the displayed end to a possible end of the whole period or end of  "a period + even number of periods"

    // period begin sets to next year, halfyear, quartal, month, etc. for beginning

    DateTime periodBegin = new DateTime(begin);
    // Copies, so the caller's begin and end are left unchanged. Returns null if any argument is
    // null. An unknown period string keeps both dates and only sets the end to midnight.
    DateTime periodEnd = new DateTime(end);

    if( period.equals("Yearly") ){

      periodBegin.set( Calendar.DAY_OF_MONTH, 1 );
      periodBegin.set( Calendar.MONTH, Calendar.JANUARY );
      // The end goes to the last day of its own year: add a year, go back to 1 January, then step
      // back one day, e.g. 14 May becomes 31 December of the same year.
      periodEnd.add( Calendar.YEAR, 1 );
      periodEnd.set( Calendar.DAY_OF_MONTH, 1 );
      periodEnd.set( Calendar.MONTH, Calendar.JANUARY );
      periodEnd.add( Calendar.DAY_OF_MONTH, -1 );

    } // ---
    else if( period.equals("Halfyearly") )
    {

      periodBegin.set( Calendar.DAY_OF_MONTH, 1 );
      periodBegin.set( Calendar.MONTH, Calendar.JANUARY );

      // check maybe actual day belongs in next possible period of the year:
      DateTime tempDate = new DateTime(periodBegin);
      tempDate.add(Calendar.MONTH, 6);
      tempDate.add(Calendar.DAY_OF_MONTH, -1);
      TimePeriod tempPeriod = new TimePeriod(periodBegin, tempDate);
      // A begin after the first half year moves the begin to 1 July.
      if(!tempPeriod.isInside(begin)) periodBegin.add(Calendar.MONTH, 6);

      tempDate = new DateTime(periodEnd);
      tempDate.set( Calendar.DAY_OF_MONTH, 1 );
      tempDate.set( Calendar.MONTH, Calendar.JANUARY );
      periodEnd = new DateTime(tempDate);
      periodEnd.add( Calendar.MONTH, 6 );
      periodEnd.add( Calendar.DAY_OF_MONTH, -1 );

      // check maybe actual day belongs in next possible period of the year:
      tempPeriod = new TimePeriod(tempDate, periodEnd);
      // An end outside the first half moves the end to 31 December.
      if(!tempPeriod.isInside(end)){
        tempDate.add(Calendar.MONTH, 6);
        periodEnd = new DateTime(tempDate);
        periodEnd.add( Calendar.MONTH, 6 );
        periodEnd.add( Calendar.DAY_OF_MONTH, -1 );
      }
    } // ---
    else if( period.equals("Quartal") )
    {

      periodBegin.set( Calendar.DAY_OF_MONTH, 1 );
      periodBegin.set( Calendar.MONTH, Calendar.JANUARY );

      // check maybe actual day belongs in next possible period of the year, if not icrement to next (jump if actual dis. begin if behind next period):
      DateTime tempDate = new DateTime(periodBegin);
      tempDate.add(Calendar.MONTH, 3);
      tempDate.add(Calendar.DAY_OF_MONTH, -1);
      TimePeriod tempPeriod = new TimePeriod(periodBegin, tempDate);
      // Steps three months at a time until the quarter containing begin is found, e.g. 20 August
      // gives 1 July.
      while(!tempPeriod.isInside(begin))
      {
        periodBegin.add(Calendar.MONTH, 3);
        tempDate = new DateTime(periodBegin);
        tempDate.add(Calendar.MONTH, 3);
        tempDate.add(Calendar.DAY_OF_MONTH, -1);
        tempPeriod = new TimePeriod(periodBegin, tempDate);
      } // while

      tempDate = new DateTime(periodEnd);
      tempDate.set( Calendar.DAY_OF_MONTH, 1 );
      tempDate.set( Calendar.MONTH, Calendar.JANUARY );
      periodEnd = new DateTime(tempDate);
      periodEnd.add( Calendar.MONTH, 3 );
      periodEnd.add( Calendar.DAY_OF_MONTH, -1 );

      // check maybe actual day belongs in next possible period of the year:
      tempPeriod = new TimePeriod(tempDate, periodEnd);
      // Same stepping for the end, e.g. 20 August gives 30 September.
      while(!tempPeriod.isInside(end))
      {
        tempDate.add(Calendar.MONTH, 3);
        periodEnd = new DateTime(tempDate);
        periodEnd.add( Calendar.MONTH, 3 );
        periodEnd.add( Calendar.DAY_OF_MONTH, -1 );
        tempPeriod = new TimePeriod(tempDate, periodEnd);
      } // while
    } // ---
    else if( period.equals("Monthly") )
    {
      periodBegin.set( Calendar.DAY_OF_MONTH, 1 );
      // The day is set to 1 before adding a month, so a 31 January end does not overflow past
      // February. One day back then gives the last day of the month, whatever its length.
      periodEnd.set( Calendar.DAY_OF_MONTH, 1 );
      periodEnd.add( Calendar.MONTH, 1 );
      periodEnd.add( Calendar.DAY_OF_MONTH, -1 );

    }
    else if( period.equals("Weekly") )
    {
      periodBegin.set( Calendar.DAY_OF_WEEK, Calendar.MONDAY );
      periodEnd.set( Calendar.DAY_OF_WEEK, Calendar.SUNDAY );

    } // presenting period
    // The end is set to midnight so that the last day of the frame counts in full.
    periodEnd.setMidnight(true);

    return new TimePeriod(periodBegin, periodEnd);
  }

  /**
   * One invoice's share of the amount for one limit period. It is fixed at construction and has no
   * setters.
   */
  public static class InvoicePeriodAmount{

    private DocumentLink invoiceLink = null;
    private TimePeriod timePeriod = null;
    private double periodAmount;

    public InvoicePeriodAmount(DocumentLink link, TimePeriod timePeriod, double amount){
      invoiceLink = link;
      this.timePeriod = timePeriod;
      periodAmount = amount;
    }

    public DocumentLink getInvoice(){
      return invoiceLink;
    }

    public TimePeriod getTimePeriod(){
      return timePeriod;
    }

    public double getPeriodAmount(){
      return periodAmount;
    }
  }


}
