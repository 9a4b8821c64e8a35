package app.drawing.chart.model;

import app.drawing.shape.Fill;
import app.drawing.shape.LineStyle;
import app.office.chart.model.AxisScale;
import app.office.chart.model.LabelStyle;
import app.ooxml.charting.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * The render data of one chart series, as SeriesReader.buildSeries reads it from the parsed
 * series: values by point index, categories, x values and bubble sizes, the look of each point,
 * marker, data labels and trendlines. The data of a whole plot area is a ChartData too: its
 * layers of chart groups by name, the category labels, the series names and the scales of its
 * value axes by axis id.
 */
public class ChartData {
	public String valueFormatCode;
	public String categoryFormatCode;
	private LabelPosition dataLabels;
	public String title;
	private HashMap<String, String> categories;
	private HashMap<String, String> xValues;
	private HashMap<String, String> values;
	private HashMap<String, String> bubbleSizes;
	private int order;
	private int smooth;
	private ArrayList<ChartOverlay> trendlines;
	private MarkerOptions marker;
	private String shape;
	private DataPoint[] points;
	private int invertIfNegative;
	private DataPoint defaultPoint;
	private int markerType;

	/** The look of one point of the series. */
	public class DataPoint {
		public Fill fill;
		public LineStyle line;
		/** How far a pie slice is pulled out, as a fraction of the radius. */
		public float explosion;
		/** The idx of the point's own c:dPt, null when it has none. */
		public String index;
		public int invertIfNegative = -1;
	}

	public void setDataLabels(LabelPosition dataLabels) {
		this.dataLabels = dataLabels;
	}

	public LabelPosition getLabelPosition() {
		return dataLabels;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setCategories(HashMap<String, String> categories) {
		this.categories = categories;
	}

	public HashMap<String, String> getCategories() {
		return categories;
	}

	public void setXValues(HashMap<String, String> xValues) {
		this.xValues = xValues;
	}

	public HashMap<String, String> getXValues() {
		return xValues;
	}

	public void setValues(HashMap<String, String> values) {
		this.values = values;
	}

	public HashMap<String, String> getValues() {
		return values;
	}

	public HashMap<String, String> getYValues() {
		return values;
	}

	public void setBubbleSizes(HashMap<String, String> bubbleSizes) {
		this.bubbleSizes = bubbleSizes;
	}

	public HashMap<String, String> getSizes() {
		return bubbleSizes;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public void setSmooth(int smooth) {
		this.smooth = smooth;
	}

	public int getCurveMode() {
		return smooth;
	}

	public void setTrendlines(ArrayList<ChartOverlay> trendlines) {
		this.trendlines = trendlines;
	}

	public ArrayList<ChartOverlay> getTrendlines() {
		return trendlines;
	}

	public void setMarker(MarkerOptions marker) {
		this.marker = marker;
	}

	public MarkerOptions getMarker() {
		return marker;
	}

	public void setShape(String shape) {
		this.shape = shape;
	}

	public void setPoints(DataPoint[] points) {
		this.points = points;
	}

	public DataPoint[] getPoints() {
		return points;
	}

	public void setInvertIfNegative(int invertIfNegative) {
		this.invertIfNegative = invertIfNegative;
	}

	public void setDefaultPoint(DataPoint defaultPoint) {
		this.defaultPoint = defaultPoint;
	}

	public void setMarkerType(int markerType) {
		this.markerType = markerType;
	}

	public int getMarkerType() {
		return markerType;
	}

	/** The look of the series' markers, null when it has no marker of its own. */
	public MarkerStyle getMarkerStyle() {
		if (marker == null) {
			return null;
		}
		MarkerStyle style = new MarkerStyle();
		style.fill = marker.fill;
		style.line = marker.line;
		style.colorIndex = order;
		return style;
	}

	public LabelPosition getLabelSettings() {
		return dataLabels;
	}

	/** The fill of point i; the series' default point gives it for a point past the last. */
	public Fill getFill(int i) {
		DataPoint point = getPoint(i);
		return point != null ? point.fill : null;
	}

	/** The outline of point i; the series' default point gives it for a point past the last. */
	public LineStyle getLineStyle(int i) {
		DataPoint point = getPoint(i);
		return point != null ? point.line : null;
	}

	/** How far slice i is pulled out of a pie, as a fraction of the radius. */
	public float getExplosion(int i) {
		DataPoint point = getPoint(i);
		return point != null ? point.explosion : 0;
	}

	private DataPoint getPoint(int i) {
		if (points != null && i >= 0 && i < points.length) {
			return points[i];
		}
		return defaultPoint;
	}

	// The data of a whole plot area.

	private final LinkedHashMap<String, SeriesGroup> groups = new LinkedHashMap<>();
	private final LinkedHashMap<String, AxisScale> scales = new LinkedHashMap<>();
	private final HashMap<String, Integer> pointCounts = new HashMap<>();
	private final ArrayList<String> seriesNames = new ArrayList<>();
	private LabelStyle categoryData = new LabelStyle(null, 0, 0);

	public void addSeriesGroup(String name, SeriesGroup group) {
		groups.put(name, group);
	}

	/** The number of layers of chart groups. */
	public int getSeriesCount() {
		return groups.size();
	}

	public String getSeriesName(int i) {
		return new ArrayList<>(groups.keySet()).get(i);
	}

	public SeriesGroup getSeriesGroup(String name) {
		return groups.get(name);
	}

	public ArrayList<String> getSeriesNames() {
		return seriesNames;
	}

	public void setCategoryData(LabelStyle categoryData) {
		this.categoryData = categoryData;
	}

	public LabelStyle getCategoryData() {
		return categoryData;
	}

	/** Sets the scale of a value axis and the number of points drawn along the axis. */
	public void setScale(String axisId, AxisScale scale, int pointCount) {
		if (scale != null) {
			scales.put(axisId, scale);
		}
		pointCounts.put(axisId, pointCount);
	}

	/** The scale of the value axis with that id, null for a category axis. */
	public AxisScale getValueScale(String axisId) {
		return scales.get(axisId);
	}

	public AxisScale getCategoryScale(String axisId) {
		return scales.get(axisId);
	}

	public AxisScale getScaleAt(int i) {
		return i < scales.size() ? new ArrayList<>(scales.values()).get(i) : null;
	}

	public int getPointCount(String axisId) {
		Integer count = pointCounts.get(axisId);
		return count != null ? count : categoryData.getPointCount();
	}

	/** Whether a chart group is drawn against axes. */
	public boolean hasAxes() {
		return !scales.isEmpty();
	}

	public boolean hasSeries() {
		return !seriesNames.isEmpty();
	}
}
