/*
 * Builds picture shapes from image files, places them on the layer picked by a layout node's
 * lineIndex, moves, resizes and detaches them, and creates inline or anchored pictures in a text
 * run. Placement goes through a PageController made per call, attached to the layer and given the
 * shared ActionQueue. Layout-changing calls bump that queue's generation, and frame changes on a
 * RenderItem anchor also queue an async task.
 */
package app.editor.column;

import app.office.run.RenderItem;
import app.node.BaseNode;
import app.drawing.shape.BlipFill;
import app.doc.shape.Layer;
import app.doc.shape.RequestBatch;
import app.docx.layout.DocContext;
import app.drawing.shape.PictureFactory;
import app.drawing.shape.PictureFactory.PicType;
import app.drawing.shape.PictureShape;
import app.drawing.shape.Shape2;
import app.reader.ReaderView;
import app.text.style.TextRun;

import android.graphics.BitmapFactory;
import android.graphics.RectF;

/**
 * PictureFactory that inserts, moves and removes pictures in the document.
 */
public class PictureInserter implements PictureFactory {
    private ReaderView host;
    private DocContext resolver;
    private ActionQueue pageUpdater;

    public PictureInserter(ReaderView view, DocContext res, ActionQueue up) {
        host = view;
        resolver = res;
        pageUpdater = up;
    }

    /** Attach and locate a picture shape to its intended layer/page. */
    private void prepareInsert(LayoutNode src, Shape2 item) {
        // With no layer for the node's line the shape gets no layer id and is not placed, and the
        // caller is not told.
        Layer lyr = resolver.getLayer(src.lineIndex);
        if (lyr == null) {
            return;
        }
        item.setLayerId(lyr.getId());

        PageController ctrl = new PageController(resolver.getDocument());
        ctrl.setActionQueue(pageUpdater);
        ctrl.attach(lyr);
        ctrl.applyShape(src, item);
    }

    public Shape2 insertFromFile(LayoutNode src, String path) {
        // The generation advances even when decoding fails and null is returned.
        pageUpdater.bumpGeneration();
        PictureShape pic = decodePicture(path);

        if (pic != null) {
            prepareInsert(src, pic);
        }

        return pic;
    }

    public void relocatePicture(Shape2 shape, LayoutNode src) {
        // Page matching goes through the parent chain; a null anchor also matches a null start or
        // end page, so the insert branch below runs only when both pages are set.
        boolean sameStart = shape.getAnchor() == src.getStartPage();
        boolean sameEnd = shape.getAnchor() == src.getEndPage();

        if (sameStart || sameEnd) {
            return;
        }

        if (shape.getAnchor() == null) {
            prepareInsert(src, shape);
            return;
        }

        Layer lyr = resolver.getLayer(src.lineIndex);
        if (lyr == null) {
            return;
        }

        PageController updater = new PageController(resolver.getDocument());
        updater.setActionQueue(pageUpdater);
        updater.attach(lyr);

        pageUpdater.bumpGeneration();
        updater.placeShape(shape, src);
    }

    public void applyBounds(LayoutNode node, Shape2 item, RectF bounds) {
        // Bounds are always set; only a RenderItem anchor gets a frame update and a queued task.
        item.setBounds(bounds);
        TextRun linkedItem = item.getAnchor();

        if (linkedItem instanceof RenderItem) {
            RenderItem anchor = (RenderItem) linkedItem;
            anchor.getFrame().update(item);
            pageUpdater.bumpGeneration();
            pageUpdater.addAsyncTask(node, anchor, null);
        }
    }

    /** Reads the image size from a file and builds a PictureShape for it; null if the size can't be read. */
    private PictureShape decodePicture(String path) {
        PictureShape shape = new PictureShape();
        BitmapFactory.Options opts = new BitmapFactory.Options();

        try {
            // Only the header is decoded, filling outWidth and outHeight without loading pixels;
            // an exception is printed and left to the size check.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, opts);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (opts.outHeight == 0 || opts.outWidth == 0) {
            return null;
        }

        // Width is fixed at 276 and height keeps the aspect ratio: 800 by 600 gives 600 * 276 /
        // 800 = 207.
        float targetWidth = 23.0f * 12.0f;
        shape.getCurrentBounds().width = targetWidth;
        shape.getCurrentBounds().height = opts.outHeight * targetWidth / opts.outWidth;
        shape.setPictureFactory(this);
        shape.picFill = new BlipFill(host);
        shape.picFill.imagePath = path;

        return shape;
    }

    public void refreshPicture(Shape2 shape, LayoutNode src) {
        // Same checks as relocatePicture, but with no insert for an unanchored shape and no
        // generation bump.
        boolean sameStart = shape.getAnchor() == src.getStartPage();
        boolean sameEnd = shape.getAnchor() == src.getEndPage();

        if (sameStart || sameEnd) {
            return;
        }

        Layer lyr = resolver.getLayer(src.lineIndex);
        if (lyr == null) {
            return;
        }

        PageController updater = new PageController(resolver.getDocument());
        updater.setActionQueue(pageUpdater);
        updater.attach(lyr);
        updater.sendRawEvent(shape, src);
    }

    public void detachPicture(LayoutNode src, Shape2 shape) {
        TextRun linkedItem = shape.getAnchor();
        // The factory is set even for a non-RenderItem anchor; detach below differs only by
        // queuing with no node.
        shape.setPictureFactory(this);

        if (linkedItem instanceof RenderItem) {
            pageUpdater.bumpGeneration();
            RenderItem anchor = (RenderItem) linkedItem;
            anchor.getFrame().reset();
            pageUpdater.addAsyncTask(src, anchor, null);
        }
    }

    /** Removes the picture from its anchor. */
    public void detach(Shape2 shape) {
        TextRun linkedItem = shape.getAnchor();
        shape.setPictureFactory(this);

        if (linkedItem instanceof RenderItem) {
            pageUpdater.bumpGeneration();
            RenderItem anchor = (RenderItem) linkedItem;
            anchor.getFrame().reset();
            pageUpdater.addAsyncTask(null, anchor, null);
        }
    }

    public void refreshFrame(RenderItem anchor) {
        if (anchor == null) {
            return;
        }

        // Only a RequestBatch shape is refreshed; anything else does nothing.
        Shape2 linked = anchor.getShape();
        if (linked == null || !(linked instanceof RequestBatch)) {
            return;
        }

        RequestBatch contentItem = (RequestBatch) linked;
        contentItem.refresh(anchor, false);
    }

    public boolean canInsert(Shape2 shape, LayoutNode src) {
        if (shape.getAnchor() == src.getStartPage() || shape.getAnchor() == src.getEndPage()) {
            return false;
        }

        // An unanchored shape is inserted as a side effect yet the result is false.
        if (shape.getAnchor() == null) {
            prepareInsert(src, shape);
            return false;
        }

        Layer lyr = resolver.getLayer(src.lineIndex);
        return lyr != null;
    }

    @Override
    public BaseNode createPicture(TextRun container, String model, PicType type) {
        if (container == null) {
            return null;
        }

        // Resolved only after a non-null container; any other type yields null.
        String resolved = resolver.resolve(model);

        if (type == PicType.PIC_TYPE_INLINE) {
            return container.createInlinePicture(resolved);
        }

        if (type == PicType.PIC_TYPE_ANCHOR) {
            return container.createAnchorPicture(resolved);
        }

        return null;
    }
}
