/*
 * Lays out and draws a stock chart group one category at a time. layoutElement builds one
 * ChartLineRenderer per category, each in an equal-width slot and holding every series' value at
 * that category. drawBody draws each renderer shifted into its slot, then joins each series'
 * points across the slots. drawBody reads the candles list and slot that layout builds, so layout
 * must run before drawing.
 */
package app.drawing.chart.element;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import app.drawing.plot.model.ChartLayoutModel;
import app.drawing.shape.LineStyle;
import app.office.chart.model.AxisScale;

import com.quaviza.cchart.component.ChartLineRenderer;

import java.util.ArrayList;

/**
 * The candles of a stock chart group: one ChartLineRenderer per category, its values those of the
 * group's series in order (open, high, low, close), and the series' own lines across the categories.
 */
public class CandleElement extends ChartElement {
    /**
     * One renderer per category, in category order; list index p is the category index.
     */
    private final ArrayList<ChartLineRenderer> candles = new ArrayList<>();
    private float slot;

    @Override
    public void layoutElement(boolean changed, int left, int top, int right, int bottom) {
        super.layoutElement(changed, left, top, right, bottom);
        candles.clear();
        AxisScale scale = getScale();
        int points = item.getCount();
        // With no scale or no categories, candles stays empty after the clear above, so drawBody
        // has no candles to draw.
        if (scale == null || points == 0) {
            return;
        }
        // Categories split the width equally: 300 wide with 3 categories gives a slot of 100, with
        // category 2 starting at x 200.
        slot = bounds.width() / points;
        for (int p = 0; p < points; p++) {
            ChartLineRenderer candle = new ChartLineRenderer(scale);
            candle.seriesIndex = p;
            candle.bounds.set(0, 0, slot, bounds.height());
            // values[i] is series i's value at this category, so the series order decides each
            // value's role.
            candle.values = new float[item.getSeriesCount()];
            for (int i = 0; i < item.getSeriesCount(); i++) {
                candle.values[i] = ChartLayoutModel.valueAt(item.getData(i), p);
                candle.series.add(item.getData(i).getFill(p));
            }
            candle.setOffsets(1, p * slot);
            candle.prepare();
            candles.add(candle);
        }
    }

    @Override
    public void drawBody(Canvas canvas) {
        for (int p = 0; p < candles.size(); p++) {
            canvas.save();
            canvas.translate(p * slot, 0);
            candles.get(p).drawPaths(canvas);
            canvas.restore();
        }
        // the series' own lines (a:ln) join their values from category to category
        for (int i = 0; i < item.getSeriesCount(); i++) {
            LineStyle line = item.getData(i).getLineStyle(0);
            Paint paint = line != null ? line.getPaint() : null;
            Path path = new Path();
            boolean open = false;
            // A series with no line style has a null paint, so its loop is skipped and nothing is
            // drawn for it.
            for (int p = 0; paint != null && p < candles.size(); p++) {
                ChartLineRenderer candle = candles.get(p);
                // A missing value breaks the line, and the next present value starts a new subpath
                // with moveTo.
                if (Float.isNaN(candle.values[i])) {
                    open = false;
                    continue;
                }
                // Candle points are local to their slot, so adding p * slot matches the translate
                // used when drawing the candles.
                float x = p * slot + candle.points[i].x;
                float y = candle.offsetY - candle.points[i].y;
                if (open) {
                    path.lineTo(x, y);
                } else {
                    path.moveTo(x, y);
                }
                open = true;
            }
            if (paint != null) {
                canvas.drawPath(path, paint);
            }
        }
    }
}
