// Stand-in for the host framework (com.infodesire.v20): hands out ids unique within this run.
package com.infodesire.v20.util;

import java.util.concurrent.atomic.AtomicLong;

public class SimpleIdGenerator {

    private final AtomicLong last = new AtomicLong();

    /** The next id: the time in milliseconds, or one more than the last id when that is not later. */
    public String newId() {
        long now = System.currentTimeMillis();
        return Long.toString( last.updateAndGet( previous -> Math.max( previous + 1, now ) ) );
    }

}
