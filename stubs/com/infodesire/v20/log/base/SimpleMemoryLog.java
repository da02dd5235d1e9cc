// Stand-in for the host framework (com.infodesire.v20): the plain memory log.
package com.infodesire.v20.log.base;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.log.MemoryLog;

public class SimpleMemoryLog extends MemoryLog {

    public SimpleMemoryLog( Application application ) {
        super( application );
    }

}
