package word.convert.factory;

import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;

import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hwpf.model.shape.Shape;
import org.apache.poi.hwpf.usermodel.BorderCode;
import org.apache.poi.hwpf.usermodel.CharacterRun;
import org.apache.poi.hwpf.usermodel.LineSpacingDescriptor;
import org.apache.poi.hwpf.usermodel.OfficeDrawing;
import org.apache.poi.hwpf.usermodel.Paragraph;
import org.apache.poi.hwpf.usermodel.Picture;
import org.apache.poi.hwpf.usermodel.PictureType;
import org.apache.poi.hwpf.usermodel.Section;

import app.doc.shape.LayoutNode;
import app.doc.shape.RequestBatch;
import app.doc.shape.ShapeRecord;
import app.doc.shape.ShapeRecordElement;
import app.doc.shape.TextBlock;
import app.docx.layout.ConvertContext;
import app.drawing.shape.BlipFill;
import app.drawing.shape.BorderInfo;
import app.drawing.shape.ParagraphProps;
import app.drawing.shape.PictureShape;
import app.drawing.shape.ShapeBounds;
import app.office.run.RenderItem;
import app.reader.Layouts;
import app.reader.ReaderView;
import app.text.style.MeasureContext;
import word.convert.handler.BlockSpec;
import word.convert.handler.TextRun;

/**
 * Makes the layout node of one converted block: a paragraph becomes a TextBlock whose batch holds
 * a run for each piece of its text (size, weight, slant and colour from the character run) and
 * for each inline picture (a PictureShape at the picture's goal size and scaling); a
 * paragraph with drawing shapes becomes a ShapeRecordElement that holds the shapes and that
 * TextBlock (none when the paragraph has no text).
 */
public final class ElementFactory {
    private ElementFactory() {
    }

    public static LayoutNode create(ReaderView config, ConvertContext context, Section section,
                                    Paragraph paragraph, BlockSpec spec, Object parent) {
        List<Shape> shapes = new ArrayList<>();
        List<OfficeDrawing> drawings = new ArrayList<>();
        List<Object> runs = new ArrayList<>();
        CharacterRun first = null;
        boolean text = false;
        for (Object element : spec.elements) {
            if (element instanceof Shape) shapes.add((Shape) element);
            else if (element instanceof OfficeDrawing && ((OfficeDrawing) element).getPictureData() != null) {
                drawings.add((OfficeDrawing) element);
            }
            else if (element instanceof Picture) {
                runs.add(element);
                text = true;
            } else if (element instanceof TextRun) {
                TextRun run = (TextRun) element;
                runs.add(run);
                if (first == null) first = run.run;
                if (!clean(run.text).trim().isEmpty()) text = true;
            }
        }
        MeasureContext measure = new MeasureContext();
        readParagraph(paragraph, measure.paragraphProps);
        TextBlock block = new TextBlock(measure);
        block.mode = spec.mode;
        RequestBatch batch = new RequestBatch(config, measure, 0);
        if (spec.label != null && spec.label.text != null) {
            RenderItem label = new RenderItem(spec.label.text + " ");
            style(label, first);
            batch.submit(label);
        }
        for (Object element : runs) {
            if (element instanceof Picture) {
                batch.submit(picture(config, context, (Picture) element));
                continue;
            }
            TextRun run = (TextRun) element;
            String piece = clean(run.text);
            if (piece.isEmpty()) continue;
            RenderItem item = new RenderItem(piece);
            style(item, run.run);
            batch.submit(item);
        }
        block.setPage(batch);
        if (shapes.isEmpty() && drawings.isEmpty()) return block;
        ShapeRecord record = new ShapeRecord(shapes, text ? block : null);
        for (OfficeDrawing drawing : drawings) {
            byte[] data = drawing.getPictureData();
            PictureShape picture = pictureShape(config, context, data, PictureType.findMatchingType(data));
            ShapeBounds bounds = new ShapeBounds();
            bounds.x = Layouts.toPixels(drawing.getRectangleLeft());
            bounds.y = Layouts.toPixels(drawing.getRectangleTop());
            bounds.width = Layouts.toPixels(drawing.getRectangleRight()) - bounds.x;
            bounds.height = Layouts.toPixels(drawing.getRectangleBottom()) - bounds.y;
            picture.setBaseBounds(bounds);
            record.pictures.add(picture);
        }
        return new ShapeRecordElement(record);
    }

    /**
     * A run standing for an inline picture: the picture is written to the context's picture store,
     * and the run's shape draws that file at the picture's shown size.
     */
    private static RenderItem picture(ReaderView config, ConvertContext context, Picture picture) {
        PictureShape shape = pictureShape(config, context, picture.getContent(), picture.suggestPictureType());
        ShapeBounds bounds = new ShapeBounds();
        bounds.width = Layouts.toPixels((long) picture.getDxaGoal() * picture.getHorizontalScalingFactor() / 1000);
        bounds.height = Layouts.toPixels((long) picture.getDyaGoal() * picture.getVerticalScalingFactor() / 1000);
        shape.setBaseBounds(bounds);
        RenderItem item = new RenderItem("\uFFFC");
        item.setLinked(shape);
        return item;
    }

    /** A picture shape drawing the picture's bytes, written to the context's picture store. */
    private static PictureShape pictureShape(ReaderView config, ConvertContext context, byte[] data, PictureType type) {
        PictureShape shape = new PictureShape();
        shape.picFill = new BlipFill(config);
        shape.picFill.pictureType = type;
        shape.picFill.imagePath = context.getPictureStore().savePicture(new java.io.ByteArrayInputStream(data), type, null);
        return shape;
    }

    /** Drops the paragraph and cell marks and the page break that end a run's text. */
    private static String clean(String text) {
        if (text == null) return "";
        return text.replace("\r", "").replace("\u0007", "").replace("\f", "");
    }

    /** The run's font size (half points, drawn in pixels), weight, slant and colour. */
    private static void style(RenderItem item, CharacterRun cr) {
        if (cr == null) return;
        float size = Layouts.toPixels(cr.getFontSize() * 10L);
        item.props.settings.fontSize = size;
        item.props.settings.bold = cr.isBold();
        item.props.settings.italic = cr.isItalic();
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(size);
        paint.setFakeBoldText(cr.isBold());
        if (cr.isItalic()) paint.setTextSkewX(-0.25f);
        int bgr = cr.getIco24();
        // -1 is the automatic colour; Word keeps the others as 0x00BBGGRR.
        paint.setColor(bgr == -1 ? Color.BLACK
                : Color.rgb(bgr & 0xFF, (bgr >> 8) & 0xFF, (bgr >> 16) & 0xFF));
        item.setPaint(paint);
    }

    /** Borders, keep-lines, line spacing and first-line indent of the paragraph. */
    private static void readParagraph(Paragraph p, ParagraphProps props) {
        if (p == null) return;
        props.top = border(p.getTopBorder());
        props.bottom = border(p.getBottomBorder());
        props.left = border(p.getLeftBorder());
        props.right = border(p.getRightBorder());
        props.keepLines = p.keepOnPage();
        LineSpacingDescriptor spacing = p.getLineSpacing();
        props.lineSpacing = spacing == null || spacing.isEmpty() ? null : (float) spacing.toInt();
        props.firstLineIndent = p.getFirstLineIndent();
    }

    private static BorderInfo border(BorderCode code) {
        if (code == null || code.isEmpty()) return null;
        BorderInfo info = new BorderInfo();
        info.order = code.getBorderType();
        info.index = code.getColor();
        info.level = code.getLineWidth();
        return info;
    }
}
