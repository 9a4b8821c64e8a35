package word.convert;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.apache.poi.ddf.DefaultEscherRecordFactory;
import org.apache.poi.ddf.EscherBSERecord;
import org.apache.poi.ddf.EscherBlipRecord;
import org.apache.poi.ddf.EscherContainerRecord;
import org.apache.poi.ddf.EscherOptRecord;
import org.apache.poi.ddf.EscherRecord;
import org.apache.poi.hpsf.SummaryInformation;
import org.apache.poi.hssf.record.crypto.Biff8EncryptionKey;
import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.HWPFDocumentCore;
import org.apache.poi.hwpf.model.DocumentProperties;
import org.apache.poi.hwpf.model.EscherRecordHolder;
import org.apache.poi.hwpf.model.FieldsDocumentPart;
import org.apache.poi.hwpf.model.FileInformationBlock;
import org.apache.poi.hwpf.model.PicturesTable;
import org.apache.poi.hwpf.model.shape.ShapeTextParam;
import org.apache.poi.hwpf.usermodel.Bookmark;
import org.apache.poi.hwpf.usermodel.CharacterRun;
import org.apache.poi.hwpf.usermodel.Field;
import org.apache.poi.hwpf.usermodel.OfficeDrawing;
import org.apache.poi.hwpf.usermodel.OleObject;
import org.apache.poi.hwpf.usermodel.Paragraph;
import org.apache.poi.hwpf.usermodel.Picture;
import org.apache.poi.hwpf.usermodel.PictureType;
import org.apache.poi.hwpf.usermodel.Range;
import org.apache.poi.hwpf.usermodel.Section;
import org.apache.poi.hwpf.usermodel.Table;
import org.apache.poi.poifs.filesystem.NPOIFSFileSystem;
import org.w3c.dom.Document;

import app.office.word.reader.model.layout.table.TableSpec;
import word.convert.handler.BlockSpec;

/**
 * Walks a Word 97-2003 document read by Apache POI (HWPF): the main text section by section,
 * paragraph by paragraph and run by run, then the other stories, and hands each part to the hooks
 * that a converter (PageProcessor) implements.
 * <p>
 * The static helpers at the end compute, from POI's public API, what the converter asks of the
 * document, its ranges and its drawings: POI reads a whole document at once, so the paging
 * helpers report everything as loaded.
 */
public abstract class BaseConverter {
    /** Field codes whose result is a picture: EMBED and INCLUDEPICTURE. */
    private static final int FIELD_EMBED = 58;
    private static final int FIELD_INCLUDEPICTURE = 67;

    private static final Set<HWPFDocumentCore> STREAM_LOADED = Collections.synchronizedSet(
            Collections.newSetFromMap(new WeakHashMap<HWPFDocumentCore, Boolean>()));
    private static final Set<HWPFDocumentCore> STOPPED = Collections.synchronizedSet(
            Collections.newSetFromMap(new WeakHashMap<HWPFDocumentCore, Boolean>()));
    private static final Map<Paragraph, Section> ROOT_SECTIONS =
            Collections.synchronizedMap(new WeakHashMap<Paragraph, Section>());
    private static final Map<DocumentProperties, Picture> BACKGROUND_PICTURES =
            Collections.synchronizedMap(new WeakHashMap<DocumentProperties, Picture>());

    /** Set while blocks are collected for replay; new BlockSpecs take it over. */
    protected boolean collectingBlocks;

    /**
     * Converts the whole document: a file opened for streaming goes through processRangeStart,
     * a single section through processSectionStart, several through processRange; then the other
     * stories.
     */
    public void convertDocument(HWPFDocumentCore document) {
        if (document instanceof HWPFDocument) {
            onSummaryInfo(document.getSummaryInformation());
        }
        Range range = document.getRange();
        if (isLoadStream(document)) {
            processRangeStart(document, range);
        } else if (range.numSections() == 1) {
            processSectionStart(document, range.getSection(0));
        } else {
            processRange(document, range);
        }
        onCoreDone(document);
        if (document instanceof HWPFDocument) {
            processStories((HWPFDocument) document);
        }
    }

    /** Sections one by one; the stories' strings are published once, at the latest at the end. */
    protected void processRangeStart(HWPFDocumentCore document, Range range) {
        boolean[] immediately = {true};
        for (int i = 0; i < range.numSections(); i++) {
            processSection(document, range.getSection(i), i, immediately);
        }
        if (immediately[0]) {
            notifyStories(document);
        }
    }

    protected void processRange(HWPFDocumentCore document, Range range) {
        for (int i = 0; i < range.numSections(); i++) {
            processSectionWithIndex(document, range.getSection(i), i);
        }
    }

    protected void processSectionStart(HWPFDocumentCore document, Section section) {
        processSectionWithIndex(document, section, 0);
    }

    /**
     * Footnotes, endnotes, comments, text boxes and headers/footers, in that order, as story
     * numbers 0-4; the headers and footers are then converted into blocks of mode 2.
     */
    private void processStories(HWPFDocument document) {
        Range[] stories = {document.getFootnoteRange(), document.getEndnoteRange(),
                document.getCommentsRange(), document.getMainTextboxRange(), document.getHeaderStoryRange()};
        for (int story = 0; story < stories.length; story++) {
            Range range = stories[story];
            onDocumentRange(document, story, range);
            onRangeString(document, range, story, range.text());
            for (int i = 0; i < range.numParagraphs(); i++) {
                Paragraph p = range.getParagraph(i);
                if (hasRange(document, p, i)) {
                    onDocumentRangeIndex(document, i, p);
                    onRangeStringIndex(document, p, i, p.text());
                }
            }
        }
        Range headers = document.getHeaderStoryRange();
        convertRangeToBlocks(document, headers, Integer.MIN_VALUE, false, headers.getStartOffset());
    }

    /**
     * One string for each paragraph of the main text but those in tables nested no deeper than
     * level (Integer.MIN_VALUE keeps all), without field codes, paragraph, section or cell marks
     * and picture or drawing anchors.
     */
    protected ArrayList<String> collectStrings(HWPFDocumentCore document, int level) {
        ArrayList<String> strings = new ArrayList<>();
        Range range = document.getRange();
        for (int i = 0; i < range.numParagraphs(); i++) {
            Paragraph p = range.getParagraph(i);
            if (p.isInTable() && p.getTableLevel() <= level) {
                continue;
            }
            strings.add(stripMarks(stripFieldCodes(p.text())).replace("\f", ""));
        }
        return strings;
    }

    /** Drops each field's code (from its begin mark to its separator, or to its end without one). */
    private static String stripFieldCodes(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        int inCode = 0;
        ArrayDeque<Boolean> open = new ArrayDeque<>(); // true while that field is in its code
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\u0013') {
                inCode++;
                open.push(Boolean.TRUE);
            } else if (c == '\u0014' && !open.isEmpty()) {
                if (open.peek()) {
                    open.pop();
                    open.push(Boolean.FALSE);
                    inCode--;
                }
            } else if (c == '\u0015' && !open.isEmpty()) {
                if (open.pop()) {
                    inCode--;
                }
            } else if (inCode == 0) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static String stripMarks(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c != '\r' && c != '\u0007' && c != '\u0013' && c != '\u0014' && c != '\u0015'
                    && c != '\u0001' && c != '\u0008') {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /** The runs of a paragraph; where bookmarks start in it, processBookmarks takes them. */
    protected void collectParagraphRuns(HWPFDocumentCore document, int index, Paragraph p, BlockSpec spec) {
        if (document instanceof HWPFDocument) {
            Map<Integer, List<Bookmark>> started = ((HWPFDocument) document).getBookmarks()
                    .getBookmarksStartedBetween(p.getStartOffset(), p.getEndOffset());
            if (started != null && !started.isEmpty()) {
                List<Bookmark> bookmarks = new ArrayList<>();
                for (List<Bookmark> list : started.values()) {
                    bookmarks.addAll(list);
                }
                processBookmarks(document, p, index, bookmarks, spec);
                return;
            }
        }
        collectRangeRuns(document, index, p, spec);
    }

    /**
     * Hands the runs of a range to the hooks: text to addTextRuns (field results to addText),
     * pictures, OLE objects, drawings and field starts to their handlers. Field codes are skipped.
     */
    protected void collectRangeRuns(HWPFDocumentCore document, int index, Range range, BlockSpec spec) {
        HWPFDocument doc = document instanceof HWPFDocument ? (HWPFDocument) document : null;
        PicturesTable pictures = doc != null ? doc.getPicturesTable() : null;
        boolean inCode = false;
        boolean inResult = false;
        ArrayDeque<Boolean> fields = new ArrayDeque<>(); // true while that field is in its code
        for (int i = 0; i < range.numCharacterRuns(); i++) {
            CharacterRun cr;
            try {
                cr = range.getCharacterRun(i);
            } catch (IllegalArgumentException e) {
                // POI clips a run that ends before the range starts to a reversed, empty range
                // (seen in an empty header story after a field that ends the text): no text.
                continue;
            }
            if (isSpecialRun(cr)) {
                continue;
            }
            String text = cr.text();
            if (cr.isSpecialCharacter()) {
                for (int k = 0; k < text.length(); k++) {
                    char c = text.charAt(k);
                    if (c == '\u0013') {
                        inCode = true;
                        fields.push(Boolean.TRUE);
                        Field field = doc == null ? null : doc.getFields()
                                .getFieldByStartOffset(FieldsDocumentPart.MAIN, cr.getStartOffset() + k);
                        boolean isImage = field != null
                                && (field.getType() == FIELD_EMBED || field.getType() == FIELD_INCLUDEPICTURE);
                        handleField(cr, spec, isImage);
                    } else if (c == '\u0014') {
                        if (!fields.isEmpty() && fields.peek()) {
                            fields.pop();
                            fields.push(Boolean.FALSE);
                        }
                        inCode = fields.contains(Boolean.TRUE);
                        inResult = true;
                    } else if (c == '\u0015') {
                        if (!fields.isEmpty()) {
                            fields.pop();
                        }
                        inCode = fields.contains(Boolean.TRUE);
                        inResult = !fields.isEmpty();
                    } else if (!inCode && pictures != null && pictures.hasPicture(cr)) {
                        readPicture(doc, cr, pictures.extractPicture(cr, true), inResult, spec);
                    } else if (!inCode && c == '\u0008' && doc != null) {
                        readDrawing(doc, cr, spec);
                    }
                }
                continue;
            }
            if (inCode) {
                continue;
            }
            String out = stripMarks(text);
            if (inResult) {
                addText(cr, out, spec);
            } else {
                addTextRuns(cr, out, spec);
            }
        }
    }

    private void readPicture(HWPFDocument doc, CharacterRun cr, Picture picture, boolean inField, BlockSpec spec) {
        if (cr.isOle2()) {
            handleOle(cr, picture, spec, new OleObject(doc.getObjectsPool().getObjectById("_" + cr.getPicOffset()), picture));
        } else if (inField) {
            handleEmbeddedPicture(doc, cr, picture, spec);
        } else {
            handlePicture(cr, true, picture, spec);
        }
        onPicture(true, picture, spec);
    }

    private void readDrawing(HWPFDocument doc, CharacterRun cr, BlockSpec spec) {
        OfficeDrawing drawing = doc.getOfficeDrawingsMain().getOfficeDrawingAt(cr.getStartOffset());
        if (drawing == null) {
            return;
        }
        byte[] data = drawing.getPictureData();
        if (data != null) {
            handleDrawingImage(cr, drawing, data, PictureType.findMatchingType(data), spec, new ByteArrayInputStream(data));
        } else if (hasShapeText(doc, new ShapeTextParam(cr, drawing))) {
            handleShape(doc, cr, drawing, spec);
        } else {
            handleShapeDrawing(doc, cr, drawing, spec);
        }
    }

    protected abstract void notifyStories(HWPFDocumentCore document);

    protected abstract void handleShape(HWPFDocument document, CharacterRun cr, OfficeDrawing shape, BlockSpec spec);

    protected abstract void addText(CharacterRun cr, String outString, BlockSpec spec);

    protected abstract void processSection(HWPFDocumentCore document, Section section, int offset, boolean[] immediately);

    protected abstract void onSummaryInfo(SummaryInformation info);

    protected abstract void onDocumentRange(HWPFDocument document, int storyNumber, Range range);

    protected abstract void onRangeString(HWPFDocumentCore document, Range range, int storyNumber, String str);

    protected abstract void onPicture(boolean isLayout, Picture picture, BlockSpec block);

    protected abstract void onCoreDone(HWPFDocumentCore core);

    protected abstract boolean isSpecialRun(CharacterRun cr);

    protected abstract void addTextRuns(CharacterRun cr, String outString, BlockSpec spec);

    protected abstract void processBookmarks(HWPFDocumentCore wordDocument, Range r, int index, List<Bookmark> bookmarks, BlockSpec spec);

    protected abstract void handlePicture(CharacterRun cr, boolean isLayout, Picture pic, BlockSpec spec);

    protected abstract void handleOle(CharacterRun cr, Picture pic, BlockSpec spec, OleObject ole);

    protected abstract void handleDrawingImage(CharacterRun cr, OfficeDrawing shape, byte[] b, PictureType pictureType, BlockSpec spec, java.io.InputStream pictureData);

    protected abstract void handleEmbeddedPicture(HWPFDocument wordDocument, CharacterRun cr, Picture pic, BlockSpec spec);

    protected abstract void handleShapeDrawing(HWPFDocument wordDocument, CharacterRun cr, OfficeDrawing shape, BlockSpec spec);

    protected abstract void onDocumentRangeIndex(HWPFDocument document, int storyNumber, Range range);

    protected abstract boolean hasShapeText(HWPFDocumentCore document, ShapeTextParam param);

    protected abstract void onRangeStringIndex(HWPFDocumentCore document, Range range, int storyNumber, String str);

    protected abstract void handleField(CharacterRun cr, BlockSpec spec, boolean isImage);

    protected abstract boolean hasRange(HWPFDocumentCore document, Range range, int index);

    protected abstract float processParagraph(HWPFDocumentCore wordDocument, Paragraph p, BlockSpec spec, int listOffsetForTable, String label);

    protected abstract void processSectionWithIndex(HWPFDocumentCore document, Section range, int offset);

    protected abstract void convertRangeToBlocks(HWPFDocumentCore document, Range range, int level, boolean isCell, int offset);

    protected abstract void processTableRows(HWPFDocumentCore wordDocument, Table table, BlockSpec spec, TableSpec tableSpec);

    public abstract Document getDom();

    // ---- The document, read with POI ----

    /** Opens a .doc read-only for streaming conversion (convertDocument then goes section by section). */
    protected static HWPFDocumentCore loadDocFileAndStream(File file) throws IOException {
        NPOIFSFileSystem fs = new NPOIFSFileSystem(file, true);
        try {
            HWPFDocument document = new HWPFDocument(fs.getRoot());
            STREAM_LOADED.add(document);
            return document;
        } catch (IOException | RuntimeException e) {
            fs.close();
            throw e;
        }
    }

    /** Opens a .doc, decrypting it with the password where it is encrypted. */
    protected static HWPFDocumentCore loadDoc(File file, String password) throws IOException {
        Biff8EncryptionKey.setCurrentUserPassword(password);
        NPOIFSFileSystem fs = new NPOIFSFileSystem(file, true);
        try {
            return new HWPFDocument(fs.getRoot());
        } catch (IOException | RuntimeException e) {
            fs.close();
            throw e;
        } finally {
            Biff8EncryptionKey.setCurrentUserPassword(null);
        }
    }

    /** POI parses the text tables when it opens the file; this builds the main text's paragraph index. */
    protected static void parserDocument(HWPFDocumentCore document) {
        document.getRange().numParagraphs();
    }

    protected static boolean isLoadStream(HWPFDocumentCore document) {
        return STREAM_LOADED.contains(document);
    }

    /** A stop request for the document, checked between the rows of long tables. */
    protected static void setStop(HWPFDocumentCore document, boolean stop) {
        if (stop) {
            STOPPED.add(document);
        } else {
            STOPPED.remove(document);
        }
    }

    protected static boolean isStoped(HWPFDocumentCore document) {
        return STOPPED.contains(document);
    }

    protected static ArrayList<Section> getAllSection(Range range) {
        ArrayList<Section> sections = new ArrayList<>();
        for (int i = 0; i < range.numSections(); i++) {
            sections.add(range.getSection(i));
        }
        return sections;
    }

    /** The section of range that holds the start of part (a paragraph or a table). */
    protected static Section getSection(Range range, Range part) {
        Section root = part instanceof Paragraph ? ROOT_SECTIONS.get(part) : null;
        if (root != null) {
            return root;
        }
        int n = range.numSections();
        for (int i = 0; i < n; i++) {
            Section s = range.getSection(i);
            if (part.getStartOffset() < s.getEndOffset()) {
                return s;
            }
        }
        return n > 0 ? range.getSection(n - 1) : null;
    }

    protected static void setRootSection(Paragraph p, Section section) {
        if (section != null) {
            ROOT_SECTIONS.put(p, section);
        }
    }

    /** POI holds every paragraph once the range is indexed; indexing is what loads them. */
    protected static void loadAllParapraphs(Range range) {
        range.numParagraphs();
    }

    /** A section's paragraphs are all there once POI indexed them. */
    protected static boolean canLoad(Section section) {
        return true;
    }

    protected static void nextAutoParse(Section section) {
        section.numParagraphs();
    }

    /** Whether paragraphs remain to be parsed after those indexed: never with POI. */
    protected static boolean haveParagraphs(Section section) {
        return false;
    }

    /** The paragraphs of the rows read at once: all of the table's. */
    protected static int getPageRowsParagraphs(Table table) {
        return table.numParagraphs();
    }

    protected static int getNextRowStartParagraph(Table table) {
        return table.numParagraphs();
    }

    protected static void reset(Table table) {
        table.numRows();
    }

    protected static int getPageRows(Table table) {
        return table.numRows();
    }

    /** POI reads a table whole, so no table is ever split across row pages. */
    protected static void setTableSplit(Table table, boolean split) {
    }

    protected static boolean isNotEmpty(String s) {
        return s != null && s.length() > 0;
    }

    // ---- Drawings and the page background ----

    /**
     * The Dop2003 flag fDispBkSpSaved (display the background shape): bit 7 of the byte at 598 of
     * the document properties, which POI keeps only as far as Dop97.
     */
    protected static boolean isFdispbkspsaved(HWPFDocument document) {
        FileInformationBlock fib = document.getFileInformationBlock();
        int at = fib.getFcDop() + 598;
        byte[] table = document.getTableStream();
        return fib.getLcbDop() > 598 && at < table.length && (table[at] & 0x80) != 0;
    }

    /** The shapes that are direct children of the drawings (the page background among them). */
    protected static List<EscherContainerRecord> getDgSpContainers(EscherRecordHolder holder) {
        List<EscherContainerRecord> shapes = new ArrayList<>();
        for (EscherContainerRecord dg : holder.getDgContainers()) {
            for (EscherContainerRecord child : dg.getChildContainers()) {
                if (child.getRecordId() == EscherContainerRecord.SP_CONTAINER) {
                    shapes.add(child);
                }
            }
        }
        return shapes;
    }

    protected static EscherOptRecord getEscherOptRecord(EscherContainerRecord container) {
        return container.getChildById(EscherOptRecord.RECORD_ID);
    }

    /** The picture of a blip store entry, read from the WordDocument stream where the entry points there. */
    protected static EscherBlipRecord getBlipRecord(EscherBSERecord bse, byte[] mainStream) {
        if (bse.getBlipRecord() != null) {
            return bse.getBlipRecord();
        }
        int offset = bse.getOffset();
        if (mainStream == null || offset < 0 || offset + 8 > mainStream.length) {
            return null;
        }
        DefaultEscherRecordFactory factory = new DefaultEscherRecordFactory();
        EscherRecord record = factory.createRecord(mainStream, offset);
        if (!(record instanceof EscherBlipRecord)) {
            return null;
        }
        record.fillFields(mainStream, offset, factory);
        return (EscherBlipRecord) record;
    }

    protected static void setBackgroundPicture(DocumentProperties dop, Picture picture) {
        BACKGROUND_PICTURES.put(dop, picture);
    }

    /** The page background picture found while the document's sections were reported, or null. */
    public static Picture getBackgroundPicture(DocumentProperties dop) {
        return BACKGROUND_PICTURES.get(dop);
    }
}
