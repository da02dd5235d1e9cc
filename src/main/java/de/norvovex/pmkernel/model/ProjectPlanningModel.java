/*
 * Splits another planning's period around this planning's period and shares the other planning's
 * time among the leftover pieces in proportion to the employee's planned working time; it also
 * tests two plannings for overlap. pasteOver cuts this inclusive range out of the other's range.
 * It loads working times once, then builds one new planning per leftover piece through the
 * subclass factory createProjectPlanning. createRange puts start and end in order, so a planning
 * stored with reversed bounds still gives a usable range for overlaps.
 */
package de.norvovex.pmkernel.model;

import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.util.CollectionUtils;
import com.infodesire.v20.util.DateList;
import com.infodesire.v20.util.range.Range;
import com.infodesire.v20.util.range.Ranges;
import com.infodesire.v20.util.range.SimpleRange;
import com.infodesire.v20.util.time.PersonDayTime;

import de.norvovex.pmkernel.Employee;
import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.EntityList;
import de.norvovex.pmkernel.ProjectPlanning;
import de.norvovex.pmkernel.cache.ComputationCache;
import de.norvovex.pmkernel.data.ProjectPlanningData;
import de.norvovex.projectPlanning.util.ProjectPlanningUtils;
import de.norvovex.projectile.Projectile;

public abstract class ProjectPlanningModel extends ProjectPlanningData implements Container {


    @Override
    public void notifyAdd(EntityList list, int index, Entity entity) {

    }


    @Override
    public void notifyRemove(EntityList list, int index, Entity entity) {

    }


    @Override
    public DocumentValidity checkValid() {
        return null;
    }


    @Override
    public ProjectPlanning[] pasteOver(Projectile projectile, ProjectPlanning other, ComputationCache computationCache,
                                       boolean considerAbsences) {

        Range<PersonDayTime> thisPeriod = new SimpleRange( getStart(), true, getEnd(), true );
        Range<PersonDayTime> otherPeriod = new SimpleRange( other.getStart(), true, other.getEnd(), true );
        // Each range left after the cut becomes one result entry; when none remain, the array is
        // empty and working times are never looked up.
        Ranges<PersonDayTime> periods = otherPeriod.cutOut( thisPeriod );
        
        ProjectPlanning[] result = new ProjectPlanning[periods.size()];
        DateList<Double> plannedWorkingTimes = null;
        double totalTime = 0;
        for ( int i = 0; i < (periods.size()); ++i ) {
            Range<PersonDayTime> period = periods.get( i );

            // Working times are fetched only on the first pass and reused for every piece,
            // covering the other planning's whole normalized days.
            if ( plannedWorkingTimes == null ) {
                PersonDayTime start = new PersonDayTime( other.getStart() );
                start = start.normalize();
                PersonDayTime end = new PersonDayTime( other.getEnd() );
                end = end.normalize();
                plannedWorkingTimes = getJob().getEmployee().findPlannedWorkingTimes( 
                        projectile, start.getDay(), end.getDay(), computationCache, true, considerAbsences,
                        Employee.FindContract.ONLY_SUITABLE );
                // The total uses the exact start and end of the other planning, so each piece's
                // share is measured against the same span the pieces came from.
                totalTime = CollectionUtils.sumAll( plannedWorkingTimes, other.getStart(), other.getEnd() );
            }

            result[i] = createProjectPlanning();
            result[i].setJob( getJob() );
            result[i].setStart( ProjectPlanningUtils.normalizeStart( period.getLowValue() ) );
            result[i].setEnd( ProjectPlanningUtils.normalizeEnd( period.getHighValue() ) );

            DateList<Double> cutOutWorkingTimes =
                    CollectionUtils.getAll( plannedWorkingTimes, period.getLowValue(), period.getHighValue() );
            double cutOutTime = CollectionUtils.sumDouble( cutOutWorkingTimes.values() );
            // Example: total 40 h, this piece has 16 h, share 0.4; with other.getTime() of 10 the
            // piece gets 4. A zero total gives share 0 instead of dividing by zero.
            double cutOutShare = ( totalTime == 0 ) ? 0 : ( cutOutTime / totalTime );
            result[i].setTime( cutOutShare * other.getTime() );
        }
        
        return result;
    }
    
    
    protected abstract ProjectPlanning createProjectPlanning();
    
    
    @Override
    public boolean overlaps( ProjectPlanning other ) {
        return createRange( this ).trueOverlap( createRange( other ) );
    }
    
    
    /**
     * Bounds are swapped when start is after end, so the range is always built low to high with
     * both ends inclusive.
     */
    protected static Range<PersonDayTime> createRange( ProjectPlanning pp ) {
        PersonDayTime start = pp.getStart();
        PersonDayTime end = pp.getEnd();
        if ( start.compareTo( end ) > 0 ) {
            return new SimpleRange( end, true, start, true );
        }
        else {
            return new SimpleRange( start, true, end, true );
        }
    }

}
