// Stand-in for the host framework (com.infodesire.v20): periods named relative to a day (this month, last month ...).
package com.infodesire.v20.common.constants;

public enum NamedPeriod {
    TODAY, YESTERDAY,
    THIS_WEEK, LAST_CALENDAR_WEEK,
    THIS_MONTH, LAST_CALENDAR_MONTH,
    THIS_QUARTER, LAST_QUARTER,
    THIS_YEAR, LAST_CALENDAR_YEAR,
    UNTIL_NOW
}
