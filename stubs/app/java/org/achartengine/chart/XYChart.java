// Stand-in for achartengine's XY charts: draws a dataset as lines (straight or smoothed).
package org.achartengine.chart;

import java.text.DecimalFormat;
import java.util.Map;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Draws the plot area with its axes, grid, labels and titles, the legend below it, and each
 * series against the renderer's axis ranges (a range the renderer leaves unset comes from the
 * data). Series i is drawn with series renderer i.
 */
public class XYChart {

	/**
	 * Every number on the axis labels and point values uses this fixed format, with at most two
	 * decimals, whereas achartengine lets the renderer supply its own label format.
	 */
	private static final DecimalFormat NUMBER = new DecimalFormat("0.##");

	protected final XYMultipleSeriesDataset dataset;
	protected final XYMultipleSeriesRenderer renderer;
	// 0 draws straight lines; above 0 the lines bend through the points
	private final float smoothness;

	// The plot area and ranges of the current draw
	protected final RectF plot = new RectF();
	private double xMin, xMax, yMin, yMax;

	public XYChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, float smoothness) {
		this.dataset = dataset;
		this.renderer = renderer;
		this.smoothness = Math.max(0, Math.min(0.5f, smoothness));
	}

	protected float toX(double x) {
		return (float) (plot.left + (x - xMin) / (xMax - xMin) * plot.width());
	}

	protected float toY(double y) {
		return (float) (plot.bottom - (y - yMin) / (yMax - yMin) * plot.height());
	}

	/** Draws the whole chart into a width x height area. */
	public void draw(Canvas canvas, int width, int height) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		XYMultipleSeriesRenderer r = renderer;
		computeRanges();

		// Numeric labels; the text labels come on top of them
		double[] yValues = labelValues(yMin, yMax, r.getYLabels());
		double[] xValues = labelValues(xMin, xMax, r.getXLabels());

		// Space around the plot area
		int[] margins = r.getMargins();
		float titleHeight = empty(r.getChartTitle()) ? 0 : r.getChartTitleTextSize() * 1.5f;
		float xTitleHeight = empty(r.getXTitle()) ? 0 : r.getAxisTitleTextSize() * 1.5f;
		float yTitleWidth = empty(r.getYTitle()) ? 0 : r.getAxisTitleTextSize() * 1.5f;
		boolean hasXLabels = xValues.length > 0 || !r.getXTextLabels().isEmpty();
		float xLabelsHeight = hasXLabels ? r.getLabelsTextSize() * 1.5f : 0;
		float legendHeight = 0;
		if (r.isShowLegend()) {
			legendHeight = r.getLegendHeight() > 0 ? r.getLegendHeight() : r.getLegendTextSize() * 2;
		}
		paint.setTextSize(r.getLabelsTextSize());
		float yLabelsWidth = 0;
		for (double y : yValues) {
			yLabelsWidth = Math.max(yLabelsWidth, paint.measureText(NUMBER.format(y)));
		}
		for (Map.Entry<Double, String> label : r.getYTextLabels().entrySet()) {
			yLabelsWidth = Math.max(yLabelsWidth, paint.measureText(label.getValue()));
		}
		yLabelsWidth += r.getYLabelsPadding() + 4;
		float labelsLeft = margins[1] + yTitleWidth;
		plot.set(labelsLeft + yLabelsWidth, margins[0] + titleHeight, width - margins[3],
				height - margins[2] - xLabelsHeight - xTitleHeight - legendHeight);

		// Backgrounds
		if (Color.alpha(r.getMarginsColor()) != 0) {
			canvas.drawColor(r.getMarginsColor());
		}
		if (r.isApplyBackgroundColor()) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(r.getBackgroundColor());
			canvas.drawRect(plot, paint);
		}
		drawTitles(canvas, paint, width, height, margins, legendHeight);
		if (plot.width() <= 0 || plot.height() <= 0) {
			return;
		}

		// Y labels and horizontal grid lines
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(r.getLabelsTextSize());
		paint.setTextAlign(r.getYLabelsAlign());
		float yLabelX;
		if (r.getYLabelsAlign() == Paint.Align.LEFT) {
			yLabelX = labelsLeft;
		} else if (r.getYLabelsAlign() == Paint.Align.CENTER) {
			yLabelX = labelsLeft + yLabelsWidth / 2;
		} else {
			yLabelX = plot.left - r.getYLabelsPadding() - 2;
		}
		for (double y : yValues) {
			drawYLabel(canvas, paint, yLabelX, y, NUMBER.format(y));
		}
		for (Map.Entry<Double, String> label : r.getYTextLabels().entrySet()) {
			drawYLabel(canvas, paint, yLabelX, label.getKey(), label.getValue());
		}

		// X labels and vertical grid lines
		paint.setTextAlign(r.getXLabelsAlign());
		float xLabelY = plot.bottom + r.getLabelsTextSize() * 1.2f;
		for (double x : xValues) {
			drawXLabel(canvas, paint, xLabelY, x, NUMBER.format(x));
		}
		for (Map.Entry<Double, String> label : r.getXTextLabels().entrySet()) {
			drawXLabel(canvas, paint, xLabelY, label.getKey(), label.getValue());
		}

		// Axes
		paint.setColor(r.getAxesColor());
		paint.setStrokeWidth(1);
		canvas.drawLine(plot.left, plot.top, plot.left, plot.bottom, paint);
		canvas.drawLine(plot.left, plot.bottom, plot.right, plot.bottom, paint);

		// Series, kept inside the plot area (points on its edges still show)
		canvas.save();
		float edge = r.getPointSize() + 1;
		canvas.clipRect(plot.left - edge, plot.top - edge, plot.right + edge, plot.bottom + edge);
		int count = dataset.getSeriesCount();
		for (int i = 0; i < count; i++) {
			XYSeries series = dataset.getSeriesAt(i);
			// A series without its own series renderer is drawn with a default one here, whereas
			// achartengine's ChartFactory rejects a dataset and renderer whose series counts
			// differ.
			XYSeriesRenderer seriesRenderer = i < r.getSeriesRendererCount() ? r.getSeriesRendererAt(i)
					: new XYSeriesRenderer();
			float[] points = new float[series.getItemCount() * 2];
			for (int k = 0; k < series.getItemCount(); k++) {
				points[2 * k] = toX(series.getX(k));
				points[2 * k + 1] = toY(series.getY(k));
			}
			paint.setColor(seriesRenderer.getColor());
			drawSeries(canvas, paint, points, seriesRenderer, i, count);
			drawValues(canvas, paint, series, points, seriesRenderer);
		}
		canvas.restore();

		if (r.isShowLegend()) {
			drawLegend(canvas, paint, height - margins[2] - legendHeight, legendHeight);
		}
	}

	/** Draws one series from its points (x0, y0, x1, y1, ... in pixels): lines, then points. */
	protected void drawSeries(Canvas canvas, Paint paint, float[] points, XYSeriesRenderer r,
			int seriesIndex, int seriesCount) {
		int n = points.length / 2;
		if (n >= 2) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(r.getLineWidth());
			Path path = new Path();
			path.moveTo(points[0], points[1]);
			for (int k = 0; k < n - 1; k++) {
				if (smoothness > 0) {
					// Control points follow the neighbours' direction, scaled by the smoothness
					int prev = Math.max(k - 1, 0);
					int next = Math.min(k + 2, n - 1);
					float c1x = points[2 * k] + (points[2 * k + 2] - points[2 * prev]) * smoothness;
					float c1y = points[2 * k + 1] + (points[2 * k + 3] - points[2 * prev + 1]) * smoothness;
					float c2x = points[2 * k + 2] - (points[2 * next] - points[2 * k]) * smoothness;
					float c2y = points[2 * k + 3] - (points[2 * next + 1] - points[2 * k + 1]) * smoothness;
					path.cubicTo(c1x, c1y, c2x, c2y, points[2 * k + 2], points[2 * k + 3]);
				} else {
					path.lineTo(points[2 * k + 2], points[2 * k + 3]);
				}
			}
			canvas.drawPath(path, paint);
		}
		float size = renderer.getPointSize();
		for (int k = 0; k < n; k++) {
			if (r.getPointStyle() == PointStyle.CIRCLE) {
				paint.setStyle(r.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
				paint.setStrokeWidth(r.getPointStrokeWidth());
				canvas.drawCircle(points[2 * k], points[2 * k + 1], size, paint);
			} else {
				paint.setStyle(Paint.Style.FILL);
				paint.setStrokeWidth(Math.max(r.getLineWidth(), 1));
				canvas.drawPoint(points[2 * k], points[2 * k + 1], paint);
			}
		}
	}

	private void drawValues(Canvas canvas, Paint paint, XYSeries series, float[] points, XYSeriesRenderer r) {
		if (!r.isDisplayChartValues()) {
			return;
		}
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(r.getChartValuesTextSize());
		paint.setTextAlign(r.getChartValuesTextAlign());
		float lift = renderer.getPointSize() + 4;
		for (int k = 0; k < series.getItemCount(); k++) {
			canvas.drawText(NUMBER.format(series.getY(k)), points[2 * k], points[2 * k + 1] - lift, paint);
		}
	}

	private void drawYLabel(Canvas canvas, Paint paint, float x, double y, String text) {
		if (y < yMin || y > yMax) {
			return;
		}
		float py = toY(y);
		if (renderer.isShowGrid()) {
			paint.setColor(gridColor());
			canvas.drawLine(plot.left, py, plot.right, py, paint);
		}
		paint.setColor(renderer.getYLabelsColor());
		canvas.drawText(text, x, py + paint.getTextSize() / 3, paint);
	}

	private void drawXLabel(Canvas canvas, Paint paint, float y, double x, String text) {
		if (x < xMin || x > xMax) {
			return;
		}
		float px = toX(x);
		if (renderer.isShowGrid()) {
			paint.setColor(gridColor());
			canvas.drawLine(px, plot.top, px, plot.bottom, paint);
		}
		paint.setColor(renderer.getXLabelsColor());
		canvas.drawText(text, px, y, paint);
	}

	/** The grid is a faint shade of the axes colour. */
	private int gridColor() {
		// Grid lines use the axes colour at about a quarter opacity (alpha 0x40), whereas
		// achartengine's renderer has a separate grid colour setting.
		return (renderer.getAxesColor() & 0x00FFFFFF) | 0x40000000;
	}

	private void drawTitles(Canvas canvas, Paint paint, int width, int height, int[] margins, float legendHeight) {
		XYMultipleSeriesRenderer r = renderer;
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(r.getLabelsColor());
		paint.setTextAlign(Paint.Align.CENTER);
		if (!empty(r.getChartTitle())) {
			paint.setTextSize(r.getChartTitleTextSize());
			canvas.drawText(r.getChartTitle(), width / 2f, margins[0] + r.getChartTitleTextSize(), paint);
		}
		paint.setTextSize(r.getAxisTitleTextSize());
		if (!empty(r.getXTitle())) {
			float y = height - margins[2] - legendHeight - r.getAxisTitleTextSize() * 0.4f;
			canvas.drawText(r.getXTitle(), plot.centerX(), y, paint);
		}
		if (!empty(r.getYTitle())) {
			float x = margins[1] + r.getAxisTitleTextSize();
			canvas.save();
			canvas.rotate(-90, x, plot.centerY());
			canvas.drawText(r.getYTitle(), x, plot.centerY(), paint);
			canvas.restore();
		}
	}

	private void drawLegend(Canvas canvas, Paint paint, float top, float legendHeight) {
		float textSize = renderer.getLegendTextSize();
		float y = top + legendHeight / 2;
		float x = plot.left;
		paint.setTextSize(textSize);
		paint.setTextAlign(Paint.Align.LEFT);
		for (int i = 0; i < dataset.getSeriesCount(); i++) {
			String title = dataset.getSeriesAt(i).getTitle();
			if (empty(title)) {
				continue;
			}
			int color = i < renderer.getSeriesRendererCount() ? renderer.getSeriesRendererAt(i).getColor()
					: new XYSeriesRenderer().getColor();
			paint.setColor(color);
			paint.setStrokeWidth(3);
			canvas.drawLine(x, y, x + textSize, y, paint);
			x += textSize * 1.5f;
			canvas.drawText(title, x, y + textSize / 3, paint);
			x += paint.measureText(title) + textSize;
		}
	}

	/** Takes the renderer's ranges; a range left unset comes from the data. */
	private void computeRanges() {
		double dataXMin = Double.NaN, dataXMax = Double.NaN, dataYMin = Double.NaN, dataYMax = Double.NaN;
		for (int i = 0; i < dataset.getSeriesCount(); i++) {
			XYSeries series = dataset.getSeriesAt(i);
			for (int k = 0; k < series.getItemCount(); k++) {
				double x = series.getX(k);
				double y = series.getY(k);
				dataXMin = Double.isNaN(dataXMin) ? x : Math.min(dataXMin, x);
				dataXMax = Double.isNaN(dataXMax) ? x : Math.max(dataXMax, x);
				dataYMin = Double.isNaN(dataYMin) ? y : Math.min(dataYMin, y);
				dataYMax = Double.isNaN(dataYMax) ? y : Math.max(dataYMax, y);
			}
		}
		xMin = pick(renderer.getXAxisMin(), dataXMin, 0);
		xMax = pick(renderer.getXAxisMax(), dataXMax, xMin + 1);
		yMin = pick(renderer.getYAxisMin(), dataYMin, 0);
		yMax = pick(renderer.getYAxisMax(), dataYMax, yMin + 1);
		if (xMax <= xMin) {
			xMax = xMin + 1;
		}
		if (yMax <= yMin) {
			yMax = yMin + 1;
		}
	}

	private static double pick(double set, double data, double fallback) {
		if (!Double.isNaN(set)) {
			return set;
		}
		return Double.isNaN(data) ? fallback : data;
	}

	/**
	 * About count round values from min to max: the step is the smallest 1, 2 or 5 times a power
	 * of ten that is at least (max - min) / count. For example 0-24 with 12 gives 0, 2, ..., 24.
	 */
	private static double[] labelValues(double min, double max, int count) {
		if (count <= 0) {
			return new double[0];
		}
		double rough = (max - min) / count;
		double power = Math.pow(10, Math.floor(Math.log10(rough)));
		double step = 10 * power;
		for (double factor : new double[] { 1, 2, 5 }) {
			if (factor * power >= rough * 0.999) {
				step = factor * power;
				break;
			}
		}
		double first = Math.ceil(min / step - 1e-9) * step;
		int n = (int) Math.floor((max - first) / step + 1e-9) + 1;
		double[] values = new double[Math.max(n, 0)];
		for (int i = 0; i < values.length; i++) {
			values[i] = first + i * step;
		}
		return values;
	}

	private static boolean empty(String text) {
		return text == null || text.length() == 0;
	}
}
