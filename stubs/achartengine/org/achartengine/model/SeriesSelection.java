// Stand-in for AChartEngine's org.achartengine.model.SeriesSelection: which bar was touched.
package org.achartengine.model;

public class SeriesSelection {
	private final int seriesIndex;
	private final int pointIndex;

	/**
	 * Takes only the two indexes, unlike AChartEngine's SeriesSelection, which also takes and
	 * returns the point's x value and value.
	 */
	public SeriesSelection(int seriesIndex, int pointIndex) {
		this.seriesIndex = seriesIndex;
		this.pointIndex = pointIndex;
	}

	public int getSeriesIndex() {
		return seriesIndex;
	}

	public int getPointIndex() {
		return pointIndex;
	}
}
