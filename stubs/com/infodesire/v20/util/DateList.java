// Stand-in for the host framework (com.infodesire.v20): values kept by day, in the order of the days.
package com.infodesire.v20.util;

import java.util.Date;
import java.util.TreeMap;

public class DateList<T> extends TreeMap<Date, T> {

}
