// Stand-in for the host framework (com.infodesire.v20): helpers for charts.
package com.infodesire.v20.chart;

public class ChartUtils {

	/**
	 * The parameter info of the chart's current run (see ChartRegistry.run); a chart run outside
	 * the registry lists its name only.
	 */
	public static ParameterInfo createDefaultParameterInfo( Object chart ) {
		String name = ChartRegistry.getRegisteredName( chart.getClass() );
		if ( name == null ) {
			name = chart.getClass().getSimpleName();
		}
		return new ParameterInfo( name, ChartRegistry.getParameters( chart ) );
	}
}
