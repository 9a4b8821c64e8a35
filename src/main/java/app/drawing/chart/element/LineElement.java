package app.drawing.chart.element;

import android.graphics.Canvas;

import app.drawing.chart.model.BubbleShape;
import app.drawing.chart.model.ChartData;
import app.office.chart.model.AxisScale;
import app.ooxml.charting.model.MarkerOptions;

import com.quaviza.cchart.component.LineSeries;

import java.util.ArrayList;

/**
 * The lines of a line chart group: one LineSeries per series, its points in the middle of the
 * category slots, with its markers (the series' own symbol, automatic ones by series when it gives
 * none) and trendlines.
 */
public class LineElement extends ChartElement {
    /** The marker type of c:symbol "none". */
    private static final int NO_MARKER = 4;
    private final ArrayList<LineSeries> lines = new ArrayList<>();

    @Override
    public void layoutElement(boolean changed, int left, int top, int right, int bottom) {
        super.layoutElement(changed, left, top, right, bottom);
        lines.clear();
        AxisScale scale = getScale();
        if (scale == null) {
            return;
        }
        for (int i = 0; i < item.getSeriesCount(); i++) {
            ChartData series = item.getData(i);
            LineSeries line = new LineSeries(scale, item);
            line.bounds.set(bounds);
            for (int p = 0; p < SeriesPoints.pointCount(series); p++) {
                line.dataPoints.add(SeriesPoints.item(series, p));
            }
            line.stroke = series.getLineStyle(0);
            if (line.stroke != null && line.stroke.getPaint() == null) {
                continue;
            }
            MarkerOptions marker = series.getMarker();
            line.fill = marker != null && marker.fill != null ? marker.fill : series.getFill(0);
            int type = series.getMarkerType();
            line.markerSize = type == NO_MARKER ? -1 : type < 0 ? BubbleShape.shapeForIndex(i) : type;
            line.overlays = series.getTrendlines();
            line.numberFormat = series.valueFormatCode;
            line.layout();
            lines.add(line);
        }
    }

    @Override
    public void drawBody(Canvas canvas) {
        for (LineSeries line : lines) {
            line.draw6(canvas);
        }
    }
}
