/*
 * Draws and lays out a shape's list of styled paths with a given fill and line style. draw saves
 * the canvas, scales it vertically by geomScale and restores it when done. If the first path is
 * closed and the platform has Path.op, all paths are united and then filled and stroked once.
 * Otherwise each path is handled in turn, after any fill effects are drawn. layout walks the same
 * per-path steps without a canvas, and both methods swallow exceptions, so a failing path ends the
 * pass early without an error reaching the caller.
 */
package app.drawing.shape;

import android.annotation.SuppressLint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;

import app.graphics.PageCanvas;
import app.text.style.ShapeRenderer;

import java.util.ArrayList;
import java.util.List;

public class ShapeGeom{
    /**
     * Order matters: the first entry picks the merged branch and supplies the color mode and line
     * settings for the union.
     */
    public List<ShapeStyle> shapes=new ArrayList<ShapeStyle>();
    public void reset() {
    }
    /**
     * draw applies this to the y axis only; layout ignores it.
     */
    public float geomScale=1f;
    @SuppressLint("InlinedApi")
    public void draw(PageCanvas canvas, Fill fill, LineStyle lineStyle, RectF rect)
    {
        canvas.save();
        canvas.scale(1f, this.geomScale);
        try {
            if (shapes.size() > 0) {
                ShapeStyle shape0=shapes.get(0);
                // Path.op needs API level 19 (KITKAT), so older devices take the per-path branch
                // even for closed shapes.
                if(shape0!=null&&shape0.closed&& Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
                    // Closed shapes are merged into one path and drawn once
                    Path path0=new Path();
                    for(int i=0;i<shapes.size();i++) {
                        ShapeStyle ti=shapes.get(i);
                        Path path = ti.getPath();
                        if (path != null) {
                            // Null paths are skipped; styles after the first add only their
                            // geometry, not their color mode or filled flag.
                            path0.op(path, Path.Op.UNION);
                        }
                    }
                    int colorMode = shape0.getColorMode();
                    if (fill!= null && colorMode != ShapeStyle.MODE_NONE) {
                        ShapeRenderer extraEffects=fill.mEffectLst;
                        fill.draw(canvas, rect, path0, colorMode);
                    }
                    if(lineStyle!=null&&shape0.filled){
                        // Overwrites the first style's path with the union, so that ShapeStyle
                        // keeps the merged path after drawing.
                        shape0.path=path0;
                        lineStyle.drawShape(canvas,shape0);
                    }
                }else {
                    // Effects are drawn once over all shapes. A bitmap effect replaces per-path
                    // drawing, so the method restores the canvas itself before returning early.
                    if(fill!=null&&fill.mEffectLst!=null) {
                        fill.drawEffect(canvas, rect, shapes);
                        if(fill.mEffectLst.hasBitmapEffect())
                        {
                            // Restore canvas state before returning
                            canvas.restore();
                            return;
                        }
                    }
                    // Iterate through each path in the shape
                    for (int i=0; i<shapes.size(); i++) {
                        ShapeStyle ti=shapes.get(i);
                        // Get the path for drawing
                        Path path = ti.getPath();
                        if (path != null) {
                            // Get the color mode for this shape
                            int colorMode = ti.getColorMode();

                            // Only draw if color mode is not none
                            if (fill!= null && colorMode != ShapeStyle.MODE_NONE) {
                                fill.draw(canvas, rect, path, colorMode);
                            }
                            // A stroke is drawn only for styles whose filled flag is set, while
                            // the fill depends on the color mode instead.
                            if(lineStyle!=null&&ti.filled){
                                lineStyle.drawShape(canvas,ti);
                            }
                        }
                    }
                }
            }
        }
        catch(Exception e) {
            String msg="TxShapeGeom draw exception:"+e.toString();
        }
        // Follows the catch, so the canvas is restored even when a path throws partway through.
        canvas.restore();
    }

    /**
     * Mirrors the per-path branch of draw, with no merging of closed paths, no effects and no
     * geomScale.
     */
    public void layout(Fill fill, LineStyle lineStyle, RectF rect) {
        try {
            // Iterate through each path in the shape
            for (int i=0; i<shapes.size(); i++) {
                ShapeStyle ti=shapes.get(i);
                // Get the path for layout
                Path path = ti.getPath();
                if (path != null) {
                    // Get the color mode for this shape
                    int colorMode = ti.getColorMode();
                    // Only lay out if color mode is not none
                    if (fill!= null && colorMode != ShapeStyle.MODE_NONE) {
                        fill.layout(rect, path, colorMode);
                    }
                    if(lineStyle!=null&&ti.filled){
                        lineStyle.layoutShape(ti);
                    }
                }
            }
        }catch(Exception e){
            String msg="TxShapeGeom layout exception:"+e.toString();
        }
    }
}
