// Stand-in for achartengine's BarChart: draws a dataset as bars.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/** One bar per point, from the value 0 (or the nearest range edge) up to the point. */
public class BarChart extends XYChart {

	public enum Type {
		DEFAULT
	}

	public BarChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, Type type) {
		super(dataset, renderer, 0);
	}

	/** Bars of several series stand side by side around each x. */
	@Override
	protected void drawSeries(Canvas canvas, Paint paint, float[] points, XYSeriesRenderer r,
			int seriesIndex, int seriesCount) {
		int n = points.length / 2;
		if (n == 0) {
			return;
		}
		float width = renderer.getBarWidth();
		if (width <= 0) {
			// Bars share the plot width with their spacing
			double spacing = Math.max(0, renderer.getBarSpacing());
			width = (float) (plot.width() / n / seriesCount / (1 + spacing) / 2);
		}
		float base = Math.max(plot.top, Math.min(plot.bottom, toY(0)));
		float shift = (seriesIndex - (seriesCount - 1) / 2f) * width;
		paint.setStyle(Paint.Style.FILL);
		for (int k = 0; k < n; k++) {
			float center = points[2 * k] + shift;
			float top = points[2 * k + 1];
			canvas.drawRect(center - width / 2, Math.min(top, base), center + width / 2, Math.max(top, base), paint);
		}
	}
}
