// Stand-in for AChartEngine's org.achartengine.GraphicalView: draws the dataset as side-by-side bars
// with the renderer's colours, Y labels, X text labels and legend, and reports the bar under the last touch.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import java.util.Map;

import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class GraphicalView extends View {
	private final XYMultipleSeriesDataset dataset;
	private final XYMultipleSeriesRenderer renderer;
	private final Paint paint = new Paint();
	private float touchX = Float.NaN, touchY = Float.NaN;
	// Plot area and scales, worked out from the view size before drawing or hit-testing.
	private float left, top, right, bottom, xUnit, yUnit;

	public GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		super(context);
		this.dataset = dataset;
		this.renderer = renderer;
	}

	/** Redraws after the series have changed; safe from any thread. */
	public void repaint() {
		postInvalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// This stub only records where each touch fell, for every action; AChartEngine's
		// GraphicalView hands touches to its pan and zoom handler when the renderer enables
		// either.
		touchX = event.getX();
		touchY = event.getY();
		return super.onTouchEvent(event);
	}

	/** The bar under the last touch, else the nearest one within the selectable buffer, or null. */
	public SeriesSelection getCurrentSeriesAndPoint() {
		if (!renderer.isClickEnabled() || Float.isNaN(touchX))
			return null;
		measureChart();
		SeriesSelection nearest = null;
		float best = renderer.getSelectableBuffer();
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			for (int i = 0; i < dataset.getSeriesAt(s).getItemCount(); i++) {
				RectF r = bar(s, i);
				float d = Math.max(Math.max(r.left - touchX, touchX - r.right), Math.max(r.top - touchY, touchY - r.bottom));
				if (d <= best) {
					best = Math.max(d, 0);
					nearest = new SeriesSelection(s, i);
				}
			}
		}
		return nearest;
	}

	private void measureChart() {
		int[] m = renderer.getMargins();
		left = m[1];
		top = m[0];
		right = getWidth() - m[3];
		bottom = getHeight() - m[2];
		xUnit = (float) ((right - left) / (renderer.getXAxisMax() - renderer.getXAxisMin()));
		// This stub scales Y from the renderer's minimum to the largest series value, at least
		// minimum plus 1, ignoring any Y maximum set on the renderer, which AChartEngine uses when
		// one is set.
		double yMax = renderer.getYAxisMin() + 1;
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			XYSeries series = dataset.getSeriesAt(s);
			for (int i = 0; i < series.getItemCount(); i++)
				yMax = Math.max(yMax, series.getY(i));
		}
		yUnit = (float) ((bottom - top) / (yMax - renderer.getYAxisMin()));
	}

	private float xPos(double x) {
		return left + (float) (x - renderer.getXAxisMin()) * xUnit;
	}

	private float yPos(double y) {
		return bottom - (float) (y - renderer.getYAxisMin()) * yUnit;
	}

	private RectF bar(int s, int i) {
		int n = dataset.getSeriesCount();
		float width = (float) (xUnit / (1 + renderer.getBarSpacing()) / n);
		XYSeries series = dataset.getSeriesAt(s);
		float x0 = xPos(series.getX(i)) - width * n / 2 + width * s;
		float y = yPos(series.getY(i));
		return new RectF(x0, Math.min(y, bottom), x0 + width, Math.max(y, bottom));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		measureChart();
		paint.reset();
		paint.setAntiAlias(renderer.isAntialiasing());
		paint.setTypeface(renderer.getTextTypeface());
		paint.setColor(renderer.getMarginsColor());
		canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
		paint.setColor(renderer.getBackgroundColor());
		canvas.drawRect(left, top, right, bottom, paint);

		paint.setTextSize(renderer.getLabelsTextSize());
		paint.setColor(renderer.getYLabelsColor());
		paint.setTextAlign(renderer.getYLabelsAlign());
		int yLabels = renderer.getYLabels();
		for (int k = 0; k <= yLabels; k++) {
			float y = top + (bottom - top) * (yLabels - k) / yLabels;
			double value = renderer.getYAxisMin() + (bottom - y) / yUnit;
			String text = Math.abs(value - Math.rint(value)) < 0.05 ? String.valueOf(Math.round(value)) : String.format("%.1f", value);
			canvas.drawText(text, left - renderer.getYLabelsPadding(), y, paint);
		}
		paint.setColor(renderer.getXLabelsColor());
		paint.setTextAlign(Paint.Align.CENTER);
		for (Map.Entry<Double, String> label : renderer.getXTextLabels().entrySet())
			canvas.drawText(label.getValue(), xPos(label.getKey()),
					bottom + renderer.getXLabelsPadding() + renderer.getLabelsTextSize(), paint);

		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			paint.setColor(renderer.getSeriesRendererAt(s).getColor());
			for (int i = 0; i < dataset.getSeriesAt(s).getItemCount(); i++)
				canvas.drawRect(bar(s, i), paint);
		}
		paint.setColor(renderer.getAxesColor());
		canvas.drawLine(left, bottom, right, bottom, paint);
		canvas.drawLine(left, top, left, bottom, paint);

		// Legend along the bottom edge: a colour square and the series title for each series.
		float size = renderer.getLegendTextSize();
		float x = left;
		float y = getHeight() - renderer.getLegendHeight() / 2f;
		paint.setTextSize(size);
		paint.setTextAlign(Paint.Align.LEFT);
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			String title = dataset.getSeriesAt(s).getTitle();
			paint.setColor(renderer.getSeriesRendererAt(s).getColor());
			canvas.drawRect(x, y - size / 2, x + size / 2, y, paint);
			canvas.drawText(title, x + size, y, paint);
			x += size * 2 + paint.measureText(title);
		}
	}
}
