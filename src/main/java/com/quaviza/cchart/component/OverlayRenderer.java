package com.quaviza.cchart.component;

import android.graphics.Canvas;
import android.graphics.PointF;

import app.drawing.chart.model.ChartOverlay;

/**
 * Draws a series' trendline over its points: a fitted line (drawLine or drawFitLine) or a fitted
 * polynomial curve (drawCurve).
 */
public class OverlayRenderer extends TrendlineDrawer {
    public OverlayRenderer(ChartOverlay overlay) {
        super(overlay);
    }

    public void drawLine(Canvas canvas, PointF[] points) {
        drawFitLine(canvas, points);
    }
}
