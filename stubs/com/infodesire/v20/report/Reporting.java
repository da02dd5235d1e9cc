// Stand-in for the host framework (com.infodesire.v20): marks a view listener that offers reports; the code only names it.
package com.infodesire.v20.report;

public interface Reporting {
}
