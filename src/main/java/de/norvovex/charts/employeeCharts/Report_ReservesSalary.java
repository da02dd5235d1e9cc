/*
 * Computes, per employee, a salary reserve for the months a date range covers, plus insurance
 * shares, and renders the lines as a designable report. evaluate validates Start and End, gets the
 * Employee collection from the chart filter or a fallback query, and passes it to
 * fillReportDocuments. That method creates one Report_ReservesSalary document per non-freelancer
 * from the contract valid at begin. When at least one line exists, its template configures the
 * report definition, a header with the range and a footer with parameter info are built, and the
 * generated files are attached to the ChartResult. The constructor registers the line type as a
 * session template when it is missing.
 */
package de.norvovex.charts.employeeCharts;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.chart.ChartInputDataFilter;
import com.infodesire.v20.chart.ChartRegistry;
import com.infodesire.v20.chart.ChartResult;
import com.infodesire.v20.chart.ChartUtils;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.CollectionDocumentImpl;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentHelper;
import com.infodesire.v20.document.DuplicateValueException;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.document.template.Templates;
import com.infodesire.v20.format.Block;
import com.infodesire.v20.format.FormatterException;
import com.infodesire.v20.format.token.SimpleCell;
import com.infodesire.v20.format.token.Table;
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
import de.norvovex.charts.EmployeeChartFilter;
import de.norvovex.project.Employee;

import java.io.IOException;
import java.util.Calendar;
import java.util.Map;

public class Report_ReservesSalary
	extends AbstractReportBasedChart
{

	private static final String chartDocumentType = "Report_ReservesSalary";



	public Report_ReservesSalary()
	{
	}



	public Report_ReservesSalary( Application application )
	{
		super( application, "ReservesSalary" );
		// Runs on each construction but adds the template only when getTemplate finds none, so
		// later instances reuse it.
		createSessionTemplates( application );
	}



	/**
	 * Returns true whenever at least one line was built, even if rendering then fails; the result
	 * is then marked invalid and carries the exception message. Returns false when Start or End
	 * is missing, or, with "No data found", when no line was built.
	 */
	public boolean evaluate( Document parameters, ChartResult result )
	{

		// Source data is chosen from the parameters through the employee capacity chart's filter
		// configuration.
		ChartInputDataFilter filter =
			new ChartInputDataFilter(
				application,
				new EmployeeChartFilter( application ),
				application.fullname( "./config/charts/EmployeeCapacityChart.xml" ) );

		Map<String, CollectionDocument> data = filter.getSourceData( parameters );

		DateTime begin = null;
		// Each bound is read only when its value is not null, so a missing one stays null and is
		// rejected below.
		if( !parameters.getValue( "Start" ).isNull() )
		{
			begin = parameters.dateValue( "Start" );
		}
		DateTime end = null;
		if( !parameters.getValue( "End" ).isNull() )
		{
			end = parameters.dateValue( "End" );
		}

		if( begin == null || end == null )
		{
			result.setValid( false );
			result.setErrorMessage( new LocalizedString( null, "Start and End must be set" ) );
			return false;
		}

		CollectionDocument employees = data.get( "Employee" );

		// Without an Employee collection from the filter, all employees whose Active field is true
		// are used.
		if( employees == null )
		{
			Query q = new Query();
			q.setDocumentType( "Employee" );
			q.add( Query.exp( "Active", "=", new Value( true ) ) );
			employees = application.performQuery( q );
		}

		CollectionDocument reportData = fillReportDocuments( employees, begin, end );
		ReportDefinition reportDefinition = getReportDefinition( "Report_ReservesSalary", parameters );

		// Columns are taken from the first line's template; all lines share the
		// Report_ReservesSalary type, so one template fits every row.
		if( reportData.getDocumentCount() > 0 )
		{
			Document line = reportData.getDocument( 0 );
			DocumentTemplate template = line.getTemplate();
			if( template == null )
			{
				template = createChartTemplate( line );
			}
			reportDefinition.setTemplate( template );

			OutputFormat format = OutputFormat.DEFAULT;
			try
			{
				// Display selects the output format; CHART is replaced by DEFAULT, as is any name
				// forName rejects with ClassNotFoundException.
				if( !parameters.getValue( "Display" ).isNull() )
				{
					format = OutputFormat.forName( parameters.stringValue( "Display" ) );
					if( format == OutputFormat.CHART )
					{
						format = OutputFormat.DEFAULT;
					}
				}
			}
			catch( ClassNotFoundException ex )
			{
				application.log( ex );
				format = OutputFormat.DEFAULT;
			}

			// Only the first returned directory is used and index 0 is read unchecked, so at least
			// one directory must be returned.
			String[] fileNames = application.getDownloadableDirectories( "./charts", "$charts", true );
			String outputDirectory = fileNames[ 0 ];

			String urlBase = null;

			if( application instanceof ServletApplication )
			{
				urlBase = ( (ServletApplication)application ).getServletURL();
			}
			else
			{
				// The empty-string concatenation converts the property to text, so an unset
				// property becomes the text null.
				urlBase = "" + application.getSystemProperty( "ApplicationURL" );
			}

			try
			{
				Report report = Report.createReport( reportDefinition, reportData, format, urlBase, parameters );

				// Default parameter info comes first in the footer, followed by the evaluated
				// footer block of the definition when it has one.
				TokenStream parameterInfo = new TokenStream();
				ChartUtils.createDefaultParameterInfo( this ).format( application, parameterInfo );
				Block reportFooter = report.getReportFooter();
				if( reportFooter != null )
				{
					reportFooter.evaluate( null ).flush( parameterInfo );
				}

				// The header holds the date range followed by any header block of the definition;
				// both streams then replace the report's blocks.
				TokenStream header = createHeader( begin, end );
				Block reportHeader = report.getReportHeader();
				if( reportHeader != null )
				{
					reportHeader.evaluate( null ).flush( header );
				}

				report.setReportHeader( header );
				report.setReportFooter( parameterInfo );

				// Generated files land in outputDirectory and are all added to the result; each
				// caught exception is logged and its message is set as the error.
				result.addFiles( report.generate( outputDirectory ) );
			}
			catch( ParseException ex )
			{
				application.log( ex );
				result.setValid( false );
				result.setErrorMessage( new LocalizedString( null, ex.getMessage() ) );
			}
			catch( ApplicationException ex )
			{
				application.log( ex );
				result.setValid( false );
				result.setErrorMessage( new LocalizedString( null, ex.getMessage() ) );
			}
			catch( IOException ex )
			{
				application.log( ex );
				result.setValid( false );
				result.setErrorMessage( new LocalizedString( null, ex.getMessage() ) );
			}
			catch( BaseException ex )
			{
				application.log( ex );
				result.setValid( false );
				result.setErrorMessage( new LocalizedString( null, ex.getMessage() ) );
			}

			return true;
		}

		result.setValid( false );
		result.setErrorMessage( new LocalizedString( "System", "No data found" ) );
		return false;
	}



	/**
	 * Returns a new collection with one line per employee whose Status is not Freelancer, a null
	 * Status counting as not freelancer; an empty input gives an empty collection, which evaluate
	 * reports as no data.
	 */
	protected CollectionDocument fillReportDocuments( CollectionDocument employees, DateTime begin, DateTime end )
	{
		CollectionDocument result = new CollectionDocumentImpl( application );

		double thresholdPension = projectile.getSettings().getThresholdPensionInsurance();
		double thresholdHealth = projectile.getSettings().getThresholdHealthInsurance();

		for( int e = 0; e < employees.getDocumentCount(); e++ )
		{
			Document employee = employees.getDocument( e );
			String status = "";
			if( !employee.getValue( "Status" ).isNull() )
			{
				status = employee.stringValue( "Status" );
			}

			if( !status.equals( "Freelancer" ) )
			{
				Document line = application.create( "Report_ReservesSalary" );

				line.setValue( "PersonnelNumber", employee.getValue( "PersonalNumber" ) );
				line.setValue( "Employee", employee.createDocumentLink() );

				double months = 0.0;
				int firstMonth = begin.get( Calendar.MONTH );
				int lastMonth = end.get( Calendar.MONTH );
				int firstYear = begin.get( Calendar.YEAR );
				int lastYear = end.get( Calendar.YEAR );

				// Inclusive calendar-month count from begin to end, with days ignored; with
				// zero-based months, begin in March and end in May of the same year give 0 * 12 +
				// (4 - 2 + 1) = 3.
				months = ( lastYear - firstYear ) * 12;
				months += lastMonth - firstMonth + 1;

				line.setValue( "Months", months );

				// beginYear and endYear are the first and last day of begin's calendar year, so
				// allMonths always comes out as 0 * 12 + (11 - 0 + 1) = 12.
				DateTime beginYear = new DateTime( begin );
				beginYear.set( Calendar.MONTH, Calendar.JANUARY );
				beginYear.set( Calendar.DAY_OF_MONTH, 1 );
				beginYear.setMidnight( false );
				DateTime endYear = new DateTime( begin );
				endYear.set( Calendar.MONTH, Calendar.DECEMBER );
				endYear.set( Calendar.DAY_OF_MONTH, 31 );
				endYear.setMidnight( false );

				double allMonths = 0.0;
				firstMonth = beginYear.get( Calendar.MONTH );
				lastMonth = endYear.get( Calendar.MONTH );
				firstYear = beginYear.get( Calendar.YEAR );
				lastYear = endYear.get( Calendar.YEAR );

				allMonths = ( lastYear - firstYear ) * 12;
				allMonths += lastMonth - firstMonth + 1;

				double reserve = 0.0;

				double monthlySalary = 0.0;
				double healthInsurance = 0.0;
				double pensionInsurance = 0.0;
				double unemploymentInsurance = 0.0;
				double directInsurance = 0.0;

				Employee empUtil = new Employee( employee );
				// The contract is taken as of begin, not end; when none applies, salary and every
				// rate stay zero, as do all money fields.
				Document contract = empUtil.getContract( begin );

				if( contract != null )
				{
					monthlySalary = contract.doubleValue( "MonthlySalary" );
					healthInsurance = contract.doubleValue( "HealthInsurance" );
					pensionInsurance = contract.doubleValue( "PensionInsurance" );
					unemploymentInsurance = contract.doubleValue( "UnemploymentInsurance" );
					directInsurance = contract.doubleValue( "DirectInsurance" );

					// Each rate, direct insurance included, is scaled by months / 12; with months
					// of 0 it keeps its contract value.
					if( months != 0.0 )
					{
						healthInsurance = healthInsurance / 12.0 * months;
						pensionInsurance = pensionInsurance / 12.0 * months;
						unemploymentInsurance = unemploymentInsurance / 12.0 * months;
						directInsurance = directInsurance / 12.0 * months;
					}
				}

				// Hourly cost divides the monthly salary by the hours-per-month constant shared
				// with Report_ReservesHolidays.
				double costRate = monthlySalary / Report_ReservesHolidays.HOURS_MONTH;

				if( allMonths != 0.0 )
				{
					// The reserve is months / 12 of a monthly salary: 3 months at 4000 give 1000,
					// and an 18-month range gives 1.5 salaries.
					reserve = months / allMonths * monthlySalary;
				}

				line.setValue( "CostRate", costRate );
				line.setValue( "Entitlement", reserve );
				line.setValue( "GrossSalary", monthlySalary );
				// From is filled from DateHired only when the employee has one.
				if( !employee.getValue( "DateHired" ).isNull() )
				{
					line.setValue( "From", employee.getValue( "DateHired" ) );
				}

				// The direct insurance share is reserve * rate / 100 with no threshold; a scaled
				// rate of 2 on a reserve of 1000 gives 20.
				double directAmount = ( 100.0 + directInsurance ) / 100.0 * reserve - reserve;
				line.setValue( "DirectInsurance", directAmount );

				// The health share is reserve * rate / 100 and drops to 0 once it plus the monthly
				// salary reaches thresholdHealth.
				double healthAmount =
					( 100.0 + healthInsurance ) / 100.0 * reserve - reserve;

				if( healthAmount + monthlySalary >= thresholdHealth )
				{
					healthAmount = 0.0;
				}
				line.setValue( "HealthInsurance", healthAmount );

				// Pension and unemployment rates are summed and applied together, cut to 0 by
				// thresholdPension in the same way; rates of 9 and 1 on a reserve of 1000 give
				// 100.
				double pensionAmount =
					( 100.0 + pensionInsurance + unemploymentInsurance ) /
					100.0 * reserve - reserve;
				if( pensionAmount + monthlySalary >= thresholdPension )
				{
					pensionAmount = 0.0;
				}
				line.setValue( "PensionUnemploymentInsurance", pensionAmount );

				// Unlike the overtime report, the total here includes the direct insurance share.
				double sumAmount = reserve + directAmount + healthAmount + pensionAmount;

				line.setValue( "Reserves", sumAmount );
				result.addDocument( line );
			}
		}

		return result;
	}



	/**
	 * Writes a two-column table with the bold begin date and the bold end date prefixed with a
	 * dash; a FormatterException is logged and the partly written stream returned.
	 */
	public TokenStream createHeader( DateTime begin, DateTime end )
	{
		TokenStream stream = new TokenStream();

		Table headerInfo = new Table( 2 );
		SimpleCell cell;

		try
		{
			stream.write( headerInfo );

			cell = new SimpleCell( begin.getDateString() );
			cell.setBold( true );
			stream.write( cell );

			cell = new SimpleCell( " - " + end.getDateString() );
			cell.setBold( true );
			stream.write( cell );

			stream.close( headerInfo );
		}
		catch( FormatterException ex )
		{
			application.log( ex );
		}

		return stream;
	}



	@Override
	public void registerChart()
	{
		ChartRegistry.registerChart( "EmployeeChart", "PerformReservesSalary", getClass() );
	}



	public byte getType()
	{
		return 2;
	}



	@Override
	public DocumentTemplate[] createReportSamples()
	{
		DocumentTemplate[] samples = new DocumentTemplate[ 1 ];
		// Returns the application's template for the line type, which the constructor registers
		// when the application lacks one.
		samples[ 0 ] = application.getTemplate( "Report_ReservesSalary" );
		return samples;
	}



	@Override
	public boolean isDesigneableReport()
	{
		return true;
	}



	@Override
	public void createSessionTemplates( Application application )
	{
		// Declares one field per line value, money fields defaulting to 0.0 and Months shown with
		// one decimal. The document passes through createChartTemplate and is added as the session
		// template Default; a DuplicateValueException is only logged.
		if( application.getTemplate( "Report_ReservesSalary" ) == null )
		{
			try
			{
				DocumentHelper dh = new DocumentHelper();
				dh.put( "DocumentType=Report_ReservesSalary" );
				dh.put( "FieldName=PersonnelNumber Type=STRING" );
				dh.put( "FieldName=Employee Type=DOCUMENT_LINK AllowedDocumentType=Employee" );
				dh.put( "FieldName=From Type=DATE " );
				dh.put( "FieldName=Until Type=DATE " );
				dh.put( "FieldName=GrossSalary Type=FLOAT SubType=MONEY FieldValue=0.0" );
				dh.put( "FieldName=CostRate Type=FLOAT SubType=MONEY FieldValue=0.0" );
				dh.put( "FieldName=DirectInsurance Type=FLOAT SubType=MONEY FieldValue=0.0" );
				dh.put( "FieldName=Months Type=FLOAT Precision=1 FieldValue=0.0" );
				dh.put( "FieldName=Entitlement Type=FLOAT SubType=MONEY FieldValue=0.0" );
				dh.put( "FieldName=HealthInsurance Type=FLOAT SubType=MONEY FieldValue=0.0" );
				dh.put( "FieldName=PensionUnemploymentInsurance Type=FLOAT SubType=MONEY FieldValue=0.0" );
				dh.put( "FieldName=Reserves Type=FLOAT SubType=MONEY FieldValue=0.0" );
				Document template = dh.getDocument( application );
				Templates.addSessionTemplate( application, "Default", createChartTemplate( template ) );
			}
			catch( DuplicateValueException ex )
			{
				application.log( ex );
			}
		}
	}



	@Override
	public void createGlobalTemplates()
	{
	}

}
