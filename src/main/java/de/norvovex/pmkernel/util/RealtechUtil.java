/*
 * Checks whether the condition named "Version Spain" holds for a document, asking the condition
 * manager of that document's application.
 */
package de.norvovex.pmkernel.util;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;

public class RealtechUtil {

    public static final String SPAIN_CONDITION_NAME = "Version Spain";

    public static boolean isRealtechSpainVersion( Document document ) {
        Application application = document.getApplication();
        return application.getConditionManager()
            .isTrue( SPAIN_CONDITION_NAME, document );
    }
}
