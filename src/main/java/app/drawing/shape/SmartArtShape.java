/*
 * Draws a grouped shape unless it is hidden: it draws the base, applies the extent to the canvas,
 * fills the extent rectangle with the background and foreground, then draws each child shape in
 * list order on top.
 */
package app.drawing.shape;

import app.graphics.PageCanvas;
import android.graphics.RectF;

public class SmartArtShape extends ShapeBase {
    @Override
    public void draw(PageCanvas canvas) {
        if (hidden) {
            return;
        }

        canvas.save();

        try {
            super.drawBase(canvas);
            getExtent().applyTo(canvas);

            RectF bounds = new RectF(getExtent().x, getExtent().y, getExtent().x + getExtent().width, getExtent().y + getExtent().height);
            if (background != null) {
                background.draw(canvas, bounds);
            }
            if (foreground != null) {
                foreground.render(canvas, bounds);
            }

            ShapeBase currentShape;
            // An exception in any step skips the remaining children, but the restore after the
            // catch still balances the save.
            for (int i = 0; i < shapes.size(); i++) {
                String msg = "draw  shape index= " + i;
                currentShape = shapes.get(i);
                currentShape.draw(canvas);
            }

        } catch (Exception e2) {
            String msg = "TxSmartArtShape draw exception:" + e2.toString();
        }

        canvas.restore();
    }
}
