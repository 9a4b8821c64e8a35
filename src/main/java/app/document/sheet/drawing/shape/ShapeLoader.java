package app.document.sheet.drawing.shape;

import a.f.sheet.SheetContext;
import a.f.sheet.WorkbookModel;
import app.chart.series.ChartModel;
import app.chart.series.ParseContext;
import app.document.ooxml.drawing.ChartFrameNode;
import app.document.ooxml.drawing.GroupNode;
import app.document.ooxml.drawing.PictureNode;
import app.document.ooxml.drawing.ShapeNode;
import app.document.util.AndroidHost;
import app.drawing.shape.BlipFill;
import app.drawing.shape.PictureShape;
import app.drawing.shape.Shape2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Makes the drawable of a sheet's drawing from its node, at the size of its anchor box. The two
 * sizes are the box's extent across (x) and down (y), in pixels. Pictures become PictureShapes
 * filled with their image part, charts ChartShapes; shapes, groups and frames without a chart are
 * not drawn (null).
 */
public class ShapeLoader {
    private final SheetContext context;
    private Object shapeContext;

    public ShapeLoader(SheetContext context) {
        this.context = context;
    }

    public void setSheetContext(Object shapeContext) {
        this.shapeContext = shapeContext;
    }

    /** An image part of the package, by its name, as a picture (the image copied out to a file). */
    public Shape2 load(float across, float down, String imageName, Object parent) throws IOException {
        WorkbookModel workbook = context.getWorkbook();
        InputStream in = workbook != null ? workbook.openPart(imageName) : null;
        if (in == null) {
            return null;
        }
        File image = File.createTempFile("sheet-image", imageName.substring(imageName.lastIndexOf('.')));
        image.deleteOnExit();
        try (OutputStream out = new FileOutputStream(image)) {
            byte[] buf = new byte[16 * 1024];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
        }
        PictureShape picture = new PictureShape();
        picture.getCurrentBounds().width = across;
        picture.getCurrentBounds().height = down;
        picture.picFill = new BlipFill(new AndroidHost());
        picture.picFill.imagePath = image.getPath();
        return picture;
    }

    public Shape2 load(float across, float down, PictureNode node, Object parent) throws IOException {
        String target = node.getAttribute("target");
        return target != null ? load(across, down, target, parent) : null;
    }

    public Shape2 load(ShapeNode node, float across, float down, Object parent) {
        return null;
    }

    public Shape2 load(GroupNode node, float across, float down, Object parent) {
        return null;
    }

    public Shape2 load(ChartFrameNode node, Object parent) {
        return null;
    }

    public Shape2 load(Object frame, ChartModel chart, float across, float down, Object parent) {
        WorkbookModel workbook = context.getWorkbook();
        return new ChartShape(chart, new ParseContext(workbook != null ? workbook.getTheme() : null, null, null), across, down);
    }
}
