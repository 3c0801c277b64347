// Stand-in for AChartEngine's org.achartengine.renderer.XYSeriesRenderer: one series' colour.
// The chart-value settings are kept but not drawn (the app never turns chart values on).
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

public class XYSeriesRenderer {
	private int color = Color.BLUE;
	private float chartValuesSpacing;
	private float lineWidth;
	private float chartValuesTextSize;
	private Paint.Align chartValuesTextAlign;

	public void setColor(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}

	public void setChartValuesSpacing(float spacing) {
		chartValuesSpacing = spacing;
	}

	public void setLineWidth(float width) {
		lineWidth = width;
	}

	public void setChartValuesTextSize(float size) {
		chartValuesTextSize = size;
	}

	public void setChartValuesTextAlign(Paint.Align align) {
		chartValuesTextAlign = align;
	}
}
