// Stand-in for AChartEngine's org.achartengine.chart.BarChart: only the bar type the app names.
package org.achartengine.chart;

public class BarChart {

	public enum Type {
		DEFAULT
	}
}
