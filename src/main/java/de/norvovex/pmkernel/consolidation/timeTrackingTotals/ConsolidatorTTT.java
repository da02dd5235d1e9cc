package de.norvovex.pmkernel.consolidation.timeTrackingTotals;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.consolidator.Run;
import com.infodesire.v20.consolidator.base.AbstractConsolidator;
import com.infodesire.v20.consolidator.base.AbstractResult;
import com.infodesire.v20.consolidator.base.SimpleRun;
import com.infodesire.v20.datastore.Datastore;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.base.SimpleDocumentOrder;

import de.norvovex.pmkernel.DocumentType;
import de.norvovex.projectile.Projectile;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Consolidator to summarize the time booked on a Job.
 *
 */
public class ConsolidatorTTT extends AbstractConsolidator {


    private Run run;
    private Date start;
    private Date end;
    private Application application;


    /**
     * Parameters of the run are the first and last day under consideration.
     *
     * @param datastore
     * @param start
     * @param end
     */
    public ConsolidatorTTT( Datastore datastore, Date start, Date end ) {
        this.start = start;
        this.end = end;
        application = datastore.getApplication();
        SimpleDocumentOrder dateAscending = new SimpleDocumentOrder();
        dateAscending.addField( "Date", true, false );
        run = new SimpleRun( datastore, DocumentType.TIME_BIT, dateAscending );
        // Only these fields are requested for loading.
        Set<String> fields = new HashSet();
        fields.add( "Date" );
        fields.add( "Job" );
        fields.add( "Time" );
        fields.add( "AssessableTime" );
        fields.add( "NormalizedTime" );
        run.setLoadedFields( fields );
    }


    /**
     * Returns key identifying consolidator and related data to be placed in head, identifying the intermediary result.
     *
     * @return
     */
    @Override
    public String getKey() {
        return "TimeTrackingTotals";
    }


    @Override
    public Run getRun() {
        return run;
    }


    @Override
    protected AbstractResult createResult() {
        // The Projectile customization is read each time a result is created, so a changed setting
        // applies to the next result.
        Document config = ( (Projectile) application.getComponentOfType( Projectile.class ) ).getCustomization( "Projectile" );
        // NoAssessableTimeIsZero set means a time bit without assessable time counts 0 assessable
        // time; unset means it counts its tracked time.
        boolean takeTimeAsTracked = !config.booleanValue( "NoAssessableTimeIsZero" );
        return new ResultTTT( start, end, takeTimeAsTracked );
    }


}
