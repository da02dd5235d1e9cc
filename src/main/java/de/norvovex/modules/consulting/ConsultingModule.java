/*
 * Hands SimpleModule the application and null as its second argument, and answers getName with
 * NAME; beyond that the class defines nothing.
 */
package de.norvovex.modules.consulting;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.components.impl.SimpleModule;

/**
 * The consulting module, registered with the application under the name "Consulting". Its
 * presence alone changes behaviour elsewhere (a receipt's cost center then comes from the
 * employee).
 */
public class ConsultingModule extends SimpleModule {

    public static final String NAME = "Consulting";

    public ConsultingModule( Application application ) {
        super( application, null );
    }

    public String getName() {
        return NAME;
    }
}
