/*
 * Adds up what a project is planned to earn. Each job's planned hours are priced through
 * ExternalJobPricing.getExternalPrice at the job's planned begin. To that it adds the value of the
 * Budget documents of the project and, when deep, of its sub projects. number supplies 0 for any
 * unset field, so missing data lowers the sum instead of failing.
 */
package de.norvovex.project.pricing;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.DateTime;

import de.norvovex.project.Project;
import de.norvovex.projectile.Projectile;

/**
 * Planned turnover of projects.
 */
public class Turnover {

    /**
     * The planned turnover of a project (with deep also of its sub projects): for every job its
     * planned hours (EstimatedTime, else TargetTime) times its external hourly price at its
     * planned begin (see ExternalJobPricing), plus the project lines, i.e. the budgets of the
     * project (Budget documents: Amount times SellingPrice).
     */
    public static double getPlannedAmountWithProjectLines( Document project, boolean deep ) {

        Application application = project.getApplication();
        // The Projectile component supplies the settings and computation cache handed to the price
        // lookup.
        Projectile projectile = (Projectile) application.getComponentOfType( Projectile.class );

        double sum = 0.0;

        CollectionDocument jobs = new Project( project ).getJobs( deep, false );
        for ( int i = 0; i < jobs.getDocumentCount(); i++ ) {
            Document job = jobs.getDocument( i );
            // An EstimatedTime of 0 counts as unset and falls back to TargetTime; a job with
            // neither is skipped without a price lookup.
            double hours = number( job, "EstimatedTime" );
            if ( hours == 0.0 ) {
                hours = number( job, "TargetTime" );
            }
            if ( hours == 0.0 ) {
                continue;
            }
            // Jobs without a planned begin are priced at the current time. Example: 10 planned
            // hours at a price of 95 add 950.
            DateTime date = job.hasValue( "BeginDatePlanning" ) && !job.getValue( "BeginDatePlanning" ).isNull()
                    ? job.dateTimeValue( "BeginDatePlanning" ) : application.now();
            sum += hours * ExternalJobPricing.getExternalPrice( job, projectile.getSettings(), date,
                    projectile.getComputationCache(), false );
        }

        // Sub projects are fetched only when deep is set; the project's own budgets are always
        // counted.
        CollectionDocument projects = deep ? new Project( project ).getSubprojects( true, false ) : null;
        sum += getBudgetAmount( application, project );
        if ( projects != null ) {
            for ( int p = 0; p < projects.getDocumentCount(); p++ ) {
                sum += getBudgetAmount( application, projects.getDocument( p ) );
            }
        }

        // Rounded once, after all jobs and budgets are added.
        return Value.round( sum, 6 );
    }


    /**
     * The planned amount of the budgets of one project.
     */
    private static double getBudgetAmount( Application application, Document project ) {

        Query query = new Query();
        query.setDocumentType( "Budget" );
        query.setAccessControl( false );
        // Budgets are queried without access control, like the price lookup.
        query.add( Query.exp( "Project", "=", new Value( project.createDocumentLink() ) ) );
        CollectionDocument budgets = application.performQuery( query );

        double sum = 0.0;
        for ( int i = 0; i < budgets.getDocumentCount(); i++ ) {
            Document budget = budgets.getDocument( i );
            // Example: Amount 3 and SellingPrice 200 add 600; a budget missing either field adds
            // 0.
            sum += number( budget, "Amount" ) * number( budget, "SellingPrice" );
        }
        return sum;
    }


    /**
     * Returns 0 for a missing or empty field, so callers cannot tell an unset value from a zero.
     */
    private static double number( Document document, String field ) {
        if ( !document.hasValue( field ) || document.getValue( field ).isNull() ) {
            return 0.0;
        }
        return document.doubleValue( field );
    }
}
