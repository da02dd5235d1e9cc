/*
 * Builds a named server collection that is filled once in the constructor with five working-time
 * type names. The collection is registered through the given ServerCollectionManager under NAME.
 */
package de.norvovex.project;

import com.infodesire.v20.application.ServerCollectionManager;
import com.infodesire.v20.application.components.ServerComponent;
import com.infodesire.v20.application.components.SimpleServerCollection;
import com.infodesire.v20.document.Value;

import de.norvovex.pmkernel.WorkingTimeType;

/**
 * Server collection of the absence types additionally considered for capacity.
 */
public class AdditionalAbsencesForCapacity extends SimpleServerCollection implements ServerComponent {
    
    public static final String NAME = "AdditionalAbsencesForCapacity";


    public AdditionalAbsencesForCapacity( ServerCollectionManager serverCollectionManager  ) {
        super(
                serverCollectionManager,
                NAME );
        // Entries are the toString forms of the WorkingTimeType constants, so the stored values
        // follow whatever those constants print.
        add( Value.create( WorkingTimeType.SCHEDULED_VACATION.toString() ) );
        add( Value.create( WorkingTimeType.HALF_SCHEDULED_VACATION.toString() ) );
        add( Value.create( WorkingTimeType.APPLIED_FOR_HOLIDAY.toString() ) );
        add( Value.create( WorkingTimeType.APPLIED_FOR_SPARE_TIME_COMPENSATION.toString() ) );
        add( Value.create( WorkingTimeType.APPLIED_FOR_SPECIAL_VACATION.toString() ) );
    }
    
    
    
}
