/*
 * Draws and lays out a shape that may carry body text. draw saves the canvas, paints the
 * background, applies the shape transform and swaps this shape into the canvas's LayoutContext. It
 * then draws the geometry under scaleX/scaleY, or only a line-style rectangle when there is no
 * geometry, undoes flips or rotation for the text, draws bodyProps into textBounds and finally
 * restores the previous context shape. layout measures the text with this shape swapped in, may
 * widen or grow the transform and the geometry scale factors for auto-fit, then hands over to the
 * base class, so draw relies on the values layout leaves behind.
 */
package app.doc.shape;

import android.graphics.RectF;
import app.doc.text.BodyProps;
import app.drawing.shape.BaseShape;
import app.drawing.shape.Fill;
import app.drawing.shape.ShapeHost;
import app.drawing.shape.Transform;
import app.graphics.PageCanvas;

public class DocShape extends BaseShape {
    public BodyProps bodyProps = null;
    public RectF textBounds = null;
    private boolean ownsLayout = false;
    /**
     * Geometry-only scale factors, multiplied in by layout for auto-fit and applied in draw; they
     * start at 1 so an unfitted shape draws unscaled, and they keep compounding across repeated
     * layout calls.
     */
    private float scaleX = 1.0f, scaleY = 1.0f;

    public DocShape() {}

    @Override
    public void draw(PageCanvas canvas) {
        // Returns before any canvas save, so the save/restore pairs below stay balanced.
        if (hidden)
            return;

        canvas.save();
        super.drawBackground(canvas);

        Transform t = getTransform();
        t.applyTo(canvas);
        // Make this shape the current one in the layout context while drawing
        LayoutContext context = (LayoutContext) canvas.context;
        // swap hands back the previously current shape, which is put back near the end of draw so
        // the caller's context is unchanged.
        Object shapeBackup = context.swap(this);

        // This shift stays in effect for both the geometry and the text below, moving them right
        // by half the stroke width.
        if (this.lineStyle != null)
            canvas.translate(this.lineStyle.width / 2, 0);

        // The inner save confines the geometry scale, so the text block below is drawn in unscaled
        // transform space.
        canvas.save();
        try {
            RectF bounds = new RectF(0, 0, t.width, t.height);
            Fill fill = this.createFill(canvas.context);
            if (this.geometry == null) {
                if (this.lineStyle != null) {
                    lineStyle.drawRect(canvas, bounds);
                }
            } else {
                canvas.scale(this.scaleX, this.scaleY);
                this.geometry.draw(canvas, fill, this.lineStyle, bounds);
            }

        } catch (Exception e) {
            String exceStr = "TxDocSpShape draw exception:" + e.toString();
        } finally {
            canvas.restore();
        }

        try {
            if (this.bodyProps != null) {
                if (this.transformOverride != null) {
                    this.transformOverride.applyTo(canvas);
                }

                // Vertical text cancels the shape's own flips and rotation so it reads upright,
                // except for a flip the override transform already carries.
                if (this.bodyProps.insets.verticalText) {
                    if (t != null && t.flipVertical && (this.transformOverride == null || !this.transformOverride.flipVertical)) {
                        canvas.translate(0, t.height);
                        canvas.scale(1, -1);
                    }

                    if (t != null && t.flipHorizontal && (this.transformOverride == null || !this.transformOverride.flipHorizontal)) {
                        canvas.translate(t.width, 0);
                        canvas.scale(-1, 1);
                    }

                    if (t != null && t.rotation != 0) {
                        // Rotating by the negated angle about the box centre undoes the shape
                        // rotation applied by the transform.
                        canvas.rotate(-t.rotation, t.width / 2, t.height / 2);
                    }
                } else {
                    // Horizontal text instead takes its own rotation from the insets, about the
                    // same centre.
                    if (this.bodyProps.insets.rotation != 0) {
                        canvas.rotate(this.bodyProps.insets.rotation, t.width / 2, t.height / 2);
                    }

                    // Mirrors horizontally when only the horizontal flip is set and the override
                    // lacks it, or when only the vertical flip is set.
                    if (t != null && (t.flipVertical == false && t.flipHorizontal && (this.transformOverride == null || !this.transformOverride.flipHorizontal) || t.flipHorizontal == false && t.flipVertical)) {
                        canvas.translate(t.width, 0);
                        canvas.scale(-1, 1);
                    }
                }

                this.bodyProps.drawText(canvas, this.textBounds);
            }
        } catch (Exception e) {
            String exceStr = "TxDocSpShape draw exception:" + e.toString();
        }

        // The context shape is restored before the outer restore, pairing with the swap at the
        // start.
        context.swap(shapeBackup);
        canvas.restore();
    }

    @Override
    public boolean layout(ShapeHost context, int pageNum, int forPage) {
        if (this.bodyProps != null) {
            final Transform t = this.getTransform();
            float oldWidth = t.width;
            LayoutContext layoutContext = (LayoutContext) context;
            Object shapeBackup = layoutContext.swap(this);
            // The context swap around measure lets the measurement see this shape as current; the
            // result is the width the text needs within layoutBounds.
            float textWidth = this.bodyProps.measure(layoutContext, this.layoutBounds);
            layoutContext.swap(shapeBackup);

            // With auto-fit or wrapping, the transform takes the measured text width, while
            // oldWidth keeps the width from before.
            if (this.bodyProps.autoFit || this.bodyProps.insets.wrapText) {
                this.getTransform().width = textWidth;
            }

            // textBounds spans layoutBounds but keeps the pre-measure width as its right edge.
            this.textBounds = new RectF(this.layoutBounds);
            this.textBounds.right = this.textBounds.left + oldWidth;
            // For example, with minHeight 60 and a transform height of 30, scaleY doubles and the
            // transform height becomes 60.
            if (this.bodyProps.autoFit) {
                this.textBounds.bottom = this.textBounds.top + this.bodyProps.minHeight;

                // Scale the drawn geometry to follow the auto-fitted text size
                this.scaleY *= this.textBounds.height() / this.getTransform().height;
                this.getTransform().height = this.textBounds.height();
                // Wider text stretches the geometry, e.g. 150 over 100 makes scaleX 1.5; the new
                // width goes to width at scale 1, otherwise to unscaledWidth.
                if (textWidth > oldWidth) {
                    this.scaleX *= (textWidth / oldWidth);
                    if (this.scale == 1)
                        this.getTransform().width = textWidth;
                    else
                        this.getTransform().unscaledWidth = textWidth;
                    this.textBounds.right = this.textBounds.left + oldWidth;
                }
            }
        }

        // Base preparation runs before the base layout, whose result is returned.
        super.prepareLayout(context, pageNum, forPage);
        return super.layout(context, pageNum, forPage);
    }

    /**
     * Scales layoutBounds by scale and shrinks each side by its inset, e.g. left 10 at scale 2
     * with leftInset 5 gives 25; returns null when there is no body text.
     */
    public RectF getInsetBounds() {
        RectF bounds = null;
        if (this.bodyProps != null) {
            bounds = new RectF(this.layoutBounds);
            bounds.left = this.layoutBounds.left * this.scale + this.bodyProps.insets.leftInset;
            bounds.right = this.layoutBounds.right * this.scale - this.bodyProps.insets.rightInset;
            bounds.top = this.layoutBounds.top * this.scale + this.bodyProps.insets.topInset;
            bounds.bottom = this.layoutBounds.bottom * this.scale - this.bodyProps.insets.bottomInset;
        }

        return bounds;
    }

    public DocShape(boolean ownsLayout) {
        this.ownsLayout = ownsLayout;
    }

    @Override
    public void setSelected(ShapeHost context, boolean selected) {
        // Selection is also passed on to the body text, which needs the context as a
        // LayoutContext.
        super.setSelected(context, selected);
        if (this.bodyProps != null)
            this.bodyProps.setSelected((LayoutContext) context, selected);
    }
}
