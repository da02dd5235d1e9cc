/*
 * Specializes the job row for processes: the same planned and tracked bars and the same state
 * rules, but every value is read from the Process entity, and the row also exposes the process's
 * breaks. getProject is overridden so the inherited state checks in JobGanttRow consult the
 * process's project.
 */
package de.norvovex.gantt.row;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.util.range.Ranges;
import com.infodesire.v20.util.time.PersonDayTime;

import de.norvovex.pmkernel.Project;

import java.util.Date;

public class ProcessGanttRow extends JobGanttRow {

	public ProcessGanttRow( Application application, de.norvovex.pmkernel.Process entity ) {
        super( application, entity );
    }


    public PersonDayTime getStart() {
        return( ( de.norvovex.pmkernel.Process )entity ).getStartTimepoint();
    }


    public PersonDayTime getEnd() {
        return( ( de.norvovex.pmkernel.Process )entity ).getEndTimepoint();
    }


    public PersonDayTime getStartSecondary() {
        Date d = ( ( de.norvovex.pmkernel.Process )entity ).findFirstTracking();
        if( d == null ) return null;
        return new PersonDayTime( d, 0.0 );
    }


    public PersonDayTime getEndSecondary() {
        Date d = ( ( de.norvovex.pmkernel.Process )entity ).findLastTracking();
        if( d == null ) return null;
        return new PersonDayTime( d, 1.0 );
    }


    /**
     * Only rows of this kind report breaks; the other rows keep the null default.
     */
    public Ranges<PersonDayTime> getBreaks() {

        return ( ( de.norvovex.pmkernel.Process )entity ).getBreaks();
    }


    protected Project getProject() {
        return( ( de.norvovex.pmkernel.Process )entity ).getProject();
    }


    /**
     * Uses the same column mapping as the job row: start and end map to the planning date fields,
     * and missing fields give null.
     */
    public String getLocalizedValue( String column ) {

        Document process = ( ( de.norvovex.pmkernel.Process )entity ).getDocument();

        if( column.equals( "start" )) column = "BeginDatePlanning";
        else if( column.equals( "end" )) column = "EndDatePlanning";

        if( process.hasValue( column )) {
            return process.getLocalizedValue( column );
        }


        return null;
    }

}
