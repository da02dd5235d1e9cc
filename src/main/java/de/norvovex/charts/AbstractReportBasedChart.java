/*
 * Shares the application, the Projectile component and a chart name among report-based charts, and
 * gives them a default report design and row template. The no-argument constructor leaves
 * application, projectile and name null, so getReportDefinition needs an instance made with the
 * application. Subclasses decide registration, samples and whether the report may be designed.
 */
package de.norvovex.charts;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.report.ReportDefinition;
import com.infodesire.v20.report.definition.StandardReport;

import de.norvovex.projectile.Projectile;
import de.norvovex.projectile.templates.ProjectileTemplateFactory;

/**
 * Base of the charts that write their rows as a report. A chart is registered by its no-argument
 * instance (registerChart); the chart registry runs it through a new instance made with the
 * application, which creates the chart's row templates for the session.
 */
public abstract class AbstractReportBasedChart implements ProjectileTemplateFactory {

	protected Application application;

	protected Projectile projectile;

	private String name;

	public AbstractReportBasedChart() {
	}

	public AbstractReportBasedChart( Application application, String name ) {
		this.application = application;
		this.name = name;
		// The Projectile component is looked up once per chart instance.
		projectile = (Projectile) application.getComponentOfType( Projectile.class );
	}

	/**
	 * The chart's name, the caption key of its title.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Registers the chart class in the chart registry under its group and name.
	 */
	public abstract void registerChart();

	/**
	 * The templates of the row documents, offered as samples when a report is designed.
	 */
	public abstract DocumentTemplate[] createReportSamples();

	/**
	 * True if a user may design the chart's report.
	 */
	public abstract boolean isDesigneableReport();

	/**
	 * The report design for the rows of the document type: one column per field of the type's
	 * template.
	 */
	public ReportDefinition getReportDefinition( String documentType, Document parameters ) {
		// parameters are not used; the design follows the template of documentType alone.
		return new StandardReport( application, documentType, application.getTemplate( documentType ) );
	}

	/**
	 * A template for the chart's rows with the fields, kinds and properties of the document (a
	 * template description or a row).
	 */
	public DocumentTemplate createChartTemplate( Document document ) {
		// The template is built from the document passed in, so a description or a row document
		// can serve.
		return new DocumentTemplate( document, "Default" );
	}
}
