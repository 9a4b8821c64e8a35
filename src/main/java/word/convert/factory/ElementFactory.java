package word.convert.factory;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.model.CHPX;
import org.apache.poi.hwpf.model.FieldsDocumentPart;
import org.apache.poi.hwpf.model.PAPX;
import org.apache.poi.hwpf.sprm.SprmIterator;
import org.apache.poi.hwpf.sprm.SprmOperation;
import org.apache.poi.util.LittleEndian;
import org.apache.poi.hwpf.model.shape.Shape;
import org.apache.poi.hwpf.usermodel.BorderCode;
import org.apache.poi.hwpf.usermodel.CharacterRun;
import org.apache.poi.hwpf.usermodel.Field;
import org.apache.poi.hwpf.usermodel.Fields;
import org.apache.poi.hwpf.usermodel.LineSpacingDescriptor;
import org.apache.poi.hwpf.usermodel.OfficeDrawing;
import org.apache.poi.hwpf.usermodel.Paragraph;
import org.apache.poi.hwpf.usermodel.Picture;
import org.apache.poi.hwpf.usermodel.PictureType;
import org.apache.poi.hwpf.usermodel.Section;

import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import org.apache.poi.ddf.EscherChildAnchorRecord;
import org.apache.poi.hwpf.model.shape.GTextShape;
import org.apache.poi.hwpf.model.shape.ShapeFactory;
import org.apache.poi.hwpf.model.shape.ShapeGroup;
import org.apache.poi.hwpf.usermodel.Range;

import com.quaviza.docxreader.docx2html.model.shape.ShapePath;

import app.doc.shape.DocShape;
import app.doc.shape.FieldProcessor;
import app.doc.shape.LayoutNode;
import app.doc.shape.RequestBatch;
import app.doc.shape.ShapeRecord;
import app.doc.shape.ShapeRecordElement;
import app.doc.shape.TextBlock;
import app.docx.layout.ConvertContext;
import app.docx.parts.ElementWriter;
import app.drawing.shape.BlipFill;
import app.drawing.shape.BorderInfo;
import app.drawing.shape.ColorFill;
import app.drawing.shape.LineStyle;
import app.drawing.shape.ShapeGeom;
import app.drawing.shape.ShapeStyle;
import app.drawing.shape.SolidFill;
import app.drawing.shape.Transform;
import app.doc.text.BodyProps;
import app.text.style.TextParagraph;
import app.drawing.shape.ParagraphProps;
import app.drawing.shape.PictureShape;
import app.drawing.shape.ShapeBounds;
import app.office.run.FieldRun;
import app.office.run.RenderItem;
import app.reader.Layouts;
import app.reader.ReaderView;
import app.text.style.IndentSettings;
import app.text.style.MeasureContext;
import word.convert.handler.BlockSpec;
import word.convert.handler.TextRun;

/**
 * Makes the layout node of one converted block: a paragraph becomes a TextBlock whose batch holds
 * a run for each piece of its text (size, weight, slant and colour from the character run) and
 * for each inline picture (a PictureShape at the picture's goal size and scaling); a
 * paragraph with drawing shapes becomes a ShapeRecordElement that holds the shapes and that
 * TextBlock (none when the paragraph has no text).
 * <p>
 * A field that begins in the paragraph (its begin mark, a CharacterRun) goes to a FieldProcessor
 * as FieldRuns (begin, the code POI reads for it, separator, end) with its result runs; the code's
 * run stands in the batch before the result, so a SYMBOL field's character and an EQ field's
 * picture show there, and the processor hides or marks the result.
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
                // a floating picture is drawn as its escher shape, placed and wrapped like the others
                Shape shape = context.document instanceof HWPFDocument
                        ? ShapeFactory.create((HWPFDocument) context.document, (OfficeDrawing) element) : null;
                if (shape != null) shapes.add(shape);
                else drawings.add((OfficeDrawing) element);
            }
            else if (element instanceof Picture) {
                runs.add(element);
                text = true;
            } else if (element instanceof CharacterRun) {
                runs.add(element);
            } else if (element instanceof TextRun) {
                TextRun run = (TextRun) element;
                runs.add(run);
                if (first == null) first = run.run;
                if (!clean(run.text).trim().isEmpty()) text = true;
            }
        }
        MeasureContext measure = new MeasureContext();
        readParagraph(paragraph, measure.paragraphProps, context.document);
        if (context.document instanceof HWPFDocument) {
            measure.paragraphProps.defaultTab = Layouts.toPixels(((HWPFDocument) context.document).getDocProperties().getDxaTab());
        }
        TextBlock block = new TextBlock(measure);
        block.mode = spec.mode;
        RequestBatch batch = new RequestBatch(config, measure, 0);
        block.setPage(batch);
        if (spec.label != null && spec.label.text != null) {
            // the label ends in what follows its number: a tab, a space, or nothing
            RenderItem label = new RenderItem(symbols(spec.label.text));
            style(label, first);
            batch.submit(label);
        }
        Fields table = context.document instanceof HWPFDocument ? ((HWPFDocument) context.document).getFields() : null;
        // a header's or footer's fields are kept as the header document's (FieldsDocumentPart.HEADER), from its start
        Range stories = table != null ? ((HWPFDocument) context.document).getHeaderStoryRange() : null;
        boolean header = stories != null && paragraph != null && paragraph.getStartOffset() >= stories.getStartOffset()
                && paragraph.getStartOffset() < stories.getEndOffset();
        int base = header ? stories.getStartOffset() : 0;
        FieldProcessor fields = new FieldProcessor();
        ArrayDeque<Field> open = new ArrayDeque<>();
        // a paragraph that ends in a page break (\f in place of its mark) ends its section: that break is no page break of its own
        Object last = null;
        for (Object element : runs) if (element instanceof TextRun) last = element;
        boolean sectionEnd = paragraph != null && paragraph.text().endsWith("\f");
        // the paragraph mark is its last run
        if (paragraph != null && paragraph.numCharacterRuns() > 0) style(batch.mark = new RenderItem(""), paragraph.getCharacterRun(paragraph.numCharacterRuns() - 1));
        for (Object element : runs) {
            if (element instanceof Picture) {
                RenderItem item = picture(config, context, (Picture) element);
                batch.submit(item);
                fields.addRun(item);
                continue;
            }
            if (element instanceof CharacterRun) {
                CharacterRun cr = (CharacterRun) element;
                int at = cr.getStartOffset() - base + Math.max(0, cr.text().indexOf('\u0013'));
                closeFields(fields, open, at, block, config);
                Field field = table == null || inCode(open, at) ? null
                        : table.getFieldByStartOffset(header ? FieldsDocumentPart.HEADER : FieldsDocumentPart.MAIN, at);
                if (field != null) {
                    beginField(fields, field, cr, batch, (HWPFDocument) context.document, base);
                    open.push(field);
                }
                continue;
            }
            TextRun run = (TextRun) element;
            int at = run.run.getStartOffset() - base;
            closeFields(fields, open, at, block, config);
            // text inside a field's code (a nested field's) is read with the code
            if (inCode(open, at)) continue;
            String piece = clean(run.text);
            if (element == last && sectionEnd && piece.endsWith("\f")) piece = piece.substring(0, piece.length() - 1);
            if (piece.isEmpty()) continue;
            RenderItem item = new RenderItem(piece);
            style(item, run.run);
            item.props.settings.shadingFill = shading(context.document, run.run);
            batch.submit(item);
            fields.addRun(item);
        }
        if (paragraph != null) closeFields(fields, open, paragraph.getEndOffset() - base, block, config);
        for (RenderItem item : batch.getItems()) {
            if (item instanceof FieldRun && item.getShape() instanceof PictureShape) {
                // an equation's picture is drawn from the picture store, like the inline pictures
                BlipFill fill = ((PictureShape) item.getShape()).picFill;
                if (fill.imageData == null) continue;
                fill.imagePath = context.getPictureStore().savePicture(new java.io.ByteArrayInputStream(fill.imageData), PictureType.PNG, null);
                fill.imageData = null;
            }
        }
        if (shapes.isEmpty() && drawings.isEmpty()) return block;
        ShapeRecord record = new ShapeRecord(shapes, text ? block : null);
        for (Shape shape : shapes) {
            List<DocShape> drawn = new ArrayList<>();
            drawing(drawn, shape, ShapeRecord.boundsOf(shape), config, context);
            for (DocShape d : drawn) {
                d.getTransform().x -= Layouts.toPixels(shape.getRectangleLeft());
                d.getTransform().y -= Layouts.toPixels(shape.getRectangleTop());
            }
            record.drawn.put(shape, drawn);
        }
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
     * Hands a field that begins in the paragraph to the processor: its begin, its code (the text
     * after its begin mark, base being where its part's offsets start, in the begin run's size,
     * weight, slant and colour) and, where it has a result, its separator. The code's run goes in
     * the batch, where a renderer gives it the result.
     */
    private static void beginField(FieldProcessor fields, Field field, CharacterRun cr, RequestBatch batch, HWPFDocument doc, int base) {
        FieldRun begin = new FieldRun(FieldProcessor.TYPE_BEGIN, null);
        if (!fields.hasOpenField()) fields.setOpenField(begin);
        fields.addField(begin);
        String text = new Range(base + field.getMarkStartOffset() + 1,
                base + (field.hasSeparator() ? field.getMarkSeparatorOffset() : field.getMarkEndOffset()), doc).text();
        FieldRun code = new FieldRun(FieldProcessor.TYPE_INSTRUCTION, text.replaceAll("[\u0013\u0014\u0015]", ""));
        style(code, cr);
        code.props.style.color = code.paint.getColor();
        code.setPaint(null);   // the line breaker then takes the size a SYMBOL field's \s sets
        batch.submit(code);
        fields.addField(code);
        if (field.hasSeparator()) fields.addField(new FieldRun(FieldProcessor.TYPE_SEPARATOR, null));
    }

    /**
     * Ends the open fields that end at or before offset: each end goes to the processor, which
     * renders the field; the runs a renderer queues in the batch are laid out in it.
     */
    private static void closeFields(FieldProcessor fields, ArrayDeque<Field> open, int offset, TextBlock block, ReaderView config) {
        while (!open.isEmpty() && open.peek().getFieldEndOffset() <= offset) {
            open.pop();
            FieldRun end = new FieldRun(FieldProcessor.TYPE_FIELD_END, null);
            fields.addField(end);
            fields.setOpenField(end);
            fields.processFieldEnd(FieldProcessor.TYPE_FIELD_END, block, config);
            RequestBatch batch = block.getPage();
            for (RenderItem item : new ArrayList<>(batch.items)) batch.submitItem(item, true);
        }
    }

    /** Whether offset lies in the code (before the separator) of one of the open fields. */
    private static boolean inCode(ArrayDeque<Field> open, int offset) {
        for (Field f : open) {
            int codeEnd = f.hasSeparator() ? f.getMarkSeparatorOffset() : f.getMarkEndOffset();
            if (offset >= f.getFieldStartOffset() && offset < codeEnd) return true;
        }
        return false;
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

    /**
     * Adds the DocShapes that draw a shape in frame (pixels): a group's members each in its part of
     * the group's frame (their child anchors in the group's coordinate space), else the shape with
     * its geometry (its type's preset), its fill (a colour, or a picture: its own or the fill's),
     * its outline in its line colour and width, and its text: a text box's paragraphs, or the
     * WordArt text stretched over the frame in the fill colour.
     */
    private static void drawing(List<DocShape> out, Shape shape, RectF frame, ReaderView config, ConvertContext context) {
        if (shape instanceof ShapeGroup) {
            Rect space = shape.getSpgrRect();
            for (Shape child : ((ShapeGroup) shape).getGroupShapeList()) {
                EscherChildAnchorRecord a = child.getEscherChildAnchorRecord();
                if (a == null || space == null || space.width() == 0 || space.height() == 0) continue;
                float sx = frame.width() / space.width(), sy = frame.height() / space.height();
                drawing(out, child, new RectF(frame.left + (a.getDx1() - space.left) * sx, frame.top + (a.getDy1() - space.top) * sy,
                        frame.left + (a.getDx2() - space.left) * sx, frame.top + (a.getDy2() - space.top) * sy), config, context);
            }
            return;
        }
        DocShape d = new DocShape();
        Transform t = d.getTransform();
        t.x = frame.left;
        t.y = frame.top;
        t.width = frame.width();
        t.height = frame.height();
        t.rotation = shape.getRotation();
        t.flipHorizontal = shape.getFlipHorizontal();
        t.flipVertical = shape.getFlipVertical();
        byte[] picture = shape.getPictureData(0);
        d.fill = picture != null ? pictureShape(config, context, picture, PictureType.findMatchingType(picture)).picFill
                : shape.generateTxFill(context, 0, config);
        if (d.fill instanceof BlipFill && ((BlipFill) d.fill).imageData != null) {
            BlipFill fill = (BlipFill) d.fill;
            fill.imagePath = context.getPictureStore().savePicture(new java.io.ByteArrayInputStream(fill.imageData), fill.pictureType, null);
            fill.imageData = null;
        }
        org.apache.poi.external.and.awt.Color line = shape.getLineColor();
        if (line != null && picture == null) {
            d.lineStyle = new LineStyle();
            d.lineStyle.width = (float) shape.getLineWidth() * 4 / 3;
            d.lineStyle.fill = new SolidFill(line.getRGB());
        }
        d.textBounds = new RectF(0, 0, t.width, t.height);
        String art = shape instanceof GTextShape ? ((GTextShape) shape).getGeoText() : null;
        if (art != null) {
            TextParagraph p = new TextParagraph();
            p.text = art.trim();
            p.paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            p.paint.setTextSize(t.height * 0.8f);
            p.paint.setColor(d.fill instanceof ColorFill ? ((ColorFill) d.fill).color : Color.BLACK);
            float width = p.paint.measureText(p.text);
            if (width > 0) p.paint.setTextScaleX(t.width / width);
            d.bodyProps = new BodyProps();
            d.bodyProps.paragraphs.add(p);
            d.fill = null;
            d.lineStyle = null;
            out.add(d);
            return;
        }
        ShapeStyle style = new ShapeStyle();
        RectF box = new RectF(0, 0, t.width, t.height);
        String prst = shape.getShapeType() == 75 ? "rect" : shape.getShapeName();
        style.path = prst == null ? null : ShapePath.outline(prst, box);
        if (style.path == null) {
            style.path = new Path();
            style.path.addRect(box, Path.Direction.CW);
        }
        style.closed = !"line".equals(prst);
        style.filled = true;
        if (!style.closed) style.mode = "none";
        d.geometry = new ShapeGeom();
        d.geometry.shapes.add(style);
        Range range = shape.getTextBoxRange(0);
        if (range != null) {
            d.bodyProps = new BodyProps();
            d.bodyProps.insets.leftInset = shape.getTextLeft();
            d.bodyProps.insets.topInset = shape.getTextTop();
            for (int i = 0; i < range.numParagraphs(); i++) {
                Paragraph p = range.getParagraph(i);
                TextParagraph paragraph = new TextParagraph();
                paragraph.text = clean(p.text()).replaceAll("[\u0001\u0008]", "");
                RenderItem look = new RenderItem();
                style(look, p.numCharacterRuns() > 0 ? p.getCharacterRun(0) : null);
                paragraph.paint = look.paint != null ? look.paint : new TextPaint(Paint.ANTI_ALIAS_FLAG);
                d.bodyProps.paragraphs.add(paragraph);
            }
        }
        out.add(d);
    }

    /** A picture shape drawing the picture's bytes, written to the context's picture store. */
    public static PictureShape pictureShape(ReaderView config, ConvertContext context, byte[] data, PictureType type) {
        PictureShape shape = new PictureShape();
        shape.picFill = new BlipFill(config);
        shape.picFill.pictureType = type;
        shape.picFill.imagePath = context.getPictureStore().savePicture(new java.io.ByteArrayInputStream(data), type, null);
        return shape;
    }

    /**
     * The Symbol font's encoding of 0x20..0xFF as Unicode characters; U+FFFD where a code stands
     * for none (0x7F..0x9F, 0xF0, 0xFF) or only for a piece no Unicode character gives (0x60).
     */
    private static final String SYMBOL_ENCODING =
              " !\u2200#\u2203%&\u220D()\u2217+,\u2212./" // 0x20
            + "0123456789:;<=>?" // 0x30
            + "\u2245\u0391\u0392\u03A7\u0394\u0395\u03A6\u0393\u0397\u0399\u03D1\u039A\u039B\u039C\u039D\u039F" // 0x40
            + "\u03A0\u0398\u03A1\u03A3\u03A4\u03A5\u03C2\u03A9\u039E\u03A8\u0396[\u2234]\u22A5_" // 0x50
            + "\uFFFD\u03B1\u03B2\u03C7\u03B4\u03B5\u03C6\u03B3\u03B7\u03B9\u03D5\u03BA\u03BB\u03BC\u03BD\u03BF" // 0x60
            + "\u03C0\u03B8\u03C1\u03C3\u03C4\u03C5\u03D6\u03C9\u03BE\u03C8\u03B6{|}\u223C\uFFFD" // 0x70
            + "\uFFFD\uFFFD\uFFFD\uFFFD\uFFFD\uFFFD\uFFFD\uFFFD\uFFFD\uFFFD\uFFFD\uFFFD\uFFFD\uFFFD\uFFFD\uFFFD" // 0x80
            + "\uFFFD\uFFFD\uFFFD\uFFFD\uFFFD\uFFFD\uFFFD\uFFFD\uFFFD\uFFFD\uFFFD\uFFFD\uFFFD\uFFFD\uFFFD\uFFFD" // 0x90
            + "\u20AC\u03D2\u2032\u2264\u2044\u221E\u0192\u2663\u2666\u2665\u2660\u2194\u2190\u2191\u2192\u2193" // 0xA0
            + "\u00B0\u00B1\u2033\u2265\u00D7\u221D\u2202\u2022\u00F7\u2260\u2261\u2248\u2026\u23D0\u23AF\u21B5" // 0xB0
            + "\u2135\u2111\u211C\u2118\u2297\u2295\u2205\u2229\u222A\u2283\u2287\u2284\u2282\u2286\u2208\u2209" // 0xC0
            + "\u2220\u2207\u00AE\u00A9\u2122\u220F\u221A\u22C5\u00AC\u2227\u2228\u21D4\u21D0\u21D1\u21D2\u21D3" // 0xD0
            + "\u22C4\u3008\u00AE\u00A9\u2122\u2211\u239B\u239C\u239D\u23A1\u23A2\u23A3\u23A7\u23A8\u23A9\u23AA" // 0xE0
            + "\uFFFD\u3009\u222B\u2320\u23AE\u2321\u239E\u239F\u23A0\u23A4\u23A5\u23A6\u23AB\u23AC\u23AD\uFFFD"; // 0xF0

    /**
     * The Symbol font's private-use characters (U+F020..U+F0FF, as a bullet's U+F0B7) as the
     * characters they stand for in the Symbol encoding; one without any is left as it is.
     */
    public static String symbols(String text) {
        StringBuilder b = new StringBuilder(text);
        for (int i = 0; i < b.length(); i++) {
            char c = b.charAt(i);
            char m = c >= 0xF020 && c <= 0xF0FF ? SYMBOL_ENCODING.charAt(c - 0xF020) : '\uFFFD';
            if (m != '\uFFFD') b.setCharAt(i, m);
        }
        return b.toString();
    }

    /** Drops the paragraph and cell marks that end a run's text. */
    private static String clean(String text) {
        if (text == null) return "";
        return text.replace("\r", "").replace("\u0007", "");
    }

    /** The run's font size (half points, drawn in pixels), weight, slant, underline, strikethrough, colour and highlight. */
    private static void style(RenderItem item, CharacterRun cr) {
        if (cr == null) return;
        float size = Layouts.toPixels(cr.getFontSize() * 10L);
        item.props.settings.fontSize = size;
        item.props.settings.bold = cr.isBold();
        item.props.settings.italic = cr.isItalic();
        item.props.settings.underline = cr.getUnderlineCode() != 0 ? "single" : null;
        item.props.settings.strike = cr.isDoubleStrikeThrough() ? 2 : cr.isStrikeThrough() ? 1 : 0;
        int ico = cr.isHighlighted() ? cr.getHighlightedColor() : 0;
        item.props.settings.highlight = ico > 0 && ico < ElementWriter.ICO_COLORS.length ? 0xFF000000 | Integer.parseInt(ElementWriter.ICO_COLORS[ico], 16) : null;
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(size);
        if (cr.isBold()) paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setUnderlineText(item.props.settings.underline != null);
        paint.setStrikeThruText(item.props.settings.strike > 0);
        if (cr.isItalic()) paint.setTextSkewX(-0.25f);
        int bgr = cr.getIco24();
        // -1 is the automatic colour; Word keeps the others as 0x00BBGGRR.
        paint.setColor(bgr == -1 ? Color.BLACK
                : Color.rgb(bgr & 0xFF, (bgr >> 8) & 0xFF, (bgr >> 16) & 0xFF));
        item.setPaint(paint);
    }

    /**
     * The colour a run is shaded in, or null: the background of the SHD of its sprmCShd (or the
     * ico of its sprmCShd80), read from the CHPX that holds the run's start, as POI 3.17 reads
     * neither (and its SprmBuffer.findSprm skips a CHPX's first sprm); none where it is automatic.
     */
    private static Integer shading(Object document, CharacterRun cr) {
        List<CHPX> chpxs = document instanceof HWPFDocument ? ((HWPFDocument) document).getCharacterTable().getTextRuns() : new ArrayList<CHPX>();
        int low = 0, high = chpxs.size() - 1, at = cr.getStartOffset();
        while (low <= high) {
            int mid = (low + high) >>> 1;
            CHPX chpx = chpxs.get(mid);
            if (chpx.getEnd() <= at) low = mid + 1;
            if (chpx.getStart() > at) high = mid - 1;
            if (chpx.getEnd() <= at || chpx.getStart() > at) continue;
            SprmOperation shd = null, shd80 = null;
            for (SprmIterator it = chpx.getSprmBuf().iterator(); it.hasNext(); ) {
                SprmOperation op = it.next();
                if (op.getOperation() == (0xCA71 & 0x1FF)) shd = op;
                if (op.getOperation() == (0x4866 & 0x1FF)) shd80 = op;
            }
            if (shd != null) {
                int back = LittleEndian.getInt(shd.getGrpprl(), shd.getGrpprlOffset() + 4);
                return back >>> 24 == 0 ? Color.rgb(back & 0xFF, back >> 8 & 0xFF, back >> 16 & 0xFF) : null;
            }
            int ico = shd80 != null ? shd80.getOperand() >> 5 & 0x1F : 0;
            return ico > 0 && ico < ElementWriter.ICO_COLORS.length ? 0xFF000000 | Integer.parseInt(ElementWriter.ICO_COLORS[ico], 16) : null;
        }
        return null;
    }

    /** Borders, keep-lines, page break before, line spacing, alignment, spacing before and after, indents (pixels) and tab stops of the paragraph. */
    private static void readParagraph(Paragraph p, ParagraphProps props, Object document) {
        if (p == null) return;
        props.top = border(p.getTopBorder());
        props.bottom = border(p.getBottomBorder());
        props.left = border(p.getLeftBorder());
        props.right = border(p.getRightBorder());
        props.keepLines = p.keepOnPage();
        props.pageBreakBefore = p.pageBreakBefore();
        LineSpacingDescriptor spacing = p.getLineSpacing();
        props.lineSpacing = spacing == null || spacing.isEmpty() ? null : (float) spacing.toInt();
        props.firstLineIndent = p.getFirstLineIndent();
        int justification = p.getJustification();
        props.alignment = justification == 1 ? "center" : justification == 2 ? "right" : justification == 3 ? "both" : "left";
        props.spaceBefore = (float) Layouts.toPixels(p.getSpacingBefore());
        props.spaceAfter = (float) Layouts.toPixels(p.getSpacingAfter());
        props.indent = new IndentSettings();
        props.indent.startIndent = (float) Layouts.toPixels(p.getIndentFromLeft());
        props.indent.endIndent = (float) Layouts.toPixels(p.getIndentFromRight());
        props.indent.firstLineIndent = (float) Layouts.toPixels(p.getFirstLineIndent());
        // its tab stops (twips) with their alignments (the TBD's jc: left, centre, right, decimal)
        int[] tabs = p.getTabStopsPositions();
        java.util.Map<Integer, Integer> kinds = document instanceof HWPFDocument ? tabKinds((HWPFDocument) document, p) : new java.util.HashMap<Integer, Integer>();
        props.tabStops = new float[tabs != null ? tabs.length : 0];
        props.tabAlignments = new String[props.tabStops.length];
        for (int i = 0; i < props.tabStops.length; i++) {
            props.tabStops[i] = Layouts.toPixels(tabs[i]);
            Integer jc = kinds.get(tabs[i]);
            props.tabAlignments[i] = jc == null ? "left" : jc == 1 ? "center" : jc == 2 ? "right" : jc == 3 ? "decimal" : "left";
        }
    }

    /**
     * The alignments (jc) of the tab stops that the paragraph's own sprmPChgTabsPapx adds, by
     * position: its PAPX (found by the paragraph's start) read as the sprm lays them out (the
     * deleted positions, the added ones, then a TBD each), since POI 3.17 reads the TBDs from
     * the wrong place; stops of the style are left aligned.
     */
    private static java.util.Map<Integer, Integer> tabKinds(HWPFDocument document, Paragraph p) {
        java.util.Map<Integer, Integer> kinds = new java.util.HashMap<>();
        List<PAPX> papxs = document.getParagraphTable().getParagraphs();
        int low = 0, high = papxs.size() - 1, at = p.getStartOffset();
        while (low <= high) {
            int mid = (low + high) >>> 1;
            PAPX papx = papxs.get(mid);
            if (papx.getEnd() <= at) low = mid + 1;
            else if (papx.getStart() > at) high = mid - 1;
            else {
                SprmOperation sprm = papx.getSprmBuf().findSprm((short) 0xC60D);
                if (sprm == null) break;
                byte[] grpprl = sprm.getGrpprl();
                int offset = sprm.getGrpprlOffset();
                offset += 1 + 2 * grpprl[offset];
                int count = grpprl[offset++];
                for (int i = 0; i < count; i++) kinds.put((int) LittleEndian.getShort(grpprl, offset + 2 * i), grpprl[offset + 2 * count + i] & 7);
                break;
            }
        }
        return kinds;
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
