/*
 * Converts a .doc file's paragraphs, tables and drawings into BlockSpec blocks by supplying
 * BaseConverter's hooks, and reports to one ConvertListener held in a field. load opens the file
 * and starts convertDocument. The range and section start hooks then announce the document, its
 * sections with the page background colour, and story strings before calling the base method, and
 * announce the first section after it. processSection and processParagraphs walk paragraphs in
 * order: a plain paragraph gets its runs and list label and goes to onBlock, while table
 * paragraphs go through processTable, which sends rows in batches via TableHandler. Pictures,
 * shapes, OLE objects and fields go to handler objects that live as long as the processor, as does
 * the list numbering state.
 */
package word.convert;

import app.reader.ReaderView;

import android.graphics.Color;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import org.apache.poi.ddf.EscherBSERecord;
import org.apache.poi.ddf.EscherContainerRecord;
import org.apache.poi.ddf.EscherProperty;
import org.apache.poi.ddf.EscherRGBProperty;
import org.apache.poi.ddf.EscherRecord;
import org.apache.poi.ddf.EscherSimpleProperty;
import org.apache.poi.ddf.EscherSpRecord;
import org.apache.poi.hpsf.SummaryInformation;
import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.HWPFDocumentCore;
import org.apache.poi.hwpf.converter.AbstractWordUtils;
import org.apache.poi.hwpf.model.DocumentProperties;
import org.apache.poi.hwpf.model.EscherRecordHolder;
import org.apache.poi.hwpf.model.shape.ShapeTextParam;
import org.apache.poi.hwpf.usermodel.Bookmark;
import org.apache.poi.hwpf.usermodel.CharacterRun;
import org.apache.poi.hwpf.usermodel.HWPFList;
import org.apache.poi.hwpf.usermodel.OfficeDrawing;
import org.apache.poi.hwpf.usermodel.OleObject;
import org.apache.poi.hwpf.usermodel.Paragraph;
import org.apache.poi.hwpf.usermodel.Picture;
import org.apache.poi.hwpf.usermodel.PictureType;
import org.apache.poi.hwpf.usermodel.Range;
import org.apache.poi.hwpf.usermodel.Section;
import org.apache.poi.hwpf.usermodel.Table;
import org.w3c.dom.Document;

import word.convert.error.ConvertStoppedException;
import word.convert.handler.BlockSpec;
import word.convert.handler.DrawingHandler;
import word.convert.handler.DrawingImageHandler;
import word.convert.handler.EmbeddedPictureHandler;
import word.convert.handler.FieldHandler;
import word.convert.handler.ListLabel;
import word.convert.handler.OleHandler;
import word.convert.handler.PictureHandler;
import word.convert.handler.ShapeHandler;
import word.convert.handler.TableHandler;
import app.office.word.reader.model.layout.table.TableSpec;
import word.convert.handler.TextRun;

public class PageProcessor extends BaseConverter {
    /**
     * The longest text run that addTextRuns emits; longer strings are split into runs of this
     * size.
     */
    private static final int MAX_TEXT_LENGTH = 1024;
    /**
     * Set by either load method and used by convertRange, the hooks and convertRangeToBlocks;
     * every use is null-checked.
     */
    private ConvertListener listener;
    /**
     * Each handler is created once and reused for every element of its kind.
     */
    private TableHandler tableHandler = new TableHandler();
    private PictureHandler pictureHandler = new PictureHandler();
    private OleHandler oleHandler = new OleHandler();
    private EmbeddedPictureHandler embeddedPictureHandler = new EmbeddedPictureHandler();
    private ShapeHandler shapeHandler = new ShapeHandler();
    private DrawingHandler drawingHandler = new DrawingHandler();
    private FieldHandler fieldHandler = new FieldHandler();
    private DrawingImageHandler drawingImageHandler = new DrawingImageHandler();

    /**
     * Kept for the processor's lifetime and passed to every getBulletText call, so list numbers
     * carry on across all paragraphs this instance converts.
     */
    private AbstractWordUtils.NumberingState numbering = new AbstractWordUtils.NumberingState();
    /**
     * Only the path-only load stores the document here, and close closes only this one.
     */
    HWPFDocumentCore document = null;
    private ReaderView config;

    public PageProcessor(ReaderView config) {
        this.config = config;
    }

    public void load(String path, ConvertListener listener) throws IOException {
        this.listener = listener;
        // An empty path returns without loading anything, although the listener has already been
        // replaced.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        document = loadDocFileAndStream(new File(path));
        // The stop request is read once, before parsing; processTable checks isStoped between row
        // batches.
        setStop(document, config.isStopRequested());
        parserDocument(document);
        if (document != null) {
            if (this.listener != null) {
                // onDocumentLoaded fires here and again from processRange, processRangeStart or
                // processSectionStart when they run.
                this.listener.onDocumentLoaded(document);
            }
            convertDocument(document);
        }
    }

    public void convertRange(HWPFDocumentCore document, Range range, int level) {
        // Uses the stored listener, so blocks go wherever the last load sent them.
        convert(document, range, level, listener);
    }

    public void close() {
        if (document != null) {
            // Errors on close are swallowed, and the field is cleared so that a second close does
            // nothing.
            org.apache.poi.util.IOUtils.closeQuietly(document);
        }
        document = null;
    }

    @Override
    protected void notifyStories(HWPFDocumentCore document) {
        // Strings are collected at level Integer.MIN_VALUE and sent with isHeader true;
        // processRange and processSectionStart send theirs with false.
        ArrayList<String> list = collectStrings(document, Integer.MIN_VALUE);
        if (listener != null) {
            listener.onStrings(true, list);
        }
    }

    @Override
    protected void processRangeStart(HWPFDocumentCore document, Range range) {
        DocumentProperties dop = null;
        if (document instanceof HWPFDocument) {
            dop = ((HWPFDocument) document).getDocProperties();
        }
        // The background colour is null for non-HWPF documents, since dop stays null.
        Integer color = getBackgroundColor(document, dop);
        if (listener != null) {
            listener.onDocumentLoaded(document);
            // The listener sees events in this order: document loaded, all sections with
            // properties and colour, then the base processing, then the first section.
            listener.onSections(getAllSection(range), dop, color);
        }
        super.processRangeStart(document, range);
        if (listener != null) {
            listener.onSection(range.getSection(0));
        }
    }

    public void load(String path, ConvertListener listener, String password) throws IOException {
        this.listener = listener;
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // Unlike the other overload, this keeps the core only locally and applies no stop flag and
        // no parserDocument call.
        HWPFDocumentCore core = loadDoc(new File(path), password);
        if (core != null) {
            if (this.listener != null) {
                this.listener.onDocumentLoaded(core);
            }
            convertDocument(core);
        }
    }

    @Override
    protected void handleShape(HWPFDocument document, CharacterRun cr, OfficeDrawing shape, BlockSpec spec) {
        shapeHandler.handle(this,document,cr,shape,spec);
    }

    @Override
    protected void addText(CharacterRun cr, String outString, BlockSpec spec) {
        // An empty string adds nothing. The run is marked plain, unlike the runs addTextRuns
        // creates.
        if (!TextUtils.isEmpty(outString)) {
            TextRun tr = new TextRun(cr, outString);
            tr.plain = true;
            spec.addElement(tr);
        }
    }

    public void convert(HWPFDocumentCore document, Range range, int level, ConvertListener listener) {
        // Starts at paragraph 0 with no flag, so the 60-block step in processParagraphs never runs
        // from here.
        processParagraphs(0, document, range, level, listener, null);
    }

    int processParagraphs(int currentTable, HWPFDocumentCore wordDocument, Range r, int level, ConvertListener listener, boolean[] flag) {
        // Returns the index it stopped at; the bound r.numParagraphs() is re-read on each pass.
        int i = currentTable;
        for (; i < r.numParagraphs(); i++) {
            Paragraph p;
            try {
                p = r.getParagraph(i);
            } catch (Throwable e) {
                continue;
            }
            setRootSection(p, getSection(r, p));
            // Only table paragraphs nested deeper than level go to processTable, and with
            // Integer.MIN_VALUE every table paragraph does. processTable returns the index of the
            // table's last paragraph, so the loop's i++ moves past it.
            if (p.isInTable() && p.getTableLevel() > level) {
                i = processTable(wordDocument, r, p, i, listener);
            } else {
                String label = "";
                BlockSpec spec = new BlockSpec(getSection(r, p), p, collectingBlocks);
                // This processParagraph ignores the label argument; the real label is set after
                // the runs are known.
                processParagraph(wordDocument, p, spec, Integer.MIN_VALUE, label);

                if ((spec.elements.size() == 1) &&
                        (spec.elements.get(0) instanceof TextRun) &&
                        (TextUtils.equals("\f", ((TextRun) spec.elements.get(0)).text))) {
                    // a lone page break gets no list label
                } else {
                    // When the list lookup throws NoSuchElementException, the paragraph keeps the
                    // empty label.
                    if (p.isInList()) {
                        try {
                            HWPFList l = p.getList();
                            label = AbstractWordUtils.getBulletText(numbering, l, (char) p.getIlvl());
                        } catch (NoSuchElementException e) {
                        }
                    }
                    spec.label = createListLabel(p, label, p.getIlfo());
                }
                if (listener != null) {
                    listener.onBlock(spec);

                    // With a flag set, once the listener holds more than 60 blocks, all paragraphs
                    // are loaded and the header stories are reported. The flag is then cleared, so
                    // this happens once per flag.
                    if (flag != null && flag[0]) {
                        int blockCount = listener.getBlockCount();
                        if (blockCount > 60) {
                            loadAllParapraphs(r);
                            notifyStories(wordDocument);
                            flag[0] = false;
                        }
                    }
                }
            }
        }
        return i;
    }

    @Override
    protected void processSection(HWPFDocumentCore document, Section section, int offset, boolean[] immediately) {
        // A section range with no sections is skipped.
        if (section.numSections() == 0) {
            return;
        }
        if (!canLoad(section)) {
            nextAutoParse(section);
        }
        // processParagraphs runs repeatedly. After each pass, if haveParagraphs reports more,
        // nextAutoParse is called and the count is re-read, so the loop ends once currentTable
        // reaches a count that no longer grows.
        int numP = section.numParagraphs();
        int currentTable = 0;
        while (currentTable < numP) {
            currentTable = processParagraphs(currentTable, document, section, Integer.MIN_VALUE, listener, immediately);
            int oldend;
            if (haveParagraphs(section)) {
                oldend = section.numParagraphs();
                nextAutoParse(section);
            } else {
                oldend = section.numParagraphs();
            }

            // Resuming starts at least at the paragraph count taken before nextAutoParse.
            if (currentTable <= oldend) {
                currentTable = oldend;
            }
            numP = section.numParagraphs();
        }
    }

    private int processTable(HWPFDocumentCore wordDocument, Range range, Paragraph p, int currentTable, ConvertListener listener) {
        // If getTable finds no table, the index comes back unchanged and the caller's loop moves
        // on.
        Table table = range.getTable(p);
        if (table == null) return currentTable;

        // Indexes start one before the table's first paragraph. A table at paragraph 10 with 6
        // paragraphs spans 9 to 15, so returning 15 lets the caller's i++ continue at 16.
        int tableStartPIndex = currentTable - 1;
        int tableEndPIndex = tableStartPIndex + table.numParagraphs();
        String message = "processParagraphes, processTable getTable currentTablePIndex = " + tableStartPIndex;

        // One BlockSpec and one TableSpec serve every row batch, so each batch sends the same spec
        // object to onBlock.
        BlockSpec spec = new BlockSpec(getSection(range, table), p, collectingBlocks);
        TableSpec tableSpec = new TableSpec();
        int currentTablePIndex = tableStartPIndex;

        while (currentTablePIndex < tableEndPIndex) {
            processTableRows(wordDocument, table, spec, tableSpec);
            // Each pass advances by the paragraphs of the rows just handled.
            currentTablePIndex = currentTablePIndex + getPageRowsParagraphs(table);
            message = "processParagraphes  processTable while currentTablePIndex = " + currentTablePIndex;
            if (isStoped(wordDocument)) {
                throw new ConvertStoppedException("线程中止");
            }

            // tableRow is true while rows remain after this batch, and false on the last one.
            spec.tableRow = getNextRowStartParagraph(table) < table.numParagraphs();
            if (listener != null) {
                listener.onBlock(spec);
            }

            // When rows remain, the table is reset to the next batch and the end index is
            // recomputed from its new paragraph count; a batch with no rows ends the loop.
            if (getNextRowStartParagraph(table) < table.numParagraphs()) {
                reset(table);
                getPageRows(table);
                tableEndPIndex = tableStartPIndex + table.numParagraphs();
                if (table.numRows() == 0) {
                    break;
                }
            } else {
                spec.tableRow = false;
                break;
            }
        }

        // The table's split state is cleared however the loop ended.
        setTableSplit(table, false);
        return currentTablePIndex;
    }

    /**
     * Returns an opaque ARGB page background only when the document saved a background shape and
     * its fill is a plain colour; any other case returns null. Assumes the document is an
     * HWPFDocument whenever props is non-null, since the cast is unchecked.
     */
    private Integer getBackgroundColor(HWPFDocumentCore document, DocumentProperties props) {
        if (props == null) {
            return null;
        }
        HWPFDocument doc = (HWPFDocument) document;
        EscherRecordHolder holder = doc.getEscherRecordHolder();
        if (props == null || !isFdispbkspsaved(doc) || holder == null) {
            return null;
        }
        // Only drawing shape containers are scanned, and the first one that yields a colour wins.
        List<EscherContainerRecord> dgSpContainers1 = getDgSpContainers(holder);
        List<? extends EscherContainerRecord> bStoreContainers = holder.getBStoreContainers();
        for (EscherContainerRecord dgSpContainer : dgSpContainers1) {
            boolean fillType = false;
            int cf = 0;
            int intRgbColor = 0xffffff;
            int fillColor;
            fillColor = ((EscherSpRecord) dgSpContainer.getChildById(EscherSpRecord.RECORD_ID)).getFlags();
            // Only shapes whose sp record has flag bit 0x400 set and whose id is 1025 or 1026 are
            // read.
            if ((fillColor & 0x00000400) > 0) {
                int shapeId = ((EscherSpRecord) dgSpContainer.getChildById(EscherSpRecord.RECORD_ID)).getShapeId();
                if (shapeId == 1025 || shapeId == 1026) {
                    // Properties are handled in stored order. cf is set only by 384, so the
                    // picture branch of 390 runs only if 384 came earlier with a value of 2 or
                    // more.
                    for (EscherProperty property1 : getEscherOptRecord(dgSpContainer).getEscherProperties()) {
                        int value = 0;
                        if (property1 instanceof EscherSimpleProperty) {
                            EscherSimpleProperty tsp1 = (EscherSimpleProperty) property1;
                            value = tsp1.getPropertyValue();
                        }
                        switch (property1.getPropertyNumber()) {
                            case 385:
                                // Read as an RGB property; without it the colour stays 0xffffff.
                                EscherRGBProperty rgb = (EscherRGBProperty) property1;
                                intRgbColor = rgb.getRgbColor();
                                break;
                            case 390:
                                int fillBlip = ((EscherSimpleProperty) property1).getPropertyValue();

                                if (fillBlip > 0) {
                                    // fillBlip counts from 1, so it indexes the first BStore
                                    // container's children at fillBlip - 1.
                                    if (bStoreContainers.size() > 0 && cf >= 2) {
                                        List<EscherRecord> records = bStoreContainers.get(0).getChildRecords();
                                        EscherBSERecord bse =
                                                (EscherBSERecord) records.get(fillBlip - 1);
                                        if (bse != null) {
                                            if (!isLoadStream(document)) {
                                                setBackgroundPicture(props, new Picture(getBlipRecord(bse, document.getMainStream())));
                                            } else {
                                                setBackgroundPicture(props, new Picture(getBlipRecord(bse, ((HWPFDocument) document).getMainStream())));
                                            }
                                        }
                                    }
                                }
                                break;
                            case 384:
                                cf = ((EscherSimpleProperty) property1).getPropertyValue();
                                break;
                            case 831:
                                // Both masks must be fully set, or the whole lookup returns null;
                                // otherwise the shape is marked as having a usable fill.
                                boolean hasBlip = hasFlag(value, 0x00010001);
                                boolean isBlip = hasFlag(value, 0x00000001);
                                if (!(hasBlip && isBlip)) {
                                    return null;
                                }
                                fillType = true;
                                break;
                            case 383:
                                boolean hasFillColor = hasFlag(value, 0x00010000);
                                boolean b = hasFlag(value, 0x00000001);
                                if (hasFillColor && !b) {
                                    return null;
                                }
                                // falls through: the 447 check applies to 383 as well
                            case 447:
                                boolean blip2 = hasFlag(value, 0x00100000);
                                boolean isBlip2 = hasFlag(value, 0x00000010);
                                if (blip2 && !isBlip2) {
                                    return null;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    // The stored RGB keeps red in the low byte: 0x00CC8844 gives red 0x44, green
                    // 0x88 and blue 0xCC, always fully opaque. A shape without property 831 yields
                    // no colour, and the next container is tried.
                    if (fillType) {
                        int a = 255;
                        int r = (intRgbColor) & 0xff;
                        int g = (intRgbColor >> 8) & 0xff;
                        int b = (intRgbColor >> 16) & 0xff;
                        return Color.argb(a, r, g, b);
                    }
                }
            }
        }
        return null;
    }

    /**
     * True only when every bit of flag is set: hasFlag(0x00010001, 0x00010001) is true, while
     * hasFlag(0x00010000, 0x00010001) is false.
     */
    public static boolean hasFlag(int flags, int flag) {
        return (flags & flag) == flag;
    }

    /**
     * This hook and the other empty hooks below do nothing for this processor.
     */
    @Override
    protected void onSummaryInfo(SummaryInformation info) {

    }

    @Override
    protected void onDocumentRange(HWPFDocument document, int storyNumber, Range range) {

    }

    @Override
    protected void onRangeString(HWPFDocumentCore document, Range range, int storyNumber, String str) {

    }

    @Override
    protected void onPicture(boolean isLayout, Picture picture, BlockSpec block) {

    }

    @Override
    protected void onCoreDone(HWPFDocumentCore core) {

    }

    @Override
    protected void processRange(HWPFDocumentCore document, Range range) {
        // Follows the same sequence as processRangeStart, but sends the non-header strings before
        // the base walk.
        DocumentProperties dop = null;
        if (document instanceof HWPFDocument) {
            dop = ((HWPFDocument) document).getDocProperties();
        }
        Integer color = getBackgroundColor(document, dop);
        if (listener != null) {
            listener.onDocumentLoaded(document);
            listener.onSections(getAllSection(range), dop, color);
        }
        ArrayList<String> list = collectStrings(document, Integer.MIN_VALUE);
        if (listener != null) {
            listener.onStrings(false, list);
        }
        super.processRange(document, range);
        if (listener != null) {
            listener.onSection(range.getSection(0));
        }
    }

    @Override
    protected void processSectionStart(HWPFDocumentCore document, Section range) {
        // Works like processRange but for one section, which is also what onSection receives.
        DocumentProperties dop = null;
        if (document instanceof HWPFDocument) {
            dop = ((HWPFDocument) document).getDocProperties();
        }
        Integer color = getBackgroundColor(document, dop);
        if (listener != null) {
            listener.onDocumentLoaded(document);
            listener.onSections(getAllSection(range), dop, color);
        }
        ArrayList<String> list = collectStrings(document, Integer.MIN_VALUE);
        if (listener != null) {
            listener.onStrings(false, list);
        }
        super.processSectionStart(document, range);
        if (listener != null) {
            listener.onSection(range);
        }
    }

    @Override
    protected boolean isSpecialRun(CharacterRun cr) {
        return false;
    }

    @Override
    protected void addTextRuns(CharacterRun cr, String outString, BlockSpec spec) {
        if (!TextUtils.isEmpty(outString)) {
            // Runs longer than MAX_TEXT_LENGTH are cut into pieces: 2500 characters give runs of
            // 1024, 1024 and 452, all with the same character run.
            int n = outString.length();
            if (!TextUtils.isEmpty(outString) && n > MAX_TEXT_LENGTH) {
                for (int i = 0; i < n; ) {
                    int canRead = Math.min(MAX_TEXT_LENGTH, n - i);
                    TextRun r = new TextRun(cr, outString.substring(i, i + canRead));
                    spec.addElement(r);
                    i = i + canRead;
                }
            } else {
                spec.addElement(new TextRun(cr, outString));
            }
        }
    }

    @Override
    protected void processBookmarks(HWPFDocumentCore wordDocument, Range r, int index, List<Bookmark> bookmarks, BlockSpec spec) {
        // The bookmarks are not used; the range's runs are collected as for any other text.
        collectRangeRuns(wordDocument, index, r, spec);
    }

    @Override
    protected void handlePicture(CharacterRun cr, boolean isLayout, Picture pic, BlockSpec spec) {
        pictureHandler.handle(cr,isLayout,pic,spec);
    }

    @Override
    protected void handleOle(CharacterRun cr, Picture pic, BlockSpec spec, OleObject ole) {
        oleHandler.handle(cr,pic,spec,ole);
    }

    @Override
    protected void handleDrawingImage(CharacterRun cr, OfficeDrawing shape, byte[] b, PictureType pictureType, BlockSpec spec, InputStream pictureData) {
        drawingImageHandler.handle(cr,shape,b,pictureType,spec,pictureData);
    }

    @Override
    protected void handleEmbeddedPicture(HWPFDocument wordDocument, CharacterRun cr, Picture pic, BlockSpec spec) {
        embeddedPictureHandler.handle(wordDocument,cr,pic,spec);
    }

    @Override
    protected void handleShapeDrawing(HWPFDocument wordDocument, CharacterRun cr, OfficeDrawing shape, BlockSpec spec) {
        drawingHandler.handle(this,wordDocument,cr,shape,spec);
    }

    @Override
    protected void onDocumentRangeIndex(HWPFDocument document, int storyNumber, Range range) {

    }

    @Override
    protected boolean hasShapeText(HWPFDocumentCore document, ShapeTextParam param) {
        return false;
    }

    @Override
    protected void onRangeStringIndex(HWPFDocumentCore document, Range range, int storyNumber, String str) {

    }

    @Override
    protected void handleField(CharacterRun cr, BlockSpec spec, boolean isImage) {
        fieldHandler.handle(cr,spec,isImage);
    }

    @Override
    protected boolean hasRange(HWPFDocumentCore document, Range range, int index) {
        return false;
    }

    @Override
    protected float processParagraph(HWPFDocumentCore wordDocument, Paragraph p, BlockSpec spec, int listOffsetForTable, String label) {
        // A paragraph with no character runs returns -1 and adds nothing to the spec; any other
        // paragraph returns 0.
        if(p.numCharacterRuns()==0){
            return -1;
        }
        collectParagraphRuns(wordDocument, listOffsetForTable, p, spec);
        return 0;
    }

    private ListLabel createListLabel(Paragraph p, String label, int lfo) {
        // An empty label gives no ListLabel; a non-empty one keeps its text and the list format
        // override number as a string.
        if (isNotEmpty(label)) {
            ListLabel listLabel = new ListLabel();
            if (label.endsWith("\t")) {
                double indent = Math.ceil((p.getFirstLineIndent() + 20) / 720.0f);
            }
            listLabel.ilfo = String.valueOf(lfo);
            listLabel.text = label;
            return listLabel;
        }
        return null;
    }

    @Override
    protected void processSectionWithIndex(HWPFDocumentCore document, Section range, int offset) {
        // The whole section is converted with no level limit, so every table paragraph in it goes
        // through processTable.
        convertRange(document, range, Integer.MIN_VALUE);
    }
    @Override
    protected void convertRangeToBlocks(final HWPFDocumentCore document, final Range range, int level, boolean isCell, final int offset) {

        // collectingBlocks is read whenever a BlockSpec is built, so it must be set before convert
        // and cleared after.
        collectingBlocks = true;
        final ArrayList<BlockSpec> blocks = new ArrayList<>();
        // The local listener only keeps blocks in order; all its other callbacks are empty.
        convert(document, range, level, new ConvertListener() {
            @Override
            public void onSections(ArrayList<Section> sections, DocumentProperties dop, Integer color) {

            }

            @Override
            public void onDocumentLoaded(HWPFDocumentCore document) {

            }

            @Override
            public void onSection(Section section) {

            }

            @Override
            public void onBlock(BlockSpec block) {
                blocks.add(block);
            }

            @Override
            public int getBlockCount() {
                return 0;
            }

            @Override
            public void onStrings(boolean isHeader, ArrayList<String> value) {

            }

            @Override
            public void onFinish() {

            }
        });
        collectingBlocks = false;
        // Cell ranges get mode 1 and other ranges mode 2. Every block gets offset as its level
        // before it is forwarded, followed by one onFinish; without a stored listener the blocks
        // are dropped.
        int mode = isCell ? 1 : 2;
        if(this.listener!=null){
            for (BlockSpec block : blocks) {
                block.mode = mode;
                block.level = offset;
                this.listener.onBlock(block);
            }
            this.listener.onFinish();
        }
    }

    @Override
    protected void processTableRows(HWPFDocumentCore wordDocument, Table table, BlockSpec spec, TableSpec tableSpec) {
        // Each row batch from processTable goes to the single TableHandler, which fills spec and
        // tableSpec.
        tableHandler.handle(this,wordDocument,table,spec,tableSpec);
    }

    @Override
    public Document getDom() {
        // No DOM is built; output goes only through the listener.
        return null;
    }
}
