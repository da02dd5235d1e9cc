// Stand-in for the host framework (com.infodesire.v20): a list of ranges.
package com.infodesire.v20.util.range;

import java.util.ArrayList;

public class Ranges<T> extends ArrayList<Range<T>> {

}
