/*
 * Builds a yearly table report that lists, for each employee, the vacation days taken in each
 * month, along with entitlement, special vacation and the balances carried in from the previous
 * year and out to the next. evaluate turns the requested Start into a January-to-December range.
 * It takes the employees from the chart filter or from a query for active ones, and calls
 * createTemplate to build the row layout and collect the month start dates. fillReportDocuments
 * then makes one row per employee through getMonthlyHoliday, which queries vacation working times,
 * converts them to days and accumulates them in a YearlyHoliday that copies itself into the row.
 * Column captions are set by position, so they depend on the field order fixed in createTemplate.
 * The finished report is written as files into the chart output directory and attached to the
 * ChartResult.
 */
package de.norvovex.charts.employeeCharts;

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
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentHelper;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.document.template.Templates;
import com.infodesire.v20.format.Block;
import com.infodesire.v20.format.token.TokenStream;
import com.infodesire.v20.gui.cgi.ServletApplication;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.parser.report.ParseException;
import com.infodesire.v20.report.CompoundReport;
import com.infodesire.v20.report.FormatingReport;
import com.infodesire.v20.report.OutputFormat;
import com.infodesire.v20.report.Report;
import com.infodesire.v20.report.ReportColumn;
import com.infodesire.v20.report.ReportDefinition;
import com.infodesire.v20.report.definition.StandardReport;
import com.infodesire.v20.util.BaseException;
import com.infodesire.v20.util.DateTime;

import de.norvovex.charts.AbstractReportBasedChart;
import de.norvovex.pmkernel.WorkingTime;
import de.norvovex.pmkernel.WorkingTimeMode;
import de.norvovex.pmkernel.WorkingTimeType;
import de.norvovex.pmkernel.cache.ComputationCache;
import de.norvovex.pmkernel.document.WorkingTimeDocument;
import de.norvovex.project.Employee;
import de.norvovex.util.InvalidDateException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Shows the holidays taken per month by the employees for a year
 */
public class ReportMonthlyHoliday extends AbstractReportBasedChart {
  /**
   * Used as the document type of the row template, the name of the report definition and the type
   * passed to application.create for each row, so all three share this one string.
   */
  private static final String chartDocumentType = "ReportMonthlyHoliday";

  public ReportMonthlyHoliday() {
  }

  public ReportMonthlyHoliday( Application application ) {
    super( application, "ReportMonthlyHoliday" );
  }

  /**
   * Defines the row layout and also fills the two caller-supplied collections: columnsMap gets
   * each month start mapped to its column index as a string, and columnDates gets the same starts
   * in column order. evaluate relies on that order when it captions the month columns by position.
   */
  public DocumentTemplate createTemplate( DateTime begin, DateTime end, Map<DateTime, String> columnsMap, List<DateTime> columnDates, Application application ) {
    DocumentHelper dh = new DocumentHelper();
    dh.put( "DocumentType=" + chartDocumentType );
    // The field order set here is PersonnelNumber, Name, RestBefore, Entitlement, SpecialVacation,
    // the month columns, then RestAfter. evaluate uses these positions for its captions.
    dh.put( "FieldName=PersonnelNumber IsKey=0 Type=STRING Descriptive=0" );
    dh.put( "FieldName=Name IsKey=0 Type=STRING Descriptive=0" );
    Document templateDocument = dh.getDocument( application );

    templateDocument.addValue( "RestBefore", new Value( (byte) 2 ), false );
    templateDocument.setProperty( "RestBefore", "Precision", new Value( "1" ) );
    templateDocument.addValue( "Entitlement", new Value( (byte) 2 ), false );
    templateDocument.setProperty( "Entitlement", "Precision", new Value( "1" ) );
    templateDocument.addValue( "SpecialVacation", new Value( (byte) 2 ), false );
    templateDocument.setProperty( "SpecialVacation", "Precision", new Value( "1" ) );

    // field 5 = day of month, field 2 = month
    DateTime rangeDate = new DateTime( begin );
    // Starting from the first of the month makes each column cover a whole month. A column is
    // added while the month start lies before end: January 1 to December 31 gives MonthColumn0 to
    // MonthColumn11. If begin and end are the same day, there is one column, or none when that day
    // is the first of the month.
    rangeDate.set( Calendar.DAY_OF_MONTH, 1 );
    int monthIndex = 0;
    while ( rangeDate.compare( end ) < 0 ) {
      String monthColumn = "MonthColumn" + monthIndex;
      templateDocument.addValue( monthColumn, new Value( (byte) 2 ), false );
      templateDocument.setProperty( monthColumn, "Precision", new Value( "1" ) );
      // Copies are stored because add moves rangeDate in place; storing rangeDate itself would
      // leave every entry on the final date.
      columnsMap.put( new DateTime( rangeDate ), "" + monthIndex );
      columnDates.add( new DateTime( rangeDate ) );
      rangeDate.add( Calendar.MONTH, 1 );
      monthIndex++;
    }
    templateDocument.addValue( "RestAfter", new Value( (byte) 2 ), false );
    templateDocument.setProperty( "RestAfter", "Precision", new Value( "1" ) );

    // The template is registered for the session and also returned, so evaluate can read its size
    // to find the RestAfter column.
    DocumentTemplate template = createChartTemplate( templateDocument );
    Templates.addSessionTemplate( application, "Default", template );
    return ( template );
  }

  /**
   * Writes the report files into result. It returns false only when there are no rows, with a "No
   * data found" message. When generation fails, it logs, marks result invalid with the exception
   * message and still returns true.
   */
  public boolean evaluate( Document parameters, ChartResult result ) {
    ChartInputDataFilter filter = new ChartInputDataFilter(
        application,
        new MonthlyHolidayFilter( application ),
        application.fullname( "./config/charts/Empty.xml" )
        );
    // Source data is keyed by document type name; only the "Employee" entry is read here, and it
    // may restrict the report to chosen employees.
    Map<String, CollectionDocument> data = filter.getSourceData( parameters );

    // Without a Start parameter the current date is used, so the report covers the current year.
    DateTime begin = new DateTime();
    if ( !parameters.getValue( "Start" ).isNull() ) {
      begin = parameters.dateValue( "Start" );
    }
    // first day of the year up to the last day of the year
    begin.set( Calendar.MONTH, Calendar.JANUARY );
    // Whatever day Start names, the range becomes January 1 to December 31 of that year: adding
    // one year to January 1 and subtracting one day lands on December 31 of the same year.
    begin.set( Calendar.DAY_OF_MONTH, 1 );
    DateTime end = new DateTime( begin );
    end.add( Calendar.YEAR, 1 );
    end.add( Calendar.DAY_OF_MONTH, -1 );

    // The year labels the carry-over columns with the previous and next year.
    int currentYear = begin.get( Calendar.YEAR );
    String previousYear = "" + ( currentYear - 1 );
    String thisYear = "" + ( currentYear );
    String nextYear = "" + ( currentYear + 1 );

    CollectionDocument employees = data.get( "Employee" );
    if ( employees == null ) {
      // When the filter supplies no employee collection, every employee whose Active field is true
      // is reported.
      Query query = new Query();
      query.setDocumentType( "Employee" );
      query.add( Query.exp( "Active", "=", new Value( true ) ) );
      employees = application.performQuery( query );
    }
    // Sorting here fixes the row order, because fillReportDocuments adds one row per employee in
    // collection order.
    employees.sort( application.getDescriptiveSorting() );
    Map<DateTime, String> columnsMap = new HashMap<>();
    List<DateTime> columnDates = new ArrayList<>();
    DocumentTemplate chartTemplate = createTemplate( begin, end, columnsMap, columnDates, application );

    // reportData holds exactly one row per employee, so it is empty only when no employees were
    // found.
    CollectionDocument reportData = fillReportDocuments( employees, begin, end );

    int templateSize = chartTemplate.size();

    ReportDefinition reportDefinition = new ReportDefinition(chartDocumentType,application);
    reportDefinition = new StandardReport( application, chartDocumentType, chartTemplate );
    // Positions follow the field order in createTemplate: 2 is RestBefore, labelled with the
    // previous year; 3 is Entitlement, labelled with the current year alone; 4 is SpecialVacation.
    ReportColumn rc = reportDefinition.get( 2 );
    rc.setCaption( application.getCaption( "Chart", "Rest" ) + " " + previousYear );
    rc = reportDefinition.get( 3 );
    rc.setCaption( thisYear );
    rc = reportDefinition.get( 4 );
    rc.setCaption( application.getCaption( "Chart", "Spec. Vacation" ) );
    // Month columns start at position 5 and stop before the last position, which holds RestAfter.
    // With twelve month columns and eighteen fields, t runs from 5 to 16 and reads columnDates 0
    // to 11.
    int offset = 5;
    for ( int t = offset ; t< templateSize-1 ; t++ ) {
      rc = reportDefinition.get( t );
      DateTime columnDate = columnDates.get( t - offset );
      // The caption comes from the calendar month of the column date rather than from its index.
      int month = columnDate.get( Calendar.MONTH );
      String columnCaption = "";
      switch ( month ) {
        case Calendar.JANUARY:
          columnCaption = application.getCaption( "System", "JAN" );
          break;
        case Calendar.FEBRUARY:
          columnCaption = application.getCaption( "System", "FEB" );
          break;
        case Calendar.MARCH:
          columnCaption = application.getCaption( "System", "MAR" );
          break;
        case Calendar.APRIL:
          columnCaption = application.getCaption( "System", "APR" );
          break;
        case Calendar.MAY:
          columnCaption = application.getCaption( "System", "MAY" );
          break;
        case Calendar.JUNE:
          columnCaption = application.getCaption( "System", "JUN" );
          break;
        case Calendar.JULY:
          columnCaption = application.getCaption( "System", "JUL" );
          break;
        case Calendar.AUGUST:
          columnCaption = application.getCaption( "System", "AUG" );
          break;
        case Calendar.SEPTEMBER:
          columnCaption = application.getCaption( "System", "SEP" );
          break;
        case Calendar.OCTOBER:
          columnCaption = application.getCaption( "System", "OCT" );
          break;
        case Calendar.NOVEMBER:
          columnCaption = application.getCaption( "System", "NOV" );
          break;
        case Calendar.DECEMBER:
          columnCaption = application.getCaption( "System", "DEC" );
          break;
      }
      rc.setCaption( columnCaption );
    }
    rc = reportDefinition.get( templateSize -1 );
    rc.setCaption( application.getCaption( "Chart", "Rest" ) + " " + nextYear );

    if ( reportData.getDocumentCount() > 0 ) {
      Document line = reportData.getDocument( 0 );
      // The first row's template is used for the whole report; if that row carries none, one is
      // derived from its fields.
      DocumentTemplate template = line.getTemplate();
      if ( template == null ) {
        template = createChartTemplate( line );
      }

      reportDefinition.setTemplate( template );
      reportDefinition.setTitle( application.getCaption( "Chart", "Report monthly vacation for" ) + " " + begin.get( Calendar.YEAR ) );
      reportDefinition.setSumsBold( true );
      // Display selects the output format. A CHART request is mapped back to DEFAULT, and an
      // unknown format name raises ClassNotFoundException, which is logged and also falls back to
      // DEFAULT.
      OutputFormat format = OutputFormat.DEFAULT;
      try {
        if ( !parameters.getValue( "Display" ).isNull() ) {
          format = OutputFormat.forName( parameters.stringValue( "Display" ) );
          if ( format == OutputFormat.CHART ) {
            format = OutputFormat.DEFAULT;
          }

        }
      } catch ( java.lang.ClassNotFoundException ex ) {
        // unknown OutputFormat:
        application.log( ex );
        format = OutputFormat.DEFAULT;
      }
      // Only the first downloadable directory is used as the location for the generated files.
      String[] fileNames = application.getDownloadableDirectories( "./charts", "$charts", true );
      String outputDirectory = fileNames[ 0 ];

      String urlBase = null;
      // Links in the report use the servlet URL when the application is a ServletApplication,
      // otherwise the ApplicationURL system property.
      if ( application instanceof ServletApplication ) {
        urlBase = ( (ServletApplication) application ).getServletURL();
      } else {
        urlBase = "" + application.getSystemProperty( "ApplicationURL" );
      }

      try {
        String title = null;
        // A title, the localized caption of this chart's name, appears only when ShowTitle is
        // present and true; otherwise it stays null.
        if ( parameters.hasValue( "ShowTitle" ) && parameters.booleanValue( "ShowTitle" ) ) {
          title = application.getCaption( "Document", this.getName() );
        }
        CompoundReport compoundReport = new CompoundReport( title );
        // SinglePagePerReport follows the same rule: an absent value counts as false.
        compoundReport.setSinglePagePerReport( parameters.hasValue( "SinglePagePerReport" ) && parameters.booleanValue( "SinglePagePerReport" ) );
        FormatingReport report = (FormatingReport) Report.createReport( reportDefinition, reportData, format, urlBase, parameters );
        compoundReport.add( report, false );
        try {
          // The footer is rebuilt as the default parameter description followed by any footer the
          // compound report already had. A BaseException here is only logged, and the report is
          // still generated without the new footer.
          TokenStream parameterInfo = new TokenStream();
          ChartUtils.createDefaultParameterInfo( this ).format( application, parameterInfo );
          Block reportFooter = compoundReport.getReportFooter();
          if ( reportFooter != null ) {
            reportFooter.evaluate( null ).flush( parameterInfo );
          }
          compoundReport.setReportFooter( parameterInfo );

        } catch ( BaseException ex ) {
          application.log( ex );
        }
        // generate writes into outputDirectory, and the files it returns are added to result.
        result.addFiles( compoundReport.generate( outputDirectory ) );
      } catch ( ParseException ex ) {
        application.log( ex );
        result.setValid( false );
        result.setErrorMessage( new LocalizedString( null, ex.getMessage() ) );
      } catch ( ApplicationException ex ) {
        application.log( ex );
        result.setValid( false );
        result.setErrorMessage( new LocalizedString( null, ex.getMessage() ) );
      } catch ( IOException ex ) {
        application.log( ex );
        result.setValid( false );
        result.setErrorMessage( new LocalizedString( null, ex.getMessage() ) );
      }
      return ( true );
    } else {
      result.setValid( false );
      result.setErrorMessage( new LocalizedString( "System", "No data found" ) );
      return ( false );
    }
  }

  /**
   * Create the data for the report.
   */
  protected CollectionDocument fillReportDocuments( CollectionDocument employees, DateTime begin, DateTime end ) {
    ComputationCache computationCache = ComputationCache.getInstance( application );
    CollectionDocument result = new CollectionDocument( application );
    // Each employee becomes exactly one row, created by application.create and filled by
    // addToLine.
    for ( int empIndex = 0; empIndex < employees.getDocumentCount(); empIndex++ ) {
      Document employee = employees.getDocument( empIndex );

      YearlyHoliday yearlyHoliday = getMonthlyHoliday( employee, begin, end, computationCache );
      Document line = application.create( chartDocumentType );
      yearlyHoliday.addToLine( line );

      result.addDocument( line );
    }
    return ( result );
  }

  /**
   * Collects the vacation data for a given employee.
   * @param begin First date for data gathering
   * @param end Last date for data gathering
   */
  private YearlyHoliday getMonthlyHoliday( Document employee, DateTime begin, DateTime end, ComputationCache computationCache ) {
    // Runs a single query for the employee's vacation and special-vacation entries with positive
    // duration inside begin to end, then sorts the entries into months and converts each one to
    // days.
    YearlyHoliday yearlyHoliday = new YearlyHoliday( employee );
    // Eight hours is the fallback day length. If a later lookup fails, the last value obtained
    // stays in use for the following entries.
    double hoursPerDay = 8d;

    Query query = new Query();
    query.setDocumentType( "WorkingTime" );
    query.setAccessControl( false );

    // Get all workingTimes for the employee
    query.add( Query.exp( "Employee", "->", new Value( employee.createDocumentLink() ) ) );

    // Get all entries with presence "Vacation" or "Special Leave"
    String holidayPresence = WorkingTimeType.HOLIDAY.getName();
    String specialVacationPresence = WorkingTimeType.SPECIAL_VACATION.getName();
    QueryExpression[] exp = new QueryExpression[2];
    exp[0] = Query.exp( "Presence", "=", new Value( holidayPresence ) );
    exp[1] = Query.exp( "Presence", "=", new Value( specialVacationPresence ) );
    query.add( new QueryExpression( false, exp ) );

    // Get all entries with duration > 0
    query.add( Query.exp( "Duration", ">", new Value( 0d ) ) );

    // Only between the start and end date
    query.add( Query.exp( "Date", ">=", new Value( begin ) ) );
    query.add( Query.exp( "Date", "<=", new Value( end ) ) );

    CollectionDocument workingTimes = application.performQuery( query );
    DateTime rangeDate = new DateTime( begin );
    rangeDate.set( Calendar.DAY_OF_MONTH, 1 );
    int monthIndex = 0;

    Employee empUtil = new Employee( employee );
    double holidayDueInYear = 0d;
    try {
      // Entitlement for begin to end; on a datastore error it stays 0 and the error is only
      // logged.
      holidayDueInYear = empUtil.getYearlyVacation( begin, end, application );
    } catch ( DatastoreException ex ) {
      application.log( ex );
    }
    yearlyHoliday.setHolidayEntitlement( holidayDueInYear );

    // Each pass covers one month as the half-open range from its first day up to the first day of
    // the next, so every entry falls into exactly one month. The whole query result is scanned
    // once per month.
    while ( rangeDate.compare( end ) < 0 ) {
      DateTime rangeEnd = new DateTime( rangeDate );
      rangeEnd.add( Calendar.MONTH, 1 );

      for ( int wtIndex = 0; wtIndex < workingTimes.getDocumentCount(); wtIndex++ ) {
        Document wtDoc = workingTimes.getDocument( wtIndex );
        DateTime wtDate = wtDoc.dateValue( "Date" );
        if ( rangeDate.compare( wtDate ) <= 0 && wtDate.compare( rangeEnd ) < 0 ) {
          // The working time lies within the current month
          double vacationTaken = wtDoc.doubleValue( "Duration" );
          WorkingTime wtEntity = new WorkingTimeDocument( wtDoc );
          WorkingTimeMode wtMode = wtEntity.getMode();
          String presence = wtEntity.getPresence();

          // Half-day and full-day entries count as 0.5 and 1 day whatever their Duration. Other
          // entries are hours divided by the employee's estimated working hours on that date, so 6
          // hours against an 8-hour day count as 0.75 days.
          if ( wtMode.equals( WorkingTimeMode.HALF_DAY ) ) {
            vacationTaken = 0.5d;
          } else if ( wtMode.equals( WorkingTimeMode.FULL_DAY ) ) {
            vacationTaken = 1d;
          } else {
            try {
              hoursPerDay = empUtil.getEstimatedWorkingTime( wtDate );
            } catch ( DatastoreException ex ) {
              application.log( ex );
            }
            // A zero estimate would make the division meaningless, so it is replaced by 8 hours.
            if ( hoursPerDay == 0d ) {
              hoursPerDay = 8d;
            }
            vacationTaken /= hoursPerDay;
          }

          // Special vacation goes into one yearly total. Other entries go to the calendar month of
          // their date, 0 for January; because the range starts in January, this index equals the
          // MonthColumn index.
          if ( presence.equals( specialVacationPresence ) ) {
            yearlyHoliday.setSpecialVacation( vacationTaken );
          } else {
            int month = wtDate.get( Calendar.MONTH );
            yearlyHoliday.setMonthlyHoliday( vacationTaken, month );
          }
        }
      }

      rangeDate.add( Calendar.MONTH, 1 );
      monthIndex++;
    }

    // Get holiday rest from previous year
    double restPreviousYear = getHolidayCarriedOver( employee, begin );
    yearlyHoliday.setHolidayCarriedOverPrevious( restPreviousYear );

    // Get holiday rest carried over into next year
    DateTime beginNextYear = new DateTime( begin );
    beginNextYear.add( Calendar.YEAR, 1 );
    double restNextYear = getHolidayCarriedOver( employee, beginNextYear );
    yearlyHoliday.setHolidayCarriedOverNext( restNextYear );

    return ( yearlyHoliday );
  }

  @Override
  public void registerChart() {
    // Registers this class among the employee charts under the PerformReportMonthlyHoliday key.
    ChartRegistry.registerChart( "EmployeeChart", "PerformReportMonthlyHoliday", this.getClass() );
  }

  public byte getType() {
    return ( 2 );
  }

  @Override
  public DocumentTemplate[] createReportSamples() {
    DocumentTemplate samples[] = new DocumentTemplate[ 1 ];
    // The only sample is the template the application currently holds for chartDocumentType.
    samples[ 0 ] = application.getTemplate( chartDocumentType );
    return ( samples );
  }

  @Override
  public boolean isDesigneableReport() {
    return ( false );
  }

  /**
   * Calculates the holiday carried over in a given year
   *
   * @param employee Employee to get holiday from
   * @param begin First day of given year
   */
  private double getHolidayCarriedOver( Document employee, DateTime begin ) {
    // The balance is the holiday account just after begin minus the entitlement for the year
    // starting at begin. For example, an account of 32 days and an entitlement of 30 give 2.
    double rest = 0d;
    Employee empUtil = new Employee( employee );

    // Holiday due in year
    double holidayDueInYear = 0d;
    try {
      holidayDueInYear = empUtil.getYearlyVacation( begin, null, application );
    } catch ( DatastoreException ex ) {
      application.log( ex );
    }

    // Total holiday account, one second after the given date (field 13)
    Vector<Document> vacationBooking = new Vector<>();
    DateTime date = new DateTime( begin );
    date.add( Calendar.SECOND, 1 );
    try {
      // An InvalidDateException is ignored and leaves the booking list empty, so the account
      // counts as 0.
      vacationBooking = empUtil.calculateHoliday( date, true );
    } catch ( DatastoreException ex ) {
      application.log( ex );
    } catch ( InvalidDateException ex ) {
      // do nothing
    }
    double holidayAccount = 0d;
    // The account is the sum of the Amount field over all returned bookings.
    for ( int i = 0; i < vacationBooking.size(); i++ ) {
      holidayAccount += vacationBooking.elementAt( i ).doubleValue( "Amount" );
    }

    // Subtract the holiday due in the year
    rest = holidayAccount - holidayDueInYear;

    return ( rest );
  }

  /**
   * Accumulates one employee's figures for a year and copies them into a report row.
   */
  private class YearlyHoliday {
    private Document employee;
    /**
     * Indexed by Calendar month, 0 for January to 11 for December.
     */
    private double monthlyHoliday[];
    private double specialVacation;
    private double holidayCarriedOverPrevious;
    private double holidayCarriedOverNext;
    private double holidayEntitlement;

    private YearlyHoliday( Document employee ) {
      this.employee = employee;
      monthlyHoliday = new double[ 12 ];
      specialVacation = 0d;
      holidayCarriedOverPrevious = 0d;
      holidayCarriedOverNext = 0d;
      holidayEntitlement = 0d;
    }

    public void addToLine( Document line ) {
      // The employee's PersonalNumber field feeds the row's PersonnelNumber column. The name
      // becomes "Name, FirstName" when a first name is present, otherwise just Name.
      line.setValue( "PersonnelNumber", employee.getValue( "PersonalNumber" ) );
      String name = employee.stringValue( "Name" );
      if ( !employee.getValue( "FirstName" ).isNull() ) {
        name = name + ", " + employee.stringValue( "FirstName" );
      }
      line.setValue( "Name", name );
      // All twelve month values are written, matching MonthColumn0 to MonthColumn11 as created for
      // a January-to-December range.
      for ( int i = 0; i < monthlyHoliday.length; i++ ) {
        line.setValue( "MonthColumn" + i, getMonthlyHoliday( i ) );
      }
      line.setValue( "Entitlement", getHolidayEntitlement() );
      line.setValue( "SpecialVacation", getSpecialVacation() );
      line.setValue( "RestBefore", getHolidayCarriedOverPrevious() );
      line.setValue( "RestAfter", getHolidayCarriedOverNext() );
    }

    /**
     * Retrieve the monthly holidays
     *
     * @param month Month to get vacation from (0 = January)
     */
    public double getMonthlyHoliday( int month ) {
      return ( this.monthlyHoliday[ month ] );
    }

    /**
     * Adds to the monthly holidays
     *
     * @param monthlyHoliday Vacation to be added for the month.
     * @param month Month to add the vacation for (0 = January)
     */
    public void setMonthlyHoliday( double monthlyHoliday, int month ) {
      // Adds rather than replaces, so several entries in the same month sum up. month must lie
      // between 0 and 11, or the array access throws.
      this.monthlyHoliday[ month ] += monthlyHoliday;
    }

    /**
     * @return The special vacation
     */
    public double getSpecialVacation() {
      return ( specialVacation );
    }

    public void setSpecialVacation( double specialVacation ) {
      // Like the carried-over setters below, this adds to the current value. getMonthlyHoliday
      // calls each carried-over setter once, so those fields end up equal to the value passed.
      this.specialVacation += specialVacation;
    }

    public double getHolidayCarriedOverPrevious() {
      return ( holidayCarriedOverPrevious );
    }

    public void setHolidayCarriedOverPrevious( double holidayCarriedOverPrevious ) {
      this.holidayCarriedOverPrevious += holidayCarriedOverPrevious;
    }

    public double getHolidayCarriedOverNext() {
      return ( holidayCarriedOverNext );
    }

    public void setHolidayCarriedOverNext( double holidayCarriedOverNext ) {
      this.holidayCarriedOverNext += holidayCarriedOverNext;
    }

    public double getHolidayEntitlement() {
      return ( holidayEntitlement );
    }

    public void setHolidayEntitlement( double holidayEntitlement ) {
      // Unlike the other setters, this one replaces the stored value.
      this.holidayEntitlement = holidayEntitlement;
    }

  }

  @Override
  public void createGlobalTemplates() {
    // nothing to do
  }

  @Override
  public void createSessionTemplates( Application application ) {
    DateTime today = new DateTime();
    // Builds a template for today only, so a default session template exists; the collected
    // columns are discarded.
    createTemplate( today, today, new HashMap<DateTime, String>(), new ArrayList<DateTime>(), application );

  }
}
