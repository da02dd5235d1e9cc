// Stand-in for the host framework (com.infodesire.v20): the sort order of a list column.
package com.infodesire.v20.util;

public enum SortOrder {
    UNSORTED, ASCENDING, DESCENDING
}
