// Stand-in for the host framework (com.infodesire.v20): a sample value of a member of the web API, shown in its description.
package com.infodesire.bsm.api.rest.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention( RetentionPolicy.RUNTIME )
@Target( { ElementType.METHOD, ElementType.FIELD, ElementType.TYPE } )
public @interface ApiSample {

    String value();

}
