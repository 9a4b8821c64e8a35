/*
 * Draws a trend line over already-projected chart points using the overlay's style. drawFitLine
 * draws a straight least-squares line between the first and last points' x. drawCurve builds an
 * Interpolator from the points and draws it as 150 short segments. Both use the overlay's
 * line-style paint, else its solid fill color, else magenta.
 */
package com.quaviza.cchart.component;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

import app.drawing.chart.model.ChartOverlay;
import app.drawing.shape.ColorFill;
import office.chart.util.Interpolator;

public class TrendlineDrawer {
    private ChartOverlay series = null;
    public TrendlineDrawer(ChartOverlay series){
        this.series = series;
    }

    public void drawFitLine(Canvas canvas, PointF[] points) {
        float slopeNumerator = 0;
        float slopeDenominator = 0;

        float totalX = 0;
        float totalY = 0;
        int num = points.length;

        for(int i = 0; i < points.length; i++){
            totalX += points[i].x;
            totalY += points[i].y;
        }

        float avX = totalX/(float)num;
        float avY = totalY/(float)num;


        // Sums of cross deviations and squared x deviations; e.g. points (0,1), (1,3), (2,5) give
        // 4 and 2, so a = 2 and b = 1.
        for(int i = 0; i < points.length; i++){
            slopeNumerator += ((points[i].x-avX)*(points[i].y-avY));
            slopeDenominator += ((points[i].x-avX)*(points[i].x-avX));
        }

        // least squares fit: y = a * x + b
        float a = slopeNumerator/slopeDenominator;
        float b = avY - a*avX;

        // The endpoints use the first and last points' x, so the line spans the x range only when
        // points are ordered by x.
        PointF p0 = new PointF(points[0].x,points[0].x * a + b);
        PointF p1 = new PointF(points[points.length-1].x,
                points[points.length-1].x * a + b);

        Paint paint = new Paint();
        if(series.lineStyle!=null){
            paint = series.lineStyle.getPaint();
        }else{
            if(series.fill instanceof ColorFill){
                int color = ((ColorFill) series.fill).getColor();
                paint.setColor(color);
            }else {
                paint.setColor(Color.MAGENTA);
            }
            paint.setAntiAlias(true);
            paint.setStrokeCap(Paint.Cap.ROUND);
        }

        canvas.drawLine(p0.x,p0.y,p1.x,p1.y,paint);
    }


    public void drawCurve(Canvas canvas, PointF[] points) {
        int num = points.length;
        double[] x = new double[num];
        double[] y = new double[num];

        for(int i = 0; i < x.length; i++){
            x[i] = points[i].x;
            y[i] = points[i].y;
        }

        // the fit order cannot exceed the number of points minus one
        if(series.order+1>num){
            // This writes back into the overlay, so the lowered order stays for later draws.
            series.order = num-1;
        }

        Interpolator fastInterpolator = new
                Interpolator(x, y, series.order + 1);


        Paint paint = new Paint();
        if(series.lineStyle!=null){
            paint = series.lineStyle.getPaint();
        }else{
            if(series.fill instanceof ColorFill){
                int color = ((ColorFill) series.fill).getColor();
                paint.setColor(color);
            }else {
                paint.setColor(Color.MAGENTA);
            }
            paint.setAntiAlias(true);
            paint.setStrokeCap(Paint.Cap.ROUND);
        }


        float start = points[0].x;
        // Step for 150 equal segments across the x span, e.g. x from 0 to 300 gives 2 pixels each.
        float offsetX = (points[num-1].x-start)/150;

        for(int i=1;i<=150;i++){
            double startx = points[0].x+(i-1)*offsetX;
            double endx = points[0].x+i*offsetX;
            canvas.drawLine((float)startx,(float) fastInterpolator.evaluate(startx),
                    (float)endx,(float) fastInterpolator.evaluate(endx),paint);
        }
    }


}
