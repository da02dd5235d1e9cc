/*
 * Configuration of the planning columns (BeanShell).
 *
 * PlanningColumnsImpl.reload() runs this script. It adds to the PlanningColumns component of the
 * current application: each call of column(...) adds a plan view column over one field of the Job
 * template, shown on job lines. A field the template does not have is left out.
 */

import com.infodesire.v20.application.Application;
import com.infodesire.v20.locale.LocalizedString;

import de.norvovex.pmkernel.EntityType;
import de.norvovex.projectPlanning.column.PlanningColumnImpl;
import de.norvovex.projectPlanning.column.PlanningColumns;

/**
 * Read by column through the script's global scope. A missing Job template turns every column call
 * into a no-op.
 */
application = Application.getCurrent();
columns = (PlanningColumns) application.getComponentOfType( PlanningColumns.class );
template = application.getTemplate( "Job" );

/**
 * Counts added columns only, so the first added column gets 1 and a skipped field takes no number.
 */
index = 0;

void column( String field ) {

    if ( template == null || !template.hasValue( field ) ) {
        return;
    }

    entityTypes = new HashSet();
    entityTypes.add( EntityType.JOB );

    // Raised before the add. If JobLocation is missing, Occupation gets 1 and OnCallDuty gets 2.
    index++;
    columns.add( field, new PlanningColumnImpl( template, field, index, field,
            new LocalizedString( "Document", field, new Object[ 0 ] ), entityTypes ) );
}

/**
 * The order of these calls decides the column numbers.
 */
column( "Occupation" );
column( "JobLocation" );
column( "OnCallDuty" );
column( "External" );
column( "LimitCommissionedEffort" );
