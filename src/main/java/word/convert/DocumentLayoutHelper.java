/*
 * Turns a Word document's sections, table cells, borders and header or footer stories into the
 * layout layer's models. buildSectionInfos converts each POI Section and its SectionSprms into a
 * SectionInfo measured in pixels. For .doc files it also installs a storyRows callback, which
 * later calls story; story reads a header or footer through a separate PageProcessor and caches
 * the resulting blocks by the story's start. buildElement wraps each body paragraph's element and
 * stores it as context.lastElement, comparing its paragraph properties with the previous element's
 * through sameParagraphProps. The ReaderView and ConvertContext given at construction go into
 * every ElementFactory call.
 */
package word.convert;

import app.doc.shape.AbstractLayoutNode;
import app.doc.shape.CellProps;
import app.doc.shape.ContextElementWriter;
import app.doc.shape.LayoutNode;
import app.doc.shape.LoopPage;
import app.doc.shape.ShapeRecord;
import app.doc.shape.ShapeRecordElement;
import app.docx.layout.ConvertContext;
import app.docx.parts.DocxExporter;
import app.docx.parts.ElementWriter;
import app.docx.parts.SectionSprms;
import app.drawing.shape.BorderInfo;
import app.drawing.shape.LineStyle;
import app.drawing.shape.SolidFill;
import app.drawing.shape.ParagraphProps;
import app.reader.Layouts;
import app.reader.ReaderView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.model.FileInformationBlock;
import org.apache.poi.hwpf.model.GenericPropertyNode;
import org.apache.poi.hwpf.model.PlexOfCps;
import org.apache.poi.hwpf.usermodel.BorderCode;
import org.apache.poi.hwpf.usermodel.HeaderStories;
import org.apache.poi.hwpf.usermodel.Paragraph;
import org.apache.poi.hwpf.usermodel.Range;
import org.apache.poi.hwpf.usermodel.Section;
import org.apache.poi.hwpf.usermodel.ShadingDescriptor;
import org.apache.poi.hwpf.usermodel.TableCell;

import word.SectionInfo;
import word.convert.factory.ElementFactory;
import word.convert.handler.BlockSpec;
import app.office.word.reader.model.layout.table.CellSpec;
import app.office.word.reader.model.layout.table.RowSpec;

/**
 * One instance keeps the header-story cache for the document in context.document, and cached
 * blocks are keyed only by character offset.
 */
public class DocumentLayoutHelper {
    ReaderView config;

    /**
     * Supplies document, which section building and stories read, and lastElement, which
     * buildElement reads and replaces on each call.
     */
    ConvertContext context;

    public DocumentLayoutHelper( ReaderView config, ConvertContext context) {

        this.config = config;
        this.context = context;
    }

    public ArrayList<SectionInfo> buildSectionInfos(ArrayList<Section> allSections) {
        // A null list gives null rather than an empty list, so callers must check.
        ArrayList<SectionInfo> sections = null;
        if (allSections == null) return sections;
        sections = new ArrayList<>();
        Section sp;
        for (int i = 0, len = allSections.size(); i < len; i++) {
            sp = allSections.get(i);
            SectionInfo s = new SectionInfo();
            // Section settings that POI's Section does not expose come from SectionSprms, looked
            // up by the section's index; a non-HWPF document passes null.
            SectionSprms sprms = new SectionSprms(context.document instanceof HWPFDocument ? (HWPFDocument) context.document : null, i);
            // Page sizes and margins go from twips to pixels through Layouts.toPixels, while the
            // line pitch uses toLineHeight instead.
            s.pageWidth = Layouts.toPixels((long) sp.getPageWidth());
            s.pageHeight = Layouts.toPixels((long) sp.getPageHeight());
            s.marginBottom = Layouts.toPixels((long) sp.getMarginBottom());
            s.marginLeft = Layouts.toPixels((long) sp.getMarginLeft());
            s.marginTop = Layouts.toPixels((long) sp.getMarginTop());
            s.marginRight = Layouts.toPixels((long) sp.getMarginRight());
            s.linePitch = Layouts.toLineHeight((long) sprms.getLinePitch());
            s.headerTop = Layouts.toPixels((long) sprms.getHeaderTop());
            s.headerBottom = Layouts.toPixels((long) sprms.getHeaderBottom());
            // Header stories and the even/odd flag exist only for HWPF documents; for any other
            // document, headerStories and storyRows stay unset.
            if(context.document instanceof HWPFDocument){
                s.headerStories = new HeaderStories((HWPFDocument) context.document);
                s.evenAndOddHeaders = ((HWPFDocument) context.document).getDocProperties().isFFacingPages();
                // The loop index is copied into a final local so the lambda captures this
                // section's number, not the loop variable.
                final int index = i;
                s.storyRows = kind -> story(s.headerStories, index, kind);
            }
            s.clm = sprms.getClm();

            s.type = sprms.getType();
            s.titlePage = sprms.getFTitlePage();
            s.numColumns = sp.getNumColumns();
            s.lineBetween = sprms.getFLBetween();
            s.columnSpace = sp.getDistanceBetweenColumns();
            // Explicit column widths are read only for sections with more than one column that are
            // not evenly spaced; evenly spaced sections keep just numColumns and columnSpace.
            if (s.numColumns > 1 && !sp.isColumnsEvenlySpaced()) {
                s.columnWidths = sprms.getArrWidth();
                s.columnSpaces = sprms.getArrSpace();
                // When no widths were stored, the text width is split evenly. With page width
                // 12240, margins of 1440 each, space 720 and 2 columns: (9360 + 720) / 2 - 720 =
                // 4320 per column, and the spaces become 720 then 0, so 4320 + 720 + 4320 fills
                // the 9360.
                if (s.columnWidths == null || s.columnWidths.length == 0) {
                    s.columnWidths = new short[s.numColumns];
                    int pageWithMinus = (short) (sp.getPageWidth() - sp.getMarginLeft() - sp.getMarginRight()) + s.columnSpace;
                    short wp = (short) ((pageWithMinus) / s.numColumns - s.columnSpace);
                    // Stored spaces are kept only when there is exactly one per column, and the
                    // loop below overwrites them either way.
                    if (s.columnSpaces == null || s.columnSpaces.length != s.numColumns) {
                        s.columnSpaces = new short[s.numColumns];
                    }
                    for (int x = 0; x < s.numColumns; x++) {
                        s.columnWidths[x] = wp;
                        if (x != s.numColumns - 1) {
                            s.columnSpaces[x] = (short) s.columnSpace;
                        } else {
                            s.columnSpaces[x] = 0;
                        }
                    }
                }
            }
            s.endOffset = sp.getEndOffset();
            sections.add(s);
        }
        return sections;
    }


    /**
     * The cell's borders (POI's border codes) as line styles: width, colour and dashes; null where
     * it has none; its width (between its edges in the row's TAP) and its shading's colour (the
     * row's, RowSpec.getCellShading; none where it is automatic).
     */
    public CellProps cellProps(TableCell cell, ShadingDescriptor shading) {
        CellProps props = new CellProps();
        props.width = Layouts.toPixels(cell.getWidth());
        // Without a descriptor the value is -1, whose top byte is non-zero, so no shading is set.
        // A colour is written only when the top byte is zero, as RRGGBB from a value stored low
        // byte first: 0x00336699 gives "996633".
        int back = shading != null ? shading.getCvBack().getValue() : -1;
        if (back >>> 24 == 0) props.shading = String.format("%02X%02X%02X", back & 0xFF, back >> 8 & 0xFF, back >> 16 & 0xFF);
        // Each edge goes through lineStyle, so an edge without a border stays null rather than
        // becoming an invisible line.
        props.topBorder = lineStyle(cell.getBrcTop());
        props.bottomBorder = lineStyle(cell.getBrcBottom());
        props.leftBorder = lineStyle(cell.getBrcLeft());
        props.rightBorder = lineStyle(cell.getBrcRight());
        return props;
    }

    /** A border's line: its width (eighths of a point) in pixels, its ico colour, dotted (6) or dashed (7, 22). */
    private static LineStyle lineStyle(BorderCode code) {
        // A missing or empty border code, or one of type 0 or 255, yields null, meaning no line is
        // drawn.
        if (code == null || code.isEmpty() || code.getBorderType() == 0 || code.getBorderType() == 255) return null;
        LineStyle style = new LineStyle();
        // The width is divided by 6 and floored at 1, so a line width of 12 gives 2 and any width
        // below 6 gives 1.
        style.width = Math.max(1f, code.getLineWidth() / 6f);
        int ico = code.getColor();
        // An ico index is looked up as a hex string in ElementWriter.ICO_COLORS and made opaque;
        // an index of 0 or one out of range falls back to opaque black.
        style.fill = new SolidFill(ico > 0 && ico < ElementWriter.ICO_COLORS.length
                ? 0xFF000000 | Integer.parseInt(ElementWriter.ICO_COLORS[ico], 16) : 0xFF000000);
        int type = code.getBorderType();
        // Every other border type draws as a solid line, with no dash preset.
        style.dashPreset = type == 6 ? "sysDot" : type == 7 || type == 22 ? "dash" : null;
        return style;
    }

    /** PlcfHdd's order of a section's six stories (even header, odd header, even footer, odd footer, first header, first footer) by kind. */
    private static final int[] STORY_ORDER = {1, 4, 0, 3, 5, 2};
    /** The blocks of each header story read so far, by its start, and what reads them. */
    private final Map<Integer, List<BlockSpec>> storyBlocks = new HashMap<>();
    /**
     * Created on first use and reused for every story. Because it is a PageProcessor of its own,
     * its list numbering is kept apart from the body's.
     */
    private PageProcessor storyReader;

    /**
     * The rows of a .doc section's header or footer (kind as SectionInfo.storyRows), each
     * paragraph's through ElementFactory (a table's cells' paragraphs one below the other): the
     * section's own story in the header document (PlcfHdd: six a section, after the six
     * separators' stories), else the one of the section before; the story's last paragraph mark
     * ends it and shows nothing.
     */
    private List<AbstractLayoutNode> story(HeaderStories stories, int index, int kind) {
        // An empty list comes back when the document has no PlcfHdd, or when no section up to this
        // one has a non-empty story of this kind.
        List<AbstractLayoutNode> rows = new ArrayList<>();
        HWPFDocument document = (HWPFDocument) context.document;
        FileInformationBlock fib = document.getFileInformationBlock();
        if (fib.getPlcfHddSize() == 0) return rows;
        // Read with property size 0, so each entry gives only a story's character range within the
        // header document.
        PlexOfCps plex = new PlexOfCps(document.getTableStream(), fib.getPlcfHddOffset(), fib.getPlcfHddSize(), 0);
        GenericPropertyNode story = null;
        // Walks back from this section to section 0 and takes the first story with a positive
        // length. For example, index 1 with kind 0 checks entry 6 + 6 + 1 = 13 first, then 6 + 0 +
        // 1 = 7.
        for (int s = index, i; s >= 0 && story == null; s--) {
            i = 6 + 6 * s + STORY_ORDER[kind];
            if (i < plex.length() && plex.getProperty(i).getEnd() > plex.getProperty(i).getStart()) story = plex.getProperty(i);
        }
        if (story == null) return rows;
        // Story positions are relative to the header document, so the header range's start offset
        // is added to get an absolute position. That position keys the cache, so sections that
        // inherit the same story share a single read.
        int start = stories.getRange().getStartOffset() + story.getStart();
        List<BlockSpec> blocks = storyBlocks.get(start);
        if (blocks == null) {
            if (storyReader == null) storyReader = new PageProcessor(config);
            DocxExporter.Collector collector = new DocxExporter.Collector();
            // Level Integer.MIN_VALUE makes every table paragraph be processed as a table, and the
            // collector gathers the blocks instead of any main listener.
            storyReader.convert(document, new Range(start, start + story.getEnd() - story.getStart() - 1, document), Integer.MIN_VALUE, collector);
            storyBlocks.put(start, blocks = collector.body);
        }
        // Rows are rebuilt from the cached blocks on every call, so each call returns new node
        // objects.
        for (BlockSpec block : blocks) storyRows(block, rows);
        return rows;
    }

    /**
     * Flattens a block into rows in document order: a table contributes its cells' blocks row by
     * row and cell by cell, recursing into nested tables. Unlike buildElement, this leaves
     * context.lastElement untouched.
     */
    private void storyRows(BlockSpec block, List<AbstractLayoutNode> rows) {
        if (block.isTable()) {
            for (RowSpec row : block.getTable().getRows()) {
                for (CellSpec cell : row.cells) for (BlockSpec inner : cell.blocks) storyRows(inner, rows);
            }
            return;
        }
        LayoutNode element = ElementFactory.create(config, context, block.section, block.paragraph, block, null);
        // A shape record gets a ContextElementWriter of its own; any other element gets a
        // LoopPage.
        rows.add(element instanceof ShapeRecordElement ? new ContextElementWriter(((ShapeRecordElement) element).getShapeRecord()) : new LoopPage(element));
    }

    /**
     * Two borders match when their order, index and level are equal. Two nulls match; a single
     * null does not.
     */
    public boolean sameBorder(BorderInfo b1, BorderInfo b2) {
        if (b1 == null && b2 == null) return true;
        if (b1 == null || b2 == null) return false;
        return b1.order == b2.order && b1.index == b2.index && b1.level == b2.level;
    }

    public boolean sameParagraphProps(ParagraphProps e1, ParagraphProps e2) {
        // If either argument is null, the properties never match.
        if (e1  == null || e2 == null) return false;
        if (sameBorder(e1.top, e2.top) &&
                sameBorder(e1.bottom, e2.bottom) &&
                sameBorder(e1.left, e2.left) &&
                sameBorder(e1.right, e2.right) &&
                sameBorder(e1.between, e2.between) &&
                (e1.keepLines == e2.keepLines) &&
                java.util.Objects.equals(e1.lineSpacing, e2.lineSpacing)) {
            // Positive first-line indents count as zero before the comparison, so 360 and 0 match
            // and -360 and -360 match, while -360 and 0 do not.
            int first1 = e1.firstLineIndent;
            int first2 = e2.firstLineIndent;
            if (first1 > 0) first1 = 0;
            if (first2 > 0) first2 = 0;
            if (first1 <= 0 && first1 == first2) return true;
        }

        return false;
    }

    public AbstractLayoutNode buildElement(Section s, Paragraph p, BlockSpec spec) {
        // The element is created before lastElement is updated, so the comparison below is made
        // against the previous paragraph's element.
        LayoutNode element = ElementFactory.create(config,context,s,p, spec, null);
        LayoutNode last = context.lastElement;
        if (last != null) {
            // When both share paragraph properties, the previous element's next link is cleared
            // and this element's previous is set to its own current properties.
            if(sameParagraphProps(last.getDocumentState().paragraphProps, element.getDocumentState().paragraphProps)){
                context.lastElement.getDocumentState().paragraphProps.next = null;
                element.getDocumentState().paragraphProps.previous = element.getDocumentState().paragraphProps.current;
            }
        }
        // lastElement is replaced on every call, shapes included, so the next paragraph compares
        // against this one.
        context.lastElement = element;
        AbstractLayoutNode parent;
        if(element instanceof ShapeRecordElement){
            ShapeRecord sr = ((ShapeRecordElement)element).getShapeRecord();
            // When the block already has a layout node, the shape record is attached to it and
            // that node is returned instead of a new one; the node must be a ContextElementWriter
            // or the cast fails.
            if(spec.layoutNode!=null){
                parent = spec.layoutNode;
                ((ContextElementWriter)parent).attach(sr);
                parent = spec.layoutNode;
            }else {
                parent = new ContextElementWriter(sr);
            }
        }else{
            parent = new LoopPage(element);
        }
        // The order is the paragraph's end offset, which gives each node a document position.
        parent.setOrder(p.getEndOffset());
        return parent;
    }
}
