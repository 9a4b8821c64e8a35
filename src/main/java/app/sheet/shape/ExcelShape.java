/*
 * Draws a spreadsheet drawing shape, its body plus an optional TextBlock, and exposes text
 * selection and hit testing in page coordinates. Geometry comes from the inherited baseBounds:
 * text operations work in shape-local coordinates by subtracting baseBounds.x and y, and the
 * resulting paths and points are moved back by the same offset. pendingState decides whether
 * draw(PageCanvas) paints the text, and resolveFill can take the fill from the host instead of the
 * superclass.
 */
package app.sheet.shape;

import app.document.util.AndroidHost;
import app.drawing.shape.ContentShape;
import app.drawing.shape.Fill;
import app.drawing.shape.ShapeHost;
import app.graphics.PageCanvas;
import com.quaviza.xlsxreader.txtext.TextBlock;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

public class ExcelShape extends ContentShape {
    /**
     * Values for pendingState: -1 draws text on every pass, 1 draws it on the next pass only and
     * then reverts to -1, and 0 suppresses text drawing.
     */
    public static final int STATE_ONCE = 1;
    public static final int STATE_UNSET = -1;
    public static final int STATE_ZERO = 0;
    /**
     * Passed to TextBlock.applyStyle together with the text bounds on each draw; starts at -1.
     */
    public int layerIndex;
    int pendingState;
    /**
     * When true, resolveFill returns the host's root fill instead of asking the superclass.
     */
    private boolean fillFromStyle;
    private TextBlock textLayout;
    private AndroidHost styleSource;


    public ExcelShape(boolean fillFromStyle, AndroidHost styleSource) {
        this.layerIndex = -1;
        this.pendingState = -1;
        this.textLayout = null;
        this.fillFromStyle = false;
        this.fillFromStyle = fillFromStyle;
        this.styleSource = styleSource;
    }

    @Override
    public void clearSelection() {
        if (this.textLayout != null) {
            this.textLayout.clearSelection();
        }
    }

    @Override
    public void deselect() {
        this.selected = false;
    }

    /**
     * This and the other measurement getters add baseBounds.y to a TextBlock value to move it into
     * page space; without text this one returns 0 and the others -1.
     */
    @Override
    public float getExtraWidth() {
        if (this.textLayout != null) {
            return this.textLayout.getLastParagraphHeight() + this.baseBounds.y;
        }
        return 0.0f;
    }

    @Override
    public float getMinHeight() {
        if (this.textLayout != null) {
            return this.textLayout.getSelectEndY() + this.baseBounds.y;
        }
        return -1.0f;
    }

    @Override
    public String getText() {
        if (this.textLayout != null) {
            return (this.textLayout.getSelectedText());
        }
        return "";
    }

    @Override
    public float getMaxWidth() {
        if (this.textLayout != null) {
            return this.textLayout.getSelectStartY() + this.baseBounds.y;
        }
        return -1.0f;
    }

    /**
     * The block must be non-null, because the current level is pushed to it straight away.
     */
    public void setTextLayout(TextBlock textBlock) {
        this.textLayout = textBlock;
        this.textLayout.setIndentLevel(getLevel());
    }

    @Override
    public float getSkew() {
        if (this.textLayout != null) {
            return this.textLayout.getTotalHeight() + this.baseBounds.y;
        }
        return -1.0f;
    }

    @Override
    public void offsetSelectStart(PointF pointF) {
        if (this.textLayout != null && this.textLayout.getSelectStart(pointF)) {
            pointF.offset(this.baseBounds.x, this.baseBounds.y);
        }
    }

    /**
     * Keeps the text block's indent level in step with the shape's level.
     */
    @Override
    public void setLevel(int i) {
        this.level = i;
        if (this.textLayout != null) {
            this.textLayout.setIndentLevel(this.level);
        }
    }

    @Override
    public void setPendingState(int i) {
        this.pendingState = i;
    }

    /**
     * True for any value other than -1, including 0 and 1.
     */
    @Override
    public boolean hasPendingState() {
        return this.pendingState != -1;
    }

    /**
     * With fillFromStyle set, a null host yields no fill at all rather than falling back to the
     * superclass.
     */
    @Override
    public Fill resolveFill(ShapeHost shapeHost) {
        if (this.fillFromStyle) {
            if (shapeHost != null) {
                return shapeHost.getRoot();
            }
            return null;
        }
        return super.resolveFill(shapeHost);
    }

    /**
     * Body and text are drawn in separate try blocks, so a failure painting the body still lets
     * the text draw; one save and restore bracket both.
     */
    @Override
    public void draw(PageCanvas paintCanvas) {
        if (this.hidden) {
            return;
        }
        paintCanvas.save();
        try {
            this.baseBounds.applyTo(paintCanvas);
            RectF rectF = new RectF(0.0f, 0.0f, this.baseBounds.width, this.baseBounds.height);
            // Without a renderer only the body's rectangle is drawn; otherwise the renderer gets
            // the resolved fill, the body and the local rectangle.
            if (this.renderer == null) {
                if (this.body != null) {
                    this.body.drawRect(paintCanvas, rectF);
                }
            } else {
                Fill fill = resolveFill(paintCanvas.host);
                this.renderer.draw(paintCanvas, fill, this.body, rectF);
            }
        } catch (Exception e) {
            new StringBuilder().append("TxExcelShape draw exception:").append(e.toString()).toString();
        }
        try {
            if (this.textLayout != null) {
                this.textLayout.applyStyle(this.textBounds, this.layerIndex);
                if (this.effect != null) {
                    this.effect.draw(paintCanvas);
                }
                // Text frame rotation is applied about the shape centre, on top of the transform
                // from baseBounds.
                if (this.textLayout.frameStyle.rotation != 0.0f) {
                    paintCanvas.rotate(this.textLayout.frameStyle.rotation, this.baseBounds.width / 2.0f, this.baseBounds.height / 2.0f);
                }
                boolean flipX = this.baseBounds.flipX;
                boolean flipY = this.baseBounds.flipY;
                // A shape with a parent takes its flips from computeFlip instead of its own
                // bounds; the effect's flips are then toggled in with XOR.
                if (this.parent != null) {
                    boolean[] flips = new boolean[2];
                    computeFlip(flips);
                    flipX = flips[0];
                    flipY = flips[1];
                }
                if (this.effect != null) {
                    flipX ^= this.effect.flipX;
                    flipY ^= this.effect.flipY;
                }
                // Only a single net flip mirrors the text horizontally; flipping both axes cancels
                // out. Example: flipX true and flipY false mirrors, both true does not.
                if (flipY ^ flipX) {
                    paintCanvas.translate(this.baseBounds.width, 0.0f);
                    paintCanvas.scale(-1.0f, 1.0f);
                }
                // pendingState 1 is used up here, so the text is painted once and the shape
                // returns to the unset state.
                if (this.pendingState == -1 || this.pendingState == 1) {
                    this.textLayout.draw(paintCanvas, this.textBounds);
                }
                if (this.pendingState == 1) {
                    this.pendingState = -1;
                }
            }
        } catch (Exception e) {
            new StringBuilder().append("TxExcelShape draw exception:").append(e.toString()).toString();
        }
        paintCanvas.restore();
    }

    @Override
    public void offsetSelectEnd(PointF pointF) {
        if (this.textLayout != null && this.textLayout.getSelectEnd(pointF)) {
            pointF.offset(this.baseBounds.x, this.baseBounds.y);
        }
    }

    /**
     * Selection endpoints arrive in page space and are made shape-local for the TextBlock; a
     * non-empty result path is then translated back and, for a rotated shape, rotated by
     * baseBounds.rotation about the point (width/2, height/2).
     */
    @Override
    public void selectRange(Path path, float f, float f2, float f3, float f4) {
        if (this.textLayout != null) {
            String str = "selectpoint:mXfm.x=" + this.baseBounds.x + ",mXfm.y=" + this.baseBounds.y;
            this.textLayout.selectRange(path, f - this.baseBounds.x, f2 - this.baseBounds.y, f3 - this.baseBounds.x, f4 - this.baseBounds.y);
            if (!path.isEmpty()) {
                Matrix matrix = new Matrix();
                matrix.postTranslate(this.baseBounds.x, this.baseBounds.y);
                if (this.baseBounds.rotation != 0.0f) {
                    matrix.postRotate(this.baseBounds.rotation, this.baseBounds.width / 2.0f, this.baseBounds.height / 2.0f);
                }
                path.transform(matrix);
            }
        }
    }

    /**
     * Applies the same page-space transform as selectRange to the outline the TextBlock appends.
     */
    @Override
    public void appendPath(Path path) {
        if (this.textLayout != null) {
            this.textLayout.appendPath(path);
            if (!path.isEmpty()) {
                Matrix matrix = new Matrix();
                matrix.postTranslate(this.baseBounds.x, this.baseBounds.y);
                if (this.baseBounds.rotation != 0.0f) {
                    matrix.postRotate(this.baseBounds.rotation, this.baseBounds.width / 2.0f, this.baseBounds.height / 2.0f);
                }
                path.transform(matrix);
            }
        }
    }

    /**
     * A hit needs text and a point inside textBounds in shape-local space. If the path already
     * holds something, its bounds must enclose this whole shape, or the shape is deselected and
     * false returned; otherwise the path is replaced by this shape's rectangle, rotated when
     * needed. Without text, false is returned and selected is left as it was.
     */
    @Override
    public boolean hitTest(Path path, float f, float f2) {
        boolean hit = false;
        if (this.textLayout != null) {
            float localX = f - this.baseBounds.x;
            float localY = f2 - this.baseBounds.y;
            if (this.textBounds.contains(localX, localY)) {
                boolean inside = true;
                if (!path.isEmpty()) {
                    RectF rectF = new RectF();
                    path.computeBounds(rectF, true);
                    if (!rectF.contains(this.baseBounds.x, this.baseBounds.y, this.baseBounds.x + this.baseBounds.width, this.baseBounds.y + this.baseBounds.height)) {
                        this.selected = false;
                        return false;
                    }
                    path.reset();
                }
                path.addRect(this.baseBounds.x, this.baseBounds.y, this.baseBounds.x + this.baseBounds.width, this.baseBounds.y + this.baseBounds.height, Path.Direction.CW);
                path.close();
                if (this.baseBounds.rotation != 0.0f) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(this.baseBounds.rotation, this.baseBounds.width / 2.0f, this.baseBounds.height / 2.0f);
                    path.transform(matrix);
                }
                this.selected = (inside);
                return (inside);
            }
            this.selected = hit;
        }
        return hit;
    }

    /**
     * Plain Canvas variant: draws only the text, not the body, and ignores pendingState and any
     * parent flips.
     */
    @Override
    public void draw(Canvas canvas) {
        if (this.hidden) {
            return;
        }
        canvas.save();
        try {
            if (this.textLayout != null) {
                this.baseBounds.applyTo(canvas);
                if (this.effect != null) {
                    this.effect.draw(canvas);
                }
                if (this.textLayout.frameStyle.rotation != 0.0f) {
                    canvas.rotate(this.textLayout.frameStyle.rotation, this.baseBounds.width / 2.0f, this.baseBounds.height / 2.0f);
                }
                // Mirrors when only flipY is set, or when only flipX is set and no effect also
                // flips X.
                if ((this.baseBounds != null) && ((!this.baseBounds.flipY && this.baseBounds.flipX && (this.effect == null || !this.effect.flipX)) || (!this.baseBounds.flipX && this.baseBounds.flipY))) {
                    canvas.translate(this.baseBounds.width, 0.0f);
                    canvas.scale(-1.0f, 1.0f);
                }
                this.textLayout.draw(canvas, this.textBounds);
            }
        } catch (Exception e) {
            new StringBuilder().append("TxExcelShape draw exception:").append(e.toString()).toString();
        }
        canvas.restore();
    }

    @Override
    public boolean isGroup() {
        return true;
    }
}
