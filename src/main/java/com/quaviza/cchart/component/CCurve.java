/*
 * Turns one data series, given as string values keyed by integer index, into plot coordinates. It
 * draws the series as points, straight segments or a spline, adding markers, trendline overlays
 * and text labels. plotBounds and the data provider must be set before prepare() runs. prepare()
 * reads the fill, line style, curve mode and both value maps from the ChartData, groups the sorted
 * y keys through SplineSegment.groupKeys and appends one CScatterPoint array per group to series.
 * draw3() and drawLabels() then read series on a canvas moved to the plot origin and flipped
 * vertically, so larger values sit higher.
 */
package com.quaviza.cchart.component;

import app.office.chart.model.AxisScale;
import app.drawing.chart.model.BubbleShape;
import app.drawing.chart.model.ChartData;
import app.drawing.chart.model.ChartModel;
import app.drawing.chart.model.ChartOverlay;
import app.drawing.chart.model.LabelPosition;
import app.drawing.chart.model.MarkerStyle;
import app.drawing.color.ColorPalette;
import app.graphics.PageCanvas;
import app.drawing.shape.BlipFill;
import app.drawing.shape.ColorFill;
import app.drawing.shape.Fill;
import app.drawing.shape.LineStyle;
import app.drawing.util.SplineSegment;
import app.office.format.ValueFormatter;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CCurve implements ChartComponent {

	/**
	 * Size of the plot area; only its width and height are read, to derive xScale and yScale.
	 */
	public RectF plotBounds = new RectF();
	private AxisScale yAxis;
	private AxisScale xAxis;
	/**
	 * Pixel distance from the top of the plot down to value 0, which is yScale times the y-axis
	 * maximum; both drawing methods translate by it before flipping.
	 */
	private float originY = 0;
	private float xScale;
	private float yScale;
	private int pointCount = 0;

	/**
	 * Raw value strings by point index; a point's x and y are paired by equal keys, and entries
	 * stay across repeated set calls.
	 */
	private HashMap<Integer, String> yValues = new HashMap<Integer, String>();
	private HashMap<Integer, String> xValues = new HashMap<Integer, String>();
	private ChartModel labelOptions;
	private ChartData dataProvider;

	public ArrayList<ComponentStyle> pointStyles = new ArrayList<ComponentStyle>();
	private Paint paint;
	private ArrayList<CScatterPoint[]> series = new ArrayList<CScatterPoint[]>();
	private ArrayList<ArrayList<Integer>> yKeyGroups;
	private ArrayList<ArrayList<Integer>> xKeyGroups;
	public java.util.ArrayList<ChartOverlay> drawItems = null;
	public Fill lineColor = null;
	public LineStyle lineStyle = null;
	/**
	 * -1 turns off the fallback marker in draw3; any other value, including the default -2, is
	 * passed to BubbleShape as the marker kind.
	 */
	public int markerType = -2;
	public float lineWidth = 5f;
	public float xOffset = 0;
	public float yOffset = 0;
	public String unit = null;
	/**
	 * Only the value 1 selects the spline path in draw3; prepare overwrites it from the data
	 * provider.
	 */
	public int curveMode = -1;

	public CCurve(AxisScale yAxis, AxisScale xAxis) {
		this.yAxis = yAxis;
		this.xAxis = xAxis;
	}

	public void setDataProvider(ChartData dataProvider) {
		this.dataProvider = dataProvider;
	}

	/**
	 * Keys that are not decimal integers are logged and skipped; a repeated key replaces the
	 * earlier value.
	 */
	public void setXValues(HashMap<String, String> xValues) {
		for (Map.Entry<String, String> entry : xValues.entrySet()) {
			Object key = entry.getKey();
			Object value = entry.getValue();
			try {
				final int i = Integer.parseInt(String.valueOf(key));
				this.xValues.put(i, String.valueOf(value));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * A plotted point in scaled pixels, holding its source key, the raw y string that serves as
	 * default label text, and the style whose gravity equals that key, or null.
	 */
	public class CScatterPoint extends PointF {
		public ComponentStyle style;
		public int index;
		public String label;
	}

	public void setLabelOptions(ChartModel labelOptions) {
		this.labelOptions = labelOptions;
	}

	public void setYValues(HashMap<String, String> yValues) {
		for (Map.Entry<String, String> entry : yValues.entrySet()) {
			Object key = entry.getKey();
			Object value = entry.getValue();
			try {
				this.yValues.put(Integer.parseInt(String.valueOf(key)), String.valueOf(value));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sorts each map's keys in ascending order before grouping; pointCount counts y entries only,
	 * and prepare builds points from the y groups alone, so an x entry without a matching y key is
	 * never plotted.
	 */
	private void buildKeyGroups() {
		List<Map.Entry<Integer, String>> list = new ArrayList<>(this.yValues.entrySet());
		pointCount = list.size();
		Collections.sort(list, new Comparator<Map.Entry<Integer, String>>() {
			@Override
			public int compare(Map.Entry<Integer, String> o1, Map.Entry<Integer, String> o2) {
				return o1.getKey().compareTo(o2.getKey());
			}
		});

		final ArrayList<Integer> keys = new ArrayList<Integer>();
		for (int i = 0; i < list.size(); i++) {
			try {
				keys.add(list.get(i).getKey().intValue());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		yKeyGroups = SplineSegment.groupKeys(keys);

		List<Map.Entry<Integer, String>> list2 = new ArrayList<>(this.xValues.entrySet());
		Collections.sort(list2, new Comparator<Map.Entry<Integer, String>>() {
			@Override
			public int compare(Map.Entry<Integer, String> o1, Map.Entry<Integer, String> o2) {
				return o1.getKey().compareTo(o2.getKey());
			}
		});

		final ArrayList<Integer> keys2 = new ArrayList<Integer>();
		for (int i = 0; i < list2.size(); i++) {
			try {
				keys2.add(list2.get(i).getKey().intValue());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		xKeyGroups = SplineSegment.groupKeys(keys2);
	}

	@Override
	public void prepare() {
		lineColor = this.dataProvider.getFill(0);
		lineStyle = this.dataProvider.getLineStyle(0);
		curveMode = this.dataProvider.getCurveMode();

		setYValues(this.dataProvider.getYValues());
		setXValues(this.dataProvider.getXValues());
		buildKeyGroups();

		// With no y values at all, no scale is computed and nothing is added to series.
		if (pointCount < 1) {
			return;
		}

		// Without an x axis, the y-axis range serves as the x range, and xOffset keeps its current
		// value.
		float xRange = yAxis.getMax() - yAxis.getMin();
		if (this.xAxis != null)
			xRange = xAxis.getMax() - xAxis.getMin();
		xScale = plotBounds.width() / xRange;
		// Example: y axis 0 to 100 on a plot 200 high gives yScale 2 and originY 200; a value of
		// 25 maps to 50 and, after the flip in draw3, lands 150 px from the top.
		yScale = this.plotBounds.height() / (yAxis.getMax() - yAxis.getMin());
		originY = yScale * this.yAxis.getMax();
		if(this.xAxis != null) {
			// Shifts drawing so the x-axis minimum meets the left edge: with min 10 and xScale 10,
			// xOffset is -100, so x = 10 draws at 0.
			xOffset = 0f - xScale * this.xAxis.getMin();
		}
		for (int i = 0; i < yKeyGroups.size(); i++) {
			CScatterPoint[] chartPoints = new CScatterPoint[yKeyGroups.get(i).size()];

			for (int j = 0; j < yKeyGroups.get(i).size(); j++) {
				chartPoints[j] = new CScatterPoint();
				final int key = yKeyGroups.get(i).get(j);
				String yString = this.yValues.get(key);
				String xString = this.xValues.get(key);
				float y = 0f;
				float x = 0f;
				// A missing or unparsable y leaves both coordinates at 0; if only x fails, y keeps
				// its parsed value and x stays 0.
				try {
					y = Float.valueOf(yString) * yScale;
					x = Float.valueOf(xString) * xScale;
				} catch (Exception e) {
					e.printStackTrace();
				}
				chartPoints[j].y = y;
				chartPoints[j].x = x;
				chartPoints[j].index = key;
				chartPoints[j].label = yString;
				chartPoints[j].style = this.findStyle(key);
			}
			series.add(chartPoints);
		}
	}

	/**
	 * Flattens every series into copied points sorted by x, then hands the whole array to one
	 * TrendlineDrawer per overlay; overlay types other than FIT_LINE and CURVE draw nothing.
	 */
	public void drawOverlays(Canvas canvas) {
		if (this.drawItems == null)
			return;
		ArrayList<PointF> points = new ArrayList<PointF>();
		for (PointF[] seriesPoints : series) {
			for (PointF y : seriesPoints) {
				float x = y.x;
				float yV = y.y;
				points.add(new PointF(x, yV));
			}
		}

		Collections.sort(points, new Comparator() {
			@Override
			public int compare(Object o1, Object o2) {
				PointF oo1 = (PointF) o1;
				PointF oo2 = (PointF) o2;
				// Equal x values compare as equal; the overlay drawers receive points ordered
				// by x.
				return Float.compare(oo1.x, oo2.x);
			}
		});

		PointF[] ps = points.toArray(new PointF[points.size()]);
		for (int i = 0; i < this.drawItems.size(); i++) {
			TrendlineDrawer trendlineDrawer = new TrendlineDrawer(drawItems.get(i));

			if (this.drawItems.get(i).type == ChartOverlay.FIT_LINE) {
				trendlineDrawer.drawFitLine(canvas, ps);
			}
			if (this.drawItems.get(i).type == ChartOverlay.CURVE) {
				trendlineDrawer.drawCurve(canvas, ps);
			}
		}
	}

	/**
	 * Returns the first style whose gravity equals the point key, or null when none matches.
	 */
	public ComponentStyle findStyle(int key) {
		for (ComponentStyle style : pointStyles) {
			if (key == style.gravity) {
				return style;
			}
		}
		return null;
	}

	/**
	 * Draws lines, markers and overlays in flipped plot space; the flip means point y grows upward
	 * on screen.
	 */
	public void draw3(Canvas canvas) {
		canvas.save();
		canvas.translate(xOffset, originY + yOffset);
		canvas.scale(1f, -1f);

		// A paint supplied by the line style wins; otherwise a round-capped stroke is built from a
		// solid line colour, or from a fixed fallback colour for any other fill.
		if (lineStyle != null && lineStyle.getPaint() != null) {
			paint = lineStyle.getPaint();
		} else {
			paint = new Paint();
			if (this.lineColor instanceof ColorFill) {
				paint.setColor(((ColorFill) this.lineColor).getColor());
			} else {
				paint.setColor(0xFFFF00FF);
			}
			paint.setStrokeWidth(lineWidth);
			paint.setAntiAlias(true);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setStyle(Paint.Style.STROKE);
		}

		for (final PointF[] seriesPoints : series) {
			// A no-fill line style, or a series of a single point, is drawn as bare points with no
			// connecting line.
			if ((lineStyle != null && lineStyle.fill != null && lineStyle.fill.noFill) || (seriesPoints.length == 1)) {
				for (int i = 0; i < seriesPoints.length; i++) {
					canvas.drawPoint(seriesPoints[i].x, seriesPoints[i].y, paint);
				}
			} else {
				// Straight segments are used unless curveMode is 1; a two-point series always gets
				// a straight segment.
				if (curveMode != 1 || seriesPoints.length == 2) {
					for (int i = 1; i < seriesPoints.length; i++) {

						PointF curP = seriesPoints[i];
						PointF preP = seriesPoints[i - 1];

						// A segment touching a NaN coordinate is skipped, so a NaN point breaks
						// the line into separate pieces.
						if (!Float.isNaN(preP.x) && !Float.isNaN(preP.y) && !Float.isNaN(curP.x) && !Float.isNaN(curP.y)) {
							canvas.drawLine(preP.x, preP.y, curP.x, curP.y, paint);
						}
					}
				} else {
					List<Float> xCoordinates = new LinkedList<Float>();
					List<Float> yCoordinates = new LinkedList<Float>();

					for (int i = 0; i < seriesPoints.length; i++) {
						xCoordinates.add(seriesPoints[i].x);
						yCoordinates.add(seriesPoints[i].y);
					}

					// x and y are splined separately against the point index, so the curve may
					// bend back in x when points are not ordered by x.
					List<SplineSegment> xSplines = computeSpline(xCoordinates);
					List<SplineSegment> ySplines = computeSpline(yCoordinates);

					// Each segment is approximated by 20 short lines at t = 0.05, 0.10 … 1.0; with
					// 3 points that is 40 lineTo calls after the moveTo.
					int switchToCurve = 20;
					Path path = new Path();
					path.moveTo(xSplines.get(0).evaluate(0f), ySplines.get(0).evaluate(0f));

					for (int i = 0; i < xSplines.size(); i++) {
						for (int dt = 1; dt <= switchToCurve; dt++) {
							float t = dt / (float) switchToCurve;
							float x3 = xSplines.get(i).evaluate(t);
							float y3 = ySplines.get(i).evaluate(t);
							path.lineTo(x3, y3);
						}
					}
					canvas.drawPath(path, paint);
				}
			}
			for (int i = 0; i < seriesPoints.length; i++) {
				if (Float.isNaN(seriesPoints[i].x) || Float.isNaN(seriesPoints[i].y))
					continue;

				// A marker style with both fill and line set takes precedence over markerType; NaN
				// points get no marker.
				MarkerStyle markerStyle = this.dataProvider.getMarkerStyle();
				if (markerStyle != null && markerStyle.fill != null && markerStyle.line != null) {
					if (markerStyle.fill instanceof ColorFill) {
						BubbleShape customDrawing = new BubbleShape(
								seriesPoints[i].x,
								seriesPoints[i].y,
								ColorPalette.resolve(markerStyle.colorIndex), markerStyle.fill, markerStyle.line, 12f);
						customDrawing.draw(canvas);
					} else if (markerStyle.fill instanceof BlipFill) {
						// Image markers fill a 20×20 box centred on the point; this branch needs
						// the canvas to be a PageCanvas, or the cast throws.
						RectF rect = new RectF(
								(int) (seriesPoints[i].x - 10),
								(int) (seriesPoints[i].y - 10),
								(int) (seriesPoints[i].x + 10),
								(int) (seriesPoints[i].y + 10));
						((BlipFill) markerStyle.fill).draw((PageCanvas) canvas, rect);
					}
				} else if (this.markerType != -1) {
					BubbleShape customDrawing = new BubbleShape(
							seriesPoints[i].x,
							seriesPoints[i].y,
							this.markerType, this.lineColor, lineStyle, 12f);
					customDrawing.draw(canvas);
				}
			}
		}
		// Overlays are drawn before restore so their points share the same translated, flipped
		// space as the series.
		this.drawOverlays(canvas);

		canvas.restore();
	}

	/**
	 * The labelOptions argument takes precedence over the stored options; each label is laid out
	 * as one line wide enough for its measured text.
	 */
	public void drawLabels(Canvas canvas, ChartModel labelOptions) {
		canvas.save();
		canvas.translate(xOffset, originY + yOffset);
		canvas.scale(1f, -1f);

		for (final CScatterPoint[] seriesPoints : series) {
			for (int i = 0; i < seriesPoints.length; i++) {
				if (shouldShowLabel(labelOptions != null ? labelOptions : this.labelOptions, seriesPoints[i], i)) {
					TextPaint labelPaint = new TextPaint();
					labelPaint.setAntiAlias(true);
					labelPaint.setTextSize(20);
					labelPaint.setColor(0xFF000000);
					String text = seriesPoints[i].label;
					if (seriesPoints[i].style != null) {
						// A style with empty text shows its heightRatio formatted with the unit; a
						// style with a layoutSpec also overrides colour and size.
						text = TextUtils.isEmpty(seriesPoints[i].style.text) ? ValueFormatter.format(seriesPoints[i].style.heightRatio, 1, this.unit) : seriesPoints[i].style.text;
						if (seriesPoints[i].style.layoutSpec != null) {
							labelPaint.setColor(seriesPoints[i].style.layoutSpec.color);
							labelPaint.setTextSize(seriesPoints[i].style.layoutSpec.size);
						}
					}
					// The extra pixel keeps StaticLayout from wrapping text whose measured width
					// is fractional.
					float maxWidth = labelPaint.measureText(text);
					StaticLayout layout = new StaticLayout(text, labelPaint,
							(int) maxWidth + 1, Layout.Alignment.ALIGN_CENTER, 1, 0, false);

					int lw = layout.getWidth();
					int lh = layout.getHeight();

					canvas.save();

					float dx = 0f;
					float dy = 0f;
					if (seriesPoints[i].style != null) {
						dx = seriesPoints[i].style.yRatio * this.plotBounds.width();
						dy = seriesPoints[i].style.widthRatio * this.plotBounds.height();
					}

					// points without a style fall back to the default placement
					boolean hasStyle = seriesPoints[i].style != null;
					int align = hasStyle ? seriesPoints[i].style.alignment : 0;
					// In flipped space, CENTER starts the layout at y + lh/2 so it spans the point
					// (lh 24 gives y+12 to y-12); BOTTOM starts at y - lh/2, placing it below the
					// point; the default starts at y + lh, so the text sits just above it.
					if (hasStyle && align == LabelPosition.CENTER) {
						canvas.translate(seriesPoints[i].x - lw / 2, seriesPoints[i].y + lh / 2);
					} else if (hasStyle && align == LabelPosition.BOTTOM) {
						canvas.translate(seriesPoints[i].x - lw / 2, seriesPoints[i].y - lh / 2);
					} else {
						canvas.translate(seriesPoints[i].x - lw / 2, seriesPoints[i].y + lh);
					}
					// Flips back so the text reads upright inside the flipped plot space.
					canvas.scale(1f, -1f);
					layout.draw(canvas);
					canvas.restore();
				}
			}
		}
		canvas.restore();
	}

	/**
	 * A label is shown when any one of the chart options, the data series or the point's own style
	 * enables it.
	 */
	private boolean shouldShowLabel(ChartModel options, CScatterPoint point, int pointIndex) {
		boolean optionsShow = options.getLabelSettings() == null ? false : options.getLabelSettings().enabled;
		boolean dataShow = this.dataProvider.getLabelSettings() == null ? false : this.dataProvider.getLabelSettings().enabled;
		boolean pointShow = point.style != null ? point.style.expanded : false;
		return optionsShow || dataShow || pointShow;
	}

	/**
	 * Builds a cubic spline through the values by solving a tridiagonal system for the slope at
	 * each point, as a forward sweep then back substitution; it needs at least two values.
	 */
	private List<SplineSegment> computeSpline(List<Float> coordinates) {
		int n = coordinates.size() - 1;
		float[] a = new float[n + 1];
		float[] b = new float[n + 1];
		float[] r = new float[n + 1];

		// b holds the reciprocal pivots of the sweep; end rows use diagonal 2 and inner rows use
		// diagonal 4.
		b[0] = 0.5f;
		for (int i = 1; i < n; i++) {
			b[i] = 1f / (4f - b[i - 1]);
		}
		b[n] = 1f / (2f - b[n - 1]);

		r[0] = 3f * (coordinates.get(1) - coordinates.get(0)) * b[0];
		for (int i = 1; i < n; i++) {
			r[i] = (3f * (coordinates.get(i + 1) - coordinates.get(i - 1)) - r[i - 1]) * b[i];
		}
		r[n] = (3f * (coordinates.get(n) - coordinates.get(n - 1)) - r[n - 1]) * b[n];

		// Back substitution gives slopes a[i]; for values 0, 1, 2 the pivots 0.5, 0.286, 0.583
		// yield r = 1.5, 1.286, 1.0 and every slope equal to 1.
		a[n] = r[n];
		for (int i = n - 1; i >= 0; i--) {
			a[i] = r[i] - b[i] * a[i + 1];
		}

		List<SplineSegment> result = new LinkedList<>();
		for (int i = 0; i < n; i++) {
			float value = coordinates.get(i);
			float centerPoint = coordinates.get(i + 1);
			// Segment coefficients are start value, start slope and the quadratic and cubic terms
			// that make the curve meet the next value with the next slope; for 0, 1, 2 both higher
			// terms are 0, giving a straight line.
			result.add(new SplineSegment(
					value,
					a[i],
					3f * (centerPoint - value) - 2f * a[i] - a[i + 1],
					2f * (value - centerPoint) + a[i] + a[i + 1]));
		}
		return result;
	}

	@Override
	public void destroy() {

	}
}
