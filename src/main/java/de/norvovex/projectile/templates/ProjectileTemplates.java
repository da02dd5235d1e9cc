/*
 * Keeps one registry of template factory objects and fans each of its two public calls out to
 * every registered factory. A static initializer constructs each factory once and stores it
 * through add, keyed by the factory's canonical class name, so the map is filled before any caller
 * can reach the public methods. createSessionTemplates hands the same Application to each
 * factory's session hook, while createGlobalTemplates calls each factory's global hook with no
 * argument. Neither method imposes an order between the two phases, and within a phase factories
 * run in the map's iteration order, not the order they were added.
 */
package de.norvovex.projectile.templates;

import com.infodesire.v20.application.Application;

import de.norvovex.charts.CostCenterUtilizationChart;
import de.norvovex.charts.JobDelta;
import de.norvovex.charts.ProjectDetailByUnits;
import de.norvovex.charts.ReportTeamCalendar;
import de.norvovex.charts.Report_CustomerContacts;
import de.norvovex.charts.Report_CustomerOverview_Projects;
import de.norvovex.charts.Report_EarningsForecast;
import de.norvovex.charts.Report_EconomicEvaluation;
import de.norvovex.charts.Report_EffortEmployees;
import de.norvovex.charts.Report_EffortJobs;
import de.norvovex.charts.Report_EmployeeMonthlyChart;
import de.norvovex.charts.Report_OffersEarnings;
import de.norvovex.charts.Report_ProductChart;
import de.norvovex.charts.Report_ProjectsEarnings;
import de.norvovex.charts.Report_TicketChart;
import de.norvovex.charts.Report_TimeEntries;
import de.norvovex.charts.Report_WorkingTimeChart;
import de.norvovex.charts.assessmentCharts.AccountPayment;
import de.norvovex.charts.assessmentCharts.BilledTime;
import de.norvovex.charts.assessmentCharts.CostChart;
import de.norvovex.charts.assessmentCharts.CostChartDetail;
import de.norvovex.charts.assessmentCharts.CostChartDetailGroupedCosts;
import de.norvovex.charts.assessmentCharts.EmployeeOccupation_Overview;
import de.norvovex.charts.assessmentCharts.Faktura;
import de.norvovex.charts.assessmentCharts.FakturaDetail;
import de.norvovex.charts.assessmentCharts.InvoiceChart;
import de.norvovex.charts.assessmentCharts.InvoiceEmployeeAmountDistribution;
import de.norvovex.charts.assessmentCharts.InvoicesCreditsChart;
import de.norvovex.charts.assessmentCharts.InvoicesOverview_Detail;
import de.norvovex.charts.assessmentCharts.OrderPositionChart;
import de.norvovex.charts.assessmentCharts.ProjectBilledTime;
import de.norvovex.charts.assessmentCharts.ProjectDetail_Customerwise;
import de.norvovex.charts.assessmentCharts.ProjectDetail_Projectwise;
import de.norvovex.charts.assessmentCharts.ProjectFinished;
import de.norvovex.charts.assessmentCharts.ProjectInternal;
import de.norvovex.charts.assessmentCharts.ProjectUnfinished;
import de.norvovex.charts.assessmentCharts.ReportCRMExportConfirmations;
import de.norvovex.charts.assessmentCharts.ReportCRMExportOffers;
import de.norvovex.charts.assessmentCharts.ReportCustomerTimeSheet;
import de.norvovex.charts.assessmentCharts.ReportDetailedRevenueForecast;
import de.norvovex.charts.assessmentCharts.ReportGroupedInvoiceExport;
import de.norvovex.charts.assessmentCharts.ReportProjectExport;
import de.norvovex.charts.assessmentCharts.ReportProjectJobCosts;
import de.norvovex.charts.assessmentCharts.ReportRevenueForecast;
import de.norvovex.charts.assessmentCharts.ReportUnitEffortList;
import de.norvovex.charts.assessmentCharts.ReportUnitEffortMatrix;
import de.norvovex.charts.assessmentCharts.Report_AssessableTimeDifference;
import de.norvovex.charts.assessmentCharts.Report_BilledEffortChart;
import de.norvovex.charts.assessmentCharts.Result;
import de.norvovex.charts.capacityCharts.LicenseOverviewChart;
import de.norvovex.charts.capacityCharts.PeriodicCapacityChart;
import de.norvovex.charts.capacityCharts.ReportDetailedEmployeeUtilization;
import de.norvovex.charts.capacityCharts.ReportUtilizationDelta;
import de.norvovex.charts.earnedValue.ReportEarnedValue;
import de.norvovex.charts.earnedValue.ReportEarnedValueCompare;
import de.norvovex.charts.effortCharts.ReportAccumulatedEffort;
import de.norvovex.charts.effortCharts.ReportCustomerEffort;
import de.norvovex.charts.effortCharts.ReportMonthlyDistribution;
import de.norvovex.charts.effortCharts.ReportMonthlyEffort;
import de.norvovex.charts.effortCharts.ReportProjectEffort;
import de.norvovex.charts.effortCharts.ReportProjectEffortAccumulated;
import de.norvovex.charts.effortCharts.ReportProjectEffortYearly;
import de.norvovex.charts.employeeCharts.AbsencesList;
import de.norvovex.charts.employeeCharts.BonusChartEffortProjects;
import de.norvovex.charts.employeeCharts.BonusChartFixedPriceProjects;
import de.norvovex.charts.employeeCharts.DeltaChart_Detail;
import de.norvovex.charts.employeeCharts.EmployeeChart;
import de.norvovex.charts.employeeCharts.EmployeeChart_TimeAccountsReport;
import de.norvovex.charts.employeeCharts.EmployeeEfficiencyChart;
import de.norvovex.charts.employeeCharts.EmployeeExchange;
import de.norvovex.charts.employeeCharts.EmployeeOccupation;
import de.norvovex.charts.employeeCharts.EmployeeOverTime;
import de.norvovex.charts.employeeCharts.EmployeeStatisticsChart;
import de.norvovex.charts.employeeCharts.EmployeeTimeList;
import de.norvovex.charts.employeeCharts.EmployeeTrackingRestriction;
import de.norvovex.charts.employeeCharts.InternalExternalAbsencesChart;
import de.norvovex.charts.employeeCharts.NormalizedTimesChart;
import de.norvovex.charts.employeeCharts.OccupationSkillLevelRelationChart;
import de.norvovex.charts.employeeCharts.ProfitContributionChart;
import de.norvovex.charts.employeeCharts.ReportBonusTimeChart;
import de.norvovex.charts.employeeCharts.ReportCommunication;
import de.norvovex.charts.employeeCharts.ReportCoreTimeOverrun;
import de.norvovex.charts.employeeCharts.ReportEmployeeAccruals;
import de.norvovex.charts.employeeCharts.ReportEmployeeExceedingMaxTime;
import de.norvovex.charts.employeeCharts.ReportEmployeeTotal;
import de.norvovex.charts.employeeCharts.ReportJobEffortDistribution;
import de.norvovex.charts.employeeCharts.ReportMandatoryRest;
import de.norvovex.charts.employeeCharts.ReportMonthlyHoliday;
import de.norvovex.charts.employeeCharts.ReportOvertimeReserve;
import de.norvovex.charts.employeeCharts.ReportSAPExportTimes;
import de.norvovex.charts.employeeCharts.ReportSAPPresence;
import de.norvovex.charts.employeeCharts.ReportTimeEntrysWithoutTimes;
import de.norvovex.charts.employeeCharts.ReportTimeTrackingExport;
import de.norvovex.charts.employeeCharts.ReportTimeTrackingExport1;
import de.norvovex.charts.employeeCharts.ReportUnstaffedEmployees;
import de.norvovex.charts.employeeCharts.Report_AbsentTimes;
import de.norvovex.charts.employeeCharts.Report_DailyTrackedTime;
import de.norvovex.charts.employeeCharts.Report_DailyTrackedTimeTable;
import de.norvovex.charts.employeeCharts.Report_DeltaChart;
import de.norvovex.charts.employeeCharts.Report_EmployeeOnProjectsPercent;
import de.norvovex.charts.employeeCharts.Report_ReservesHolidays;
import de.norvovex.charts.employeeCharts.Report_ReservesOvertime;
import de.norvovex.charts.employeeCharts.Report_ReservesSalary;
import de.norvovex.charts.employeeCharts.Report_UtilizationAndCoverage;
import de.norvovex.charts.employeeCharts.UtilizationCostsChart;
import de.norvovex.charts.employeeCharts.UtilizationTimesChart;
import de.norvovex.charts.employeeCharts.VacationsList;
import de.norvovex.charts.ganttCharts.GanttTable;
import de.norvovex.charts.invoice.InvoiceListILV;
import de.norvovex.charts.invoice.ReportTimeCostProof;
import de.norvovex.charts.invoice.ReportTimeSheet;
import de.norvovex.charts.invoice.ReportTimeSheetDSK;
import de.norvovex.charts.invoice.ReportTimeSheetDSK2;
import de.norvovex.charts.invoice.ReportTimeSheetDSK3;
import de.norvovex.charts.invoice.ReportTimeSheetDSK4;
import de.norvovex.charts.invoice.ReportTimeSheetEnglishCS;
import de.norvovex.charts.monthlyTravelCostSheet.MonthlyTravelCostSheetChart;
import de.norvovex.charts.orderCharts.AssumedOffers_Overview;
import de.norvovex.charts.portfolioCharts.PortfolioBubbleChart;
import de.norvovex.charts.projectCharts.CriticalPathPlanning;
import de.norvovex.charts.projectCharts.OrderbookChart;
import de.norvovex.charts.projectCharts.ProjectDelta;
import de.norvovex.charts.projectCharts.ProjectEffortProject;
import de.norvovex.charts.projectCharts.ProjectEffortProjectSum;
import de.norvovex.charts.projectCharts.ProjectEffortUnit;
import de.norvovex.charts.projectCharts.ProjectEffortUnitSum;
import de.norvovex.charts.projectCharts.ProjectHistoryReport;
import de.norvovex.charts.projectCharts.ProjectOverview;
import de.norvovex.charts.projectCharts.ProjectOverview2;
import de.norvovex.charts.projectCharts.ProjectOverviewChart;
import de.norvovex.charts.projectCharts.ReportChangeOrderManagement;
import de.norvovex.charts.projectCharts.ReportFTEChart;
import de.norvovex.charts.projectCharts.ReportFTECosts;
import de.norvovex.charts.projectCharts.ReportFTESavings;
import de.norvovex.charts.projectCharts.ReportNegativeFTEChart;
import de.norvovex.charts.projectCharts.ReportProjectEmployeeOverview;
import de.norvovex.charts.projectCharts.ReportProjectMonthlyEfforts;
import de.norvovex.charts.projectCharts.ReportResourcePlanning;
import de.norvovex.charts.projectCharts.ReportSAPExport;
import de.norvovex.charts.projectCharts.ReportSkillEstimates;
import de.norvovex.charts.projectCharts.Report_CSPKPIs;
import de.norvovex.charts.projectCharts.Report_CustomerMilestones;
import de.norvovex.charts.projectCharts.Report_HoursCompilation;
import de.norvovex.charts.projectCharts.Report_MultiMatrix;
import de.norvovex.charts.projectCharts.Report_ProjectControllingChart;
import de.norvovex.charts.projectCharts.Report_RevenuePlanning;
import de.norvovex.charts.projectCharts.Report_RevenuePlanning2;
import de.norvovex.charts.projectCharts.Report_SkillMatrix;
import de.norvovex.charts.projectCharts.Report_TurnoverProjectDetail;
import de.norvovex.charts.projectCharts.projectSectionMatrix.ProjectSectionMatrixChart;

import java.util.HashMap;
import java.util.Map;

/**
 * All members are static, so the class acts as a process-wide registry. The first access to either
 * public method triggers class initialization, which constructs every factory listed below before
 * the call proceeds. If any constructor throws there, the JVM reports ExceptionInInitializerError
 * on that first access, and later accesses fail with NoClassDefFoundError, so no template creation
 * runs at all.
 */
public class ProjectileTemplates {

	/**
	 * Maps each canonical class name to the single factory instance of that class. Only add writes
	 * it, and only during static initialization, which the JVM runs once per class loader;
	 * afterwards the two loops only read it. Because it is a HashMap, iteration order depends on
	 * key hashes and table capacity rather than insertion order, and it may shift when entries are
	 * added.
	 */
	private static Map<String, ProjectileTemplateFactory> factories = new HashMap<>();

	static {
		// The order of these add calls only decides which instance is kept when a class is
		// registered twice. It does not decide the order the factories run in later, since both
		// loops iterate the HashMap.
		add( new EmployeeOccupation() );
		add( new JobDelta() );
		add( new AccountPayment() );
		add( new BilledTime() );
		add( new CostChart() );
		add( new CostChartDetail() );
		add( new CostChartDetailGroupedCosts() );
		add( new EmployeeOccupation_Overview() );
		add( new Faktura() );
		add( new FakturaDetail() );
		add( new InvoiceChart() );
		add( new InvoicesCreditsChart() );
		add( new InvoicesOverview_Detail() );
		add( new OrderPositionChart() );
		add( new ProjectBilledTime() );
		add( new ProjectDetail_Customerwise() );
		add( new ProjectDetail_Projectwise() );
		add( new ProjectFinished() );
		add( new ProjectInternal() );
		add( new ProjectUnfinished() );
		add( new Report_AssessableTimeDifference() );
		add( new Report_BilledEffortChart() );
		add( new ReportCRMExportConfirmations() );
		add( new ReportCRMExportOffers() );
		add( new ReportCustomerTimeSheet() );
		add( new ReportGroupedInvoiceExport() );
		add( new ReportProjectExport() );
		add( new ReportProjectJobCosts() );
		add( new ReportUnitEffortList() );
		add( new Result() );
		add( new ReportDetailedEmployeeUtilization() );
		add( new ReportUtilizationDelta() );
		add( new ReportEarnedValue() );
		add( new ReportEarnedValueCompare() );
		add( new ReportAccumulatedEffort() );
		add( new ReportCustomerEffort() );
		add( new ReportProjectEffortYearly() );
		add( new AbsencesList() );
		add( new BonusChartEffortProjects() );
		add( new BonusChartFixedPriceProjects() );
		add( new DeltaChart_Detail() );
		add( new EmployeeChart_TimeAccountsReport() );
		add( new EmployeeChart() );
		add( new EmployeeEfficiencyChart() );
		add( new EmployeeExchange() );
		add( new EmployeeOverTime() );
		add( new EmployeeTimeList() );
		add( new EmployeeTrackingRestriction() );
		add( new InternalExternalAbsencesChart() );
		add( new NormalizedTimesChart() );
		add( new OccupationSkillLevelRelationChart() );
		add( new ProfitContributionChart() );
		add( new Report_AbsentTimes() );
		add( new Report_DailyTrackedTime() );
		add( new Report_DailyTrackedTimeTable() );
		add( new Report_DeltaChart() );
		add( new Report_ReservesHolidays() );
		add( new Report_ReservesOvertime() );
		add( new Report_ReservesSalary() );
		add( new Report_UtilizationAndCoverage() );
		add( new ReportBonusTimeChart() );
		add( new ReportCommunication() );
		add( new ReportCoreTimeOverrun() );
		add( new ReportEmployeeAccruals() );
		add( new ReportEmployeeExceedingMaxTime() );
		add( new ReportEmployeeTotal() );
		add( new ReportMandatoryRest() );
		add( new ReportOvertimeReserve() );
		add( new ReportSAPExportTimes() );
		add( new ReportTimeEntrysWithoutTimes() );
		add( new ReportTimeTrackingExport() );
		add( new ReportTimeTrackingExport1() );
		add( new ReportUnstaffedEmployees() );
		add( new UtilizationCostsChart() );
		add( new VacationsList() );
		add( new GanttTable() );
		add( new InvoiceListILV() );
		add( new ReportTimeCostProof() );
		add( new ReportTimeSheet() );
		add( new ReportTimeSheetDSK() );
		add( new ReportTimeSheetDSK2() );
		add( new ReportTimeSheetDSK3() );
		add( new ReportTimeSheetDSK4() );
		add( new ReportTimeSheetEnglishCS() );
		add( new AssumedOffers_Overview() );
		add( new PortfolioBubbleChart() );
		add( new CriticalPathPlanning() );
		add( new OrderbookChart() );
		add( new ProjectEffortProjectSum() );
		add( new ProjectEffortUnitSum() );
		add( new ProjectHistoryReport() );
		add( new ProjectOverview() );
		add( new ProjectOverview2() );
		add( new Report_CSPKPIs() );
		add( new Report_HoursCompilation() );
		add( new Report_ProjectControllingChart() );
		add( new Report_RevenuePlanning() );
		add( new Report_RevenuePlanning2() );
		add( new Report_TurnoverProjectDetail() );
		add( new ReportChangeOrderManagement() );
		add( new ReportProjectMonthlyEfforts() );
		add( new ReportResourcePlanning() );
		add( new ReportSAPExport() );
		add( new ReportSkillEstimates() );
		// Classes from the top-level charts package are registered alongside ones from its
		// subpackages. Because the key is the full canonical name including the package, two
		// classes with the same simple name in different packages would both be kept as separate
		// entries.
		add( new ProjectDetailByUnits() );
		add( new Report_CustomerContacts() );
		add( new Report_CustomerOverview_Projects() );
		add( new Report_EconomicEvaluation() );
		add( new Report_EffortEmployees() );
		add( new Report_EffortJobs() );
		add( new Report_EmployeeMonthlyChart() );
		add( new Report_OffersEarnings() );
		add( new Report_ProductChart() );
		add( new Report_ProjectsEarnings() );
		add( new Report_TimeEntries() );
		add( new Report_WorkingTimeChart() );
		add( new ReportTeamCalendar() );
		add( new InvoiceEmployeeAmountDistribution() );
		add( new ReportRevenueForecast() );
		add( new ReportUnitEffortMatrix() );
		add( new LicenseOverviewChart() );
		add( new PeriodicCapacityChart() );
		add( new ReportMonthlyDistribution() );
		add( new ReportMonthlyEffort() );
		add( new ReportProjectEffort() );
		add( new ReportProjectEffortAccumulated() );
		add( new EmployeeStatisticsChart() );
		add( new Report_EmployeeOnProjectsPercent() );
		add( new ReportJobEffortDistribution() );
		add( new ReportMonthlyHoliday() );
		add( new ReportSAPPresence() );
		add( new UtilizationTimesChart() );
		add( new MonthlyTravelCostSheetChart() );
		add( new ProjectSectionMatrixChart() );
		add( new ProjectDelta() );
		add( new ProjectEffortProject() );
		add( new ProjectEffortUnit() );
		add( new ProjectOverviewChart() );
		add( new Report_CustomerMilestones() );
		add( new Report_MultiMatrix() );
		add( new ReportFTEChart() );
		add( new ReportFTECosts() );
		add( new ReportFTESavings() );
		add( new ReportNegativeFTEChart() );
		add( new ReportProjectEmployeeOverview() );
		add( new Report_EarningsForecast() );
		add( new Report_TicketChart() );
		add( new ReportDetailedRevenueForecast() );
		add( new CostCenterUtilizationChart() );
		// To register a new factory, add an import and one more add call in this block. Nothing
		// else needs changing, because both public methods read whatever the map holds.
		add( new Report_SkillMatrix() );
	}

	/**
	 * Stores a factory under its class's canonical name. A second factory of the same class
	 * replaces the first, so registering a class twice leaves one entry whose hooks run once per
	 * public call, on the later instance; add( new GanttTable() ) written twice keeps only the
	 * second object. getCanonicalName returns null for anonymous and local classes, and HashMap
	 * accepts a null key, so all such factories would share one entry and only the last would
	 * survive. A null argument throws NullPointerException at getClass.
	 */
	private static void add( ProjectileTemplateFactory factory ) {
		// The key comes from the runtime class, so a subclass instance is keyed by the subclass's
		// name, not by the declared parameter type.
		factories.put( factory.getClass().getCanonicalName(), factory );
	}

	/**
	 * Passes the given Application to each registered factory's session hook, unchanged and
	 * without a null check here. Calls run one after another on the caller's thread. An exception
	 * from one factory propagates out of the loop and skips every factory not yet visited, and
	 * which factories those are depends on HashMap order. Calling the method again repeats the
	 * work for every factory, because nothing here records whether an Application was already
	 * handled.
	 */
	public static void createSessionTemplates( Application application ) {
		// Only the private add method writes the map, and only from the static initializer, so
		// this loop always sees the same fixed set of entries.
		for ( ProjectileTemplateFactory factory : factories.values() ) {
			factory.createSessionTemplates( application );
		}
	}

	/**
	 * Runs each factory's argument-free global hook once per call. It has the same sequential,
	 * stop-on-first-exception behaviour and HashMap-dependent order as createSessionTemplates. The
	 * two methods share nothing but the registry, so callers decide whether global templates are
	 * built before or after any session's templates, and how often.
	 */
	public static void createGlobalTemplates() {
		// Each factory is the instance created during static initialization, so any state a
		// factory keeps between its global and session hooks lasts as long as this class stays
		// loaded.
		for ( ProjectileTemplateFactory factory : factories.values() ) {
			factory.createGlobalTemplates();
		}
	}

}
