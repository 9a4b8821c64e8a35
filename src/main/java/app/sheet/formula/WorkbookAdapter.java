/*
 * Builds an HSSF workbook from the sheet model so POI's formula engine can evaluate it, and passes
 * every Workbook call straight to that book. loadSheets first names all sheets, then walks each
 * sheet's rows and loaded cells within the Excel 97 grid. For each cell it calls share and then
 * copyCell. share fills a dependent shared-formula cell's empty text from its master, so the order
 * of the two calls matters. The book and the parallel list of FormulaSheet wrappers are the only
 * state, and both grow only through nameSheets. The static unshare and sharedIndexOf work on model
 * cells and are used when a shared formula's first cell is overwritten.
 */
package app.sheet.formula;

import a.f.sheet.AdapterState;
import a.f.sheet.CellContext;
import a.f.sheet.RowItem;
import a.f.sheet.SheetAdapter;
import a.f.sheet.SheetCell;
import a.f.sheet.WorkbookModel;
import app.document.util.DocException;
import app.office.sheet.formula.FormulaSheet;

import org.apache.poi.hssf.model.HSSFFormulaParser;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.SpreadsheetVersion;
import org.apache.poi.ss.formula.FormulaType;
import org.apache.poi.ss.formula.SharedFormula;
import org.apache.poi.ss.formula.ptg.Area3DPtg;
import org.apache.poi.ss.formula.ptg.AreaPtgBase;
import org.apache.poi.ss.formula.ptg.Ptg;
import org.apache.poi.ss.formula.ptg.Ref3DPtg;
import org.apache.poi.ss.formula.ptg.RefPtgBase;
import org.apache.poi.ss.usermodel.FormulaError;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The sheet reader's workbook as a POI workbook (an HSSF workbook that it fills and hands the
 * Workbook calls to), for POI's formula engine: each sheet's loaded
 * cells (1-based rows and columns) become the sheet's POI cells (0-based), formulas as formulas.
 */
public class WorkbookAdapter implements Workbook {
    /**
     * The single POI workbook that holds all converted cells; every delegating method below and
     * EvaluatorFactory work on this same object.
     */
    final HSSFWorkbook book = new HSSFWorkbook();
    /**
     * FormulaSheet wrappers in model order, so list index i, book sheet i and model sheet i name
     * the same sheet as long as sheets come only from nameSheets.
     */
    private final List<FormulaSheet> sheets = new ArrayList<FormulaSheet>();

    /**
     * Starts with no sheets; nameSheets or loadSheets must run before any sheet lookup returns
     * something.
     */
    public WorkbookAdapter() {
    }

    /** The engine's sheets, named as the model's, without their cells (enough to parse and move formulas). */
    public WorkbookAdapter nameSheets(WorkbookModel model) {
        // Sheets are created in model order so that a sheet reference in a formula parses to the
        // same index the model uses.
        for (int i = 0; i < model.getNumberOfSheets(); i++) {
            // POI checks each name here, so a name it rejects, such as a duplicate, throws and
            // ends the load.
            sheets.add(new FormulaSheet(book.createSheet(model.getSheetName(i))));
        }
        // Returns the adapter so a caller can chain further calls after naming the sheets.
        return this;
    }

    public void loadSheets(WorkbookModel model) {
        // All sheets are named before any cell is copied, so a formula on an early sheet that
        // refers to a later sheet can already be parsed.
        nameSheets(model);
        for (int i = 0; i < model.getNumberOfSheets(); i++) {
            FormulaSheet sheet = sheets.get(i);
            final int index = i;
            // Shared-formula indices are looked up per sheet, so each sheet gets a fresh map of
            // masters.
            final Map<String, SheetCell> masters = new HashMap<String, SheetCell>();
            AdapterState state = model.getSheetAt(i);
            // A sheet without state keeps its empty POI sheet, which keeps the indices of later
            // sheets aligned.
            if (state == null) {
                continue;
            }
            try {
                // Model rows are 1-based and stop at the Excel 97 limit of 65536. For example, a
                // last row of 70000 loads rows 1 to 65536, and row 65536 becomes POI row 65535.
                for (int r = 1; r <= Math.min(state.getLastRowNum(), GRID.getMaxRows()); r++) {
                    RowItem item = state.getRow(r);
                    // Row items that are not CellContext get no POI row at all.
                    if (item instanceof CellContext) {
                        CellContext row = (CellContext) item;
                        // Loads columns 1 to 16384 of the row before visiting them; cells past the
                        // POI column limit are dropped by fits.
                        row.loadCells(1, 16384);
                        // One POI row is created for each loaded model row, even when none of its
                        // cells fits the grid.
                        final HSSFRow target = sheet.sheet.createRow(r - 1);
                        row.forEachCell(null, new CellContext.CellVisitor() {
                            @Override
                            public void visitCell(SheetCell cell) {
                                if (fits(cell)) {
                                    // share runs before copyCell so that a dependent cell is
                                    // copied with the formula text moved from its master.
                                    share(index, cell, masters);
                                    // The model's 1-based column becomes POI's 0-based column, so
                                    // column 1 (A) becomes 0.
                                    copyCell(cell, target.createCell(cell.getColumnIndex() - 1));
                                }
                            }
                        });
                    }
                }
            } catch (DocException e) {
                // A DocException stops only the remaining rows of this sheet; rows already created
                // stay, and the next sheet is still loaded.
                e.printStackTrace();
            }
        }
    }

    /** The sheet at the index, null where there is none. */
    public FormulaSheet getFormulaSheet(int index) {
        // A negative or too-large index returns null instead of throwing.
        return index >= 0 && index < sheets.size() ? sheets.get(index) : null;
    }

    /**
     * From here on each method passes straight to the HSSF book, so the sheets returned are plain
     * POI sheets, not the FormulaSheet wrappers.
     */
    @Override
    public Sheet getSheetAt(int index) {
        return book.getSheetAt(index);
    }

    @Override
    public Iterator<Sheet> iterator() {
        return book.iterator();
    }

    @Override
    public void close() throws IOException {
        book.close();
    }

    @Override
    public int getActiveSheetIndex() {
        return book.getActiveSheetIndex();
    }

    @Override
    public void setActiveSheet(int a0) {
        book.setActiveSheet(a0);
    }

    @Override
    public int getFirstVisibleTab() {
        return book.getFirstVisibleTab();
    }

    @Override
    public void setFirstVisibleTab(int a0) {
        book.setFirstVisibleTab(a0);
    }

    @Override
    public void setSheetOrder(java.lang.String a0, int a1) {
        book.setSheetOrder(a0, a1);
    }

    @Override
    public void setSelectedTab(int a0) {
        book.setSelectedTab(a0);
    }

    @Override
    public void setSheetName(int a0, java.lang.String a1) {
        book.setSheetName(a0, a1);
    }

    @Override
    public java.lang.String getSheetName(int a0) {
        return book.getSheetName(a0);
    }

    @Override
    public int getSheetIndex(java.lang.String a0) {
        return book.getSheetIndex(a0);
    }

    @Override
    public int getSheetIndex(org.apache.poi.ss.usermodel.Sheet a0) {
        return book.getSheetIndex(a0);
    }

    @Override
    public org.apache.poi.ss.usermodel.Sheet createSheet() {
        // A sheet made here exists only in the book; it is not added to the list, so
        // getFormulaSheet does not return it.
        return book.createSheet();
    }

    @Override
    public org.apache.poi.ss.usermodel.Sheet createSheet(java.lang.String a0) {
        // Like createSheet(), this adds no FormulaSheet wrapper to the list.
        return book.createSheet(a0);
    }

    @Override
    public org.apache.poi.ss.usermodel.Sheet cloneSheet(int a0) {
        return book.cloneSheet(a0);
    }

    @Override
    public java.util.Iterator<org.apache.poi.ss.usermodel.Sheet> sheetIterator() {
        return book.sheetIterator();
    }

    @Override
    public int getNumberOfSheets() {
        return book.getNumberOfSheets();
    }

    @Override
    public org.apache.poi.ss.usermodel.Sheet getSheet(java.lang.String a0) {
        return book.getSheet(a0);
    }

    @Override
    public void removeSheetAt(int a0) {
        book.removeSheetAt(a0);
    }

    @Override
    public org.apache.poi.ss.usermodel.Font createFont() {
        return book.createFont();
    }

    @Override
    public org.apache.poi.ss.usermodel.Font findFont(boolean a0, short a1, short a2, java.lang.String a3, boolean a4, boolean a5, short a6, byte a7) {
        return book.findFont(a0, a1, a2, a3, a4, a5, a6, a7);
    }

    @Override
    public short getNumberOfFonts() {
        return book.getNumberOfFonts();
    }

    @Override
    public org.apache.poi.ss.usermodel.Font getFontAt(short a0) {
        return book.getFontAt(a0);
    }

    @Override
    public org.apache.poi.ss.usermodel.CellStyle createCellStyle() {
        return book.createCellStyle();
    }

    @Override
    public int getNumCellStyles() {
        return book.getNumCellStyles();
    }

    @Override
    public org.apache.poi.ss.usermodel.CellStyle getCellStyleAt(int a0) {
        return book.getCellStyleAt(a0);
    }

    @Override
    public void write(java.io.OutputStream a0) throws java.io.IOException {
        book.write(a0);
    }

    @Override
    public int getNumberOfNames() {
        return book.getNumberOfNames();
    }

    @Override
    public org.apache.poi.ss.usermodel.Name getName(java.lang.String a0) {
        return book.getName(a0);
    }

    @Override
    public java.util.List<? extends org.apache.poi.ss.usermodel.Name> getNames(java.lang.String a0) {
        return book.getNames(a0);
    }

    @Override
    public java.util.List<? extends org.apache.poi.ss.usermodel.Name> getAllNames() {
        return book.getAllNames();
    }

    @Override
    public org.apache.poi.ss.usermodel.Name getNameAt(int a0) {
        return book.getNameAt(a0);
    }

    @Override
    public org.apache.poi.ss.usermodel.Name createName() {
        return book.createName();
    }

    @Override
    public int getNameIndex(java.lang.String a0) {
        return book.getNameIndex(a0);
    }

    @Override
    public void removeName(int a0) {
        book.removeName(a0);
    }

    @Override
    public void removeName(java.lang.String a0) {
        book.removeName(a0);
    }

    @Override
    public void removeName(org.apache.poi.ss.usermodel.Name a0) {
        book.removeName(a0);
    }

    @Override
    public int linkExternalWorkbook(java.lang.String a0, org.apache.poi.ss.usermodel.Workbook a1) {
        return book.linkExternalWorkbook(a0, a1);
    }

    @Override
    public void setPrintArea(int a0, java.lang.String a1) {
        book.setPrintArea(a0, a1);
    }

    @Override
    public void setPrintArea(int a0, int a1, int a2, int a3, int a4) {
        book.setPrintArea(a0, a1, a2, a3, a4);
    }

    @Override
    public java.lang.String getPrintArea(int a0) {
        return book.getPrintArea(a0);
    }

    @Override
    public void removePrintArea(int a0) {
        book.removePrintArea(a0);
    }

    @Override
    public org.apache.poi.ss.usermodel.Row.MissingCellPolicy getMissingCellPolicy() {
        return book.getMissingCellPolicy();
    }

    @Override
    public void setMissingCellPolicy(org.apache.poi.ss.usermodel.Row.MissingCellPolicy a0) {
        book.setMissingCellPolicy(a0);
    }

    @Override
    public org.apache.poi.ss.usermodel.DataFormat createDataFormat() {
        return book.createDataFormat();
    }

    @Override
    public int addPicture(byte[] a0, int a1) {
        return book.addPicture(a0, a1);
    }

    @Override
    public java.util.List<? extends org.apache.poi.ss.usermodel.PictureData> getAllPictures() {
        return book.getAllPictures();
    }

    @Override
    public org.apache.poi.ss.usermodel.CreationHelper getCreationHelper() {
        return book.getCreationHelper();
    }

    @Override
    public boolean isHidden() {
        return book.isHidden();
    }

    @Override
    public void setHidden(boolean a0) {
        book.setHidden(a0);
    }

    @Override
    public boolean isSheetHidden(int a0) {
        return book.isSheetHidden(a0);
    }

    @Override
    public boolean isSheetVeryHidden(int a0) {
        return book.isSheetVeryHidden(a0);
    }

    @Override
    public void setSheetHidden(int a0, boolean a1) {
        book.setSheetHidden(a0, a1);
    }

    @Override
    public void setSheetHidden(int a0, int a1) {
        book.setSheetHidden(a0, a1);
    }

    @Override
    public org.apache.poi.ss.usermodel.SheetVisibility getSheetVisibility(int a0) {
        return book.getSheetVisibility(a0);
    }

    @Override
    public void setSheetVisibility(int a0, org.apache.poi.ss.usermodel.SheetVisibility a1) {
        book.setSheetVisibility(a0, a1);
    }

    @Override
    public void addToolPack(org.apache.poi.ss.formula.udf.UDFFinder a0) {
        book.addToolPack(a0);
    }

    @Override
    public void setForceFormulaRecalculation(boolean a0) {
        book.setForceFormulaRecalculation(a0);
    }

    @Override
    public boolean getForceFormulaRecalculation() {
        return book.getForceFormulaRecalculation();
    }

    @Override
    public org.apache.poi.ss.SpreadsheetVersion getSpreadsheetVersion() {
        return book.getSpreadsheetVersion();
    }

    @Override
    public int addOlePackage(byte[] a0, java.lang.String a1, java.lang.String a2, java.lang.String a3) throws java.io.IOException {
        return book.addOlePackage(a0, a1, a2, a3);
    }


    /** The error a formula gives that names what the engine doesn't know. */
    static final String NAME = FormulaError.NAME.getString();

    /** The POI sheets' grid: rows and columns past it are not calculated. */
    static final SpreadsheetVersion GRID = SpreadsheetVersion.EXCEL97;

    /**
     * Both indices are 1-based, so with 256 columns, column 256 (IV) fits and 257 does not; rows
     * fit up to 65536.
     */
    static boolean fits(SheetCell cell) {
        return cell.getRowIndex() <= GRID.getMaxRows() && cell.getColumnIndex() <= GRID.getMaxColumns();
    }

    /**
     * A shared formula's first cell (the one with its range) is kept by its index; a later cell of
     * the same index that has no formula text gets the first one's, its relative references moved
     * by the rows and columns between the two cells.
     */
    public void share(int sheetIndex, SheetCell cell, Map<String, SheetCell> masters) {
        CellStyle2 f = cell.getStyle();
        // Only formulas marked shared that carry an index take part; normal and array formulas
        // pass untouched.
        if (f == null || !"shared".equals(f.type) || f.sharedIndex == null) {
            return;
        }
        if (f.master) {
            // A later master with the same index replaces the earlier one in the map.
            masters.put(f.sharedIndex, cell);
            return;
        }
        SheetCell master = masters.get(f.sharedIndex);
        // Nothing changes when the master has not been visited yet or the cell already has formula
        // text of its own.
        if (master == null || f.formula.length() > 0) {
            return;
        }
        try {
            // The master's text is parsed against this sheet's index, so unqualified references
            // stay on this sheet.
            Ptg[] ptgs = HSSFFormulaParser.parse(master.getStyle().formula, book, FormulaType.CELL, sheetIndex);
            // The offset is the distance between the two cells. With the master at B2 and the cell
            // at D5, rows move by 3 and columns by 2, so a relative A1 becomes C4 while $A$1
            // stays.
            Ptg[] moved = new SharedFormula(GRID).convertSharedFormulas(ptgs,
                    cell.getRowIndex() - master.getRowIndex(), cell.getColumnIndex() - master.getColumnIndex());
            // moved matches ptgs token for token, so index k in both arrays refers to the same
            // reference.
            for (int k = 0; k < ptgs.length; k++) {
                // POI's SharedFormula drops a reference's sheet: the moved reference goes back onto its sheet
                if (ptgs[k] instanceof Ref3DPtg) {
                    // The copy keeps the original sheet index and its absolute and relative flags;
                    // only the row and column are taken from the moved token.
                    Ref3DPtg ref = (Ref3DPtg) ((Ref3DPtg) ptgs[k]).copy();
                    ref.setRow(((RefPtgBase) moved[k]).getRow());
                    ref.setColumn(((RefPtgBase) moved[k]).getColumn());
                    moved[k] = ref;
                } else if (ptgs[k] instanceof Area3DPtg) {
                    // Areas are treated the same way: the original area keeps its sheet, and all
                    // four corners come from the moved token.
                    Area3DPtg area = (Area3DPtg) ((Area3DPtg) ptgs[k]).copy();
                    AreaPtgBase to = (AreaPtgBase) moved[k];
                    area.setFirstRow(to.getFirstRow());
                    area.setLastRow(to.getLastRow());
                    area.setFirstColumn(to.getFirstColumn());
                    area.setLastColumn(to.getLastColumn());
                    moved[k] = area;
                }
            }
            // Turns the moved tokens back into text with this book, so sheet names resolve, and
            // stores it as the cell's formula.
            f.setFormula(HSSFFormulaParser.toFormulaString(book, moved));
        } catch (RuntimeException e) {
            // A parse or convert failure leaves the formula empty, so copyCell then falls back to
            // the cell's cached value.
            e.printStackTrace();
        }
    }

    /** The index of the shared formula whose first cell gives the cell its text, or null (the first one, or no shared formula). */
    public static String sharedIndexOf(SheetCell cell) {
        CellStyle2 f = cell.getStyle();
        // A master returns null here even though it has an index, so callers only ever match
        // dependent cells.
        return f != null && "shared".equals(f.type) && !f.master ? f.sharedIndex : null;
    }

    /**
     * The first cell of a shared formula is overwritten: each other cell of its range that shares
     * it keeps the formula moved to it (share), written from now on as a formula of its own.
     */
    public static void unshare(SheetAdapter sheet, SheetCell master) throws DocException {
        CellStyle2 f = master.getStyle();
        // Only a shared master with a range can be unshared; any other cell returns without
        // changes.
        if (f == null || !f.master || !"shared".equals(f.type) || f.ref == null) {
            return;
        }
        // The range is 0-based: "B2:D5" gives rows 1 to 4 and columns 1 to 4, and the loops add 1
        // to reach the model's rows 2 to 5 and columns 2 to 5.
        CellRangeAddress range = CellRangeAddress.valueOf(f.ref);
        for (int r = range.getFirstRow() + 1; r <= range.getLastRow() + 1; r++) {
            RowItem item = sheet.getRow(r);
            // The type check is part of the column loop's condition, so a row that is not a
            // CellContext skips all of its columns.
            for (int c = range.getFirstColumn() + 1; item instanceof CellContext && c <= range.getLastColumn() + 1; c++) {
                SheetCell cell = item.loadCell(sheet, c);
                // The master itself fails the sharedIndexOf test, and dependents that never got
                // moved text through share are left unchanged.
                if (cell != null && f.sharedIndex.equals(sharedIndexOf(cell)) && cell.getStyle().formula.length() > 0) {
                    // With no type, writeTo writes a plain f element carrying the cell's own text,
                    // without t, ref or si.
                    cell.getStyle().setType(null);
                    sheet.recordResult(cell);
                }
            }
        }
    }

    /**
     * A formula cell gets its formula (its cached value where POI can't parse it; #NAME? where it
     * has none, as a typed formula, or has that one); others their value.
     */
    static void copyCell(SheetCell cell, HSSFCell target) {
        CellStyle2 formula = cell.getStyle();
        String raw = cell.getRawText();
        // Only non-empty formula text is tried as a formula; an empty shared dependent falls
        // through to its cached value.
        if (formula != null && formula.getFormula() != null && formula.getFormula().length() > 0) {
            try {
                // On success, POI holds the parsed formula and the value is left for the evaluator
                // to compute.
                target.setCellFormula(formula.getFormula());
                return;
            } catch (RuntimeException e) {
                e.printStackTrace();
                // After a parse failure, a cell with no cached text, or with #NAME? cached,
                // becomes a #NAME? error cell; any other cached value is copied below.
                if (raw == null || NAME.equals(raw)) {
                    target.setCellErrorValue(FormulaError.NAME.getCode());
                    return;
                }
            }
        }
        // Formula cells are typed by their cached result and all other cells by their own value
        // type.
        int type = formula != null ? cell.getCachedFormulaResultType() : cell.getValueType();
        // A cell without raw text is left blank in POI.
        if (raw == null) {
            return;
        }
        // Type 2 is copied as a number unless it reads as NaN, in which case it goes to the text
        // branch.
        if (type == 2 && !Double.isNaN(cell.getNumericValue())) {
            target.setCellValue(cell.getNumericValue());
        } else if (type == 4) {
            // Type 4 is read as a boolean that is true only for "1"; "TRUE", for example, gives
            // false.
            target.setCellValue("1".equals(raw.trim()));
        } else {
            // Any other type is copied as its display text, or as the raw text when there is no
            // display text.
            target.setCellValue(cell.getDisplayText() != null ? cell.getDisplayText() : raw);
        }
    }
}
