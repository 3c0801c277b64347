// Stand-in for AChartEngine's org.achartengine.renderer.XYMultipleSeriesRenderer: the chart's settings.
// GraphicalView draws with the ones that have getters; the others are kept only.
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class XYMultipleSeriesRenderer {
	private final List<XYSeriesRenderer> seriesRenderers = new ArrayList<XYSeriesRenderer>();
	private final Map<Double, String> xTextLabels = new TreeMap<Double, String>();
	private String chartTitle;
	private float chartTitleTextSize;
	private float axisTitleTextSize;
	private int xLabels;
	private int yLabels = 5;
	private Typeface textTypeface;
	private boolean antialiasing = true;
	private boolean xPanEnabled, yPanEnabled, xZoomEnabled, yZoomEnabled;
	private float pointSize;
	private double barSpacing;
	private int backgroundColor = Color.BLACK;
	private int marginsColor = Color.BLACK;
	private double xAxisMin, xAxisMax, yAxisMin;
	private float labelsTextSize = 10;
	private float legendTextSize = 12;
	private int legendHeight;
	private float xLabelsPadding, yLabelsPadding;
	private int[] margins = new int[] { 20, 30, 10, 20 };
	private boolean clickEnabled;
	private int selectableBuffer;
	private int xLabelsColor = Color.LTGRAY;
	private int yLabelsColor = Color.LTGRAY;
	private Paint.Align yLabelsAlign = Paint.Align.RIGHT;
	private int axesColor = Color.LTGRAY;
	private boolean fitLegend;

	public void addSeriesRenderer(XYSeriesRenderer r) {
		seriesRenderers.add(r);
	}

	public XYSeriesRenderer getSeriesRendererAt(int index) {
		return seriesRenderers.get(index);
	}

	public void addXTextLabel(double x, String text) {
		xTextLabels.put(x, text);
	}

	public Map<Double, String> getXTextLabels() {
		return xTextLabels;
	}

	public void setChartTitle(String title) {
		chartTitle = title;
	}

	public void setChartTitleTextSize(float size) {
		chartTitleTextSize = size;
	}

	public void setAxisTitleTextSize(float size) {
		axisTitleTextSize = size;
	}

	public void setXLabels(int count) {
		xLabels = count;
	}

	public void setYLabels(int count) {
		yLabels = count;
	}

	public int getYLabels() {
		return yLabels;
	}

	public void setTextTypeface(Typeface typeface) {
		textTypeface = typeface;
	}

	public Typeface getTextTypeface() {
		return textTypeface;
	}

	public void setAntialiasing(boolean on) {
		antialiasing = on;
	}

	public boolean isAntialiasing() {
		return antialiasing;
	}

	public void setPanEnabled(boolean x, boolean y) {
		xPanEnabled = x;
		yPanEnabled = y;
	}

	public void setZoomEnabled(boolean on) {
		setZoomEnabled(on, on);
	}

	public void setZoomEnabled(boolean x, boolean y) {
		xZoomEnabled = x;
		yZoomEnabled = y;
	}

	public void setPointSize(float size) {
		pointSize = size;
	}

	/** Gap between groups of bars, as a share of a group's width. */
	public void setBarSpacing(double spacing) {
		barSpacing = spacing;
	}

	public double getBarSpacing() {
		return barSpacing;
	}

	public void setBackgroundColor(int color) {
		backgroundColor = color;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public void setMarginsColor(int color) {
		marginsColor = color;
	}

	public int getMarginsColor() {
		return marginsColor;
	}

	public void setXAxisMin(double min) {
		xAxisMin = min;
	}

	public double getXAxisMin() {
		return xAxisMin;
	}

	public void setXAxisMax(double max) {
		xAxisMax = max;
	}

	public double getXAxisMax() {
		return xAxisMax;
	}

	public void setYAxisMin(double min) {
		yAxisMin = min;
	}

	public double getYAxisMin() {
		return yAxisMin;
	}

	public void setLabelsTextSize(float size) {
		labelsTextSize = size;
	}

	public float getLabelsTextSize() {
		return labelsTextSize;
	}

	public void setLegendTextSize(float size) {
		legendTextSize = size;
	}

	public float getLegendTextSize() {
		return legendTextSize;
	}

	public void setLegendHeight(int height) {
		legendHeight = height;
	}

	public int getLegendHeight() {
		return legendHeight;
	}

	public void setXLabelsPadding(float padding) {
		xLabelsPadding = padding;
	}

	public float getXLabelsPadding() {
		return xLabelsPadding;
	}

	public void setYLabelsPadding(float padding) {
		yLabelsPadding = padding;
	}

	public float getYLabelsPadding() {
		return yLabelsPadding;
	}

	/** Top, left, bottom, right, in pixels. */
	public void setMargins(int[] margins) {
		this.margins = margins;
	}

	public int[] getMargins() {
		return margins;
	}

	public void setClickEnabled(boolean on) {
		clickEnabled = on;
	}

	public boolean isClickEnabled() {
		return clickEnabled;
	}

	/** Extra pixels around each bar that still count as touching it. */
	public void setSelectableBuffer(int buffer) {
		selectableBuffer = buffer;
	}

	public int getSelectableBuffer() {
		return selectableBuffer;
	}

	public void setXLabelsColor(int color) {
		xLabelsColor = color;
	}

	public int getXLabelsColor() {
		return xLabelsColor;
	}

	/** The chart has one Y scale, so the scale index is not kept. */
	public void setYLabelsColor(int scale, int color) {
		yLabelsColor = color;
	}

	public int getYLabelsColor() {
		return yLabelsColor;
	}

	public void setYLabelsAlign(Paint.Align align) {
		yLabelsAlign = align;
	}

	public Paint.Align getYLabelsAlign() {
		return yLabelsAlign;
	}

	public void setAxesColor(int color) {
		axesColor = color;
	}

	public int getAxesColor() {
		return axesColor;
	}

	public void setFitLegend(boolean fit) {
		fitLegend = fit;
	}
}
