/*
 * Evaluates and formats spreadsheet cells. init wraps the workbook model in an adapter and builds
 * a cell evaluator, a formula evaluator and a conditional-formatting evaluator, all sharing one
 * stability classifier and the functions registered so far; the evaluation methods need init to
 * have run first. Number and date formatting look up the cell's number format, including
 * conditional formats, and fetch a Format from formatCache. Formula listeners and names are queued
 * and later handed to the sheet as one calculation task, and numeric arrays are memoized in
 * valueCache until reset.
 */
package a.f.sheet;

import app.office.format.FormatCache;
import app.office.format.NumberFormatUtil;
import app.office.format.NumericFormat;
import app.sheet.core.SheetTasks;
import app.sheet.formula.CellAdapter;
import app.sheet.formula.CellEvaluator;
import app.sheet.formula.EvaluatorFactory;
import app.office.sheet.formula.FormulaSheet;
import app.sheet.formula.RowAdapter;
import app.sheet.formula.WorkbookAdapter;
import app.sheet.formula.WorkbookSource;

import java.text.Format;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.poi.ss.formula.ConditionalFormattingEvaluator;
import org.apache.poi.ss.formula.IStabilityClassifier;
import org.apache.poi.ss.formula.WorkbookEvaluatorProvider;
import org.apache.poi.ss.formula.functions.FreeRefFunction;
import org.apache.poi.ss.formula.udf.AggregatingUDFFinder;
import org.apache.poi.ss.formula.udf.DefaultUDFFinder;
import org.apache.poi.ss.formula.udf.UDFFinder;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.ExcelNumberFormat;
import org.apache.poi.ss.usermodel.FormulaEvaluator;

public class FormulaSheetEvaluator {

    /**
     * The three evaluators stay null until init builds them.
     */
    FormulaEvaluator formulaEvaluator = null;
    CellEvaluator cellEvaluator = null;
    ConditionalFormattingEvaluator conditionalEvaluator;
    WorkbookAdapter workbook = null;
    public FormatCache formatCache = new FormatCache();

    public FormulaSheetEvaluator() {
    }

    /**
     * Sets the cell's numeric value on a NumericFormat before formatting the cell's date value
     * with it; the lock keeps that value and the formatDate call together for threads working on
     * the same Format object.
     */
    private String formatDateCell(CellAdapter cell, ConditionalFormattingEvaluator conditionalEvaluator) {
        if (cell == null) {
            return null;
        }

        Format format = getFormat(cell, conditionalEvaluator);

        synchronized(format) {
            if (format instanceof NumericFormat) {
                ((NumericFormat) format).setValue(cell.getNumericCellValue());
            }

            Date value = cell.getDateCellValue();
            String formatedValue = formatCache.formatDate(value, format);
            return formatedValue;
        }
    }

    /**
     * Formats the numeric value with the cell's number format, or with String.valueOf when the
     * cell has none, e.g. 1500.0 with no format gives "1500.0".
     */
    private String formatNumericCell(CellAdapter cell, ConditionalFormattingEvaluator conditionalEvaluator) {
        if (cell == null) {
            return null;
        }

        Format format = getFormat(cell, conditionalEvaluator);
        double value = cell.getNumericCellValue();

        if (format == null) {
            return String.valueOf(value);
        } else {
            String formattedValue = format.format(value);

            // Adds an explicit plus sign to a positive exponent, so "1.5E3" becomes "1.5E+3";
            // "1.5E-3" is left as is because a digit must directly follow the E.
            return formattedValue.replaceFirst("E(\\d)", "E+$1");
        }
    }

    /**
     * A cell counts as a date only when its numeric value passes the date-value check and its
     * effective number format, possibly from conditional formatting, is a date format; a null cell
     * or missing format gives false.
     */
    public static boolean isDateCell(CellAdapter cell, ConditionalFormattingEvaluator conditionalEvaluator) {
        boolean isDateCell = false;
        if (cell == null) {
            return false;
        }

        if (NumberFormatUtil.isValidDateValue(cell.getNumericCellValue())) {
            ExcelNumberFormat format = ExcelNumberFormat.from(cell, conditionalEvaluator);
            if (format == null) {
                return false;
            }
            isDateCell = hasDateFormat(format);
        }

        return isDateCell;
    }

    /**
     * The workbook adapter is built once, and only for a WorkbookModel; later calls reuse it while
     * rebuilding all three evaluators.
     */
    public void init(Workbook2 model) {
        if (workbook == null && (model instanceof WorkbookModel)) {
            workbook = new WorkbookAdapter();
            workbook.loadSheets((WorkbookModel)model);
        }
        // Tells the evaluators that no cell's value will change, so their cached results are not
        // invalidated through dependency tracking.
        IStabilityClassifier stbClfr = new IStabilityClassifier() {
            @Override
            public boolean isCellFinal(int sheetIndex, int rowIndex, int columnIndex) {
                return true;
            }
        };
        // Each evaluator gets its own finder built from the functions registered at this moment;
        // functions registered afterwards are used only after init runs again.
        cellEvaluator = new CellEvaluator(new WorkbookSource(model), stbClfr, buildUdfFinder());
        formulaEvaluator = EvaluatorFactory.create(workbook, stbClfr, buildUdfFinder());
        // Must come after formulaEvaluator, which it reuses through the WorkbookEvaluatorProvider
        // cast.
        conditionalEvaluator = new ConditionalFormattingEvaluator(workbook,
                (WorkbookEvaluatorProvider) formulaEvaluator);
    }

    /**
     * Wraps the given row and cell in adapters over the formula view of the sheet; returns null
     * when the workbook has no formula sheet at that index.
     */
    public CellAdapter getCell(int sheet, CellContext row, SheetCell cell) {
        FormulaSheet sheetAdapter = workbook.getFormulaSheet(sheet);
        if (sheetAdapter == null) {
            return null;
        }
        RowAdapter rowAdapter = new RowAdapter(sheetAdapter, row);
        return new CellAdapter(rowAdapter, cell);
    }



    /**
     * Queued cells wait until flushPending; the list is created on first use.
     */
    public void addListener(SheetCell cell) {
        if (pendingListeners == null) {
            pendingListeners = new ArrayList<SheetCell>();
        }
        pendingListeners.add(cell);
    }

    public ArrayList<SheetCell> pendingListeners = null;
    public ArrayList<String> pendingNames = null;
    /**
     * Copies the name-to-function map into parallel arrays, keeping each name at the same index as
     * its function, and wraps the result in an aggregating finder.
     */
    protected UDFFinder buildUdfFinder() {
        // Collect the registered functions into a single finder.
        String[] names = new String[udfFunctions.size()];
        FreeRefFunction[] functions = new FreeRefFunction[udfFunctions.size()];
        int index = 0;
        for (Map.Entry<String, FreeRefFunction> entry : udfFunctions.entrySet()) {
            names[index] = entry.getKey();
            functions[index] = entry.getValue();
            index++;
        }

        DefaultUDFFinder defaultFinder = new DefaultUDFFinder(names, functions);

        return new AggregatingUDFFinder(defaultFinder);
    }

    public void addPendingName(String name) {
        if (pendingNames == null) {
            pendingNames = new ArrayList<String>();
        }
        pendingNames.add(name);
    }

    /**
     * Hands both queues to one FormulaCalcTask and then drops the references, so the task owns
     * those lists and later additions start new ones; either list may be null when only the other
     * was filled. Nothing is posted when both are null.
     */
    public void flushPending(SheetContext sheet, AdapterState target) {
        if (pendingListeners == null && pendingNames == null) {
            return;
        }
        sheet.postTask(new SheetTasks.FormulaCalcTask(sheet, target, pendingListeners, pendingNames));
        pendingListeners = null;
        pendingNames = null;
    }

    public boolean evaluateCell(AdapterState sheetState, SheetCell scell, boolean forceCompute) {
        return cellEvaluator.evaluate(sheetState, scell, forceCompute);
    }

    public boolean evaluateCellDefault(AdapterState sheetState, SheetCell scell) {
        return cellEvaluator.evaluateDefault(sheetState, scell);
    }

    /**
     * Clears evaluator results and the numeric-array memo; formatCache is left as is.
     */
    public void reset() {
        cellEvaluator.clearCache();
        valueCache.clear();
    }

    /**
     * Evaluates the formula in place on the adapter, then reads the result back as a string.
     */
    public String evaluateToString(int sheetIndex, CellContext row, SheetCell cell) {
        CellAdapter cellAdapter = getCell(sheetIndex, row, cell);
        formulaEvaluator.evaluateFormulaCell(cellAdapter);
        return cellAdapter.getStringCellValue();
    }

    /**
     * Used to help format numbers and dates
     */
    private Format getFormat(CellAdapter cell, ConditionalFormattingEvaluator cfEvaluator) {
        if (cell == null) {
            return null;
        }
        // Resolves the format including conditional formatting; a missing format or a blank format
        // string yields null, which the callers treat as no formatting.
        ExcelNumberFormat nf = ExcelNumberFormat.from(cell, cfEvaluator);

        if (nf == null) {
            return null;
        }
        int formatId = nf.getIdx();
        String formatString = nf.getFormat();
        if (formatString == null || formatString.trim().length() == 0) {
            return null;
        }

        // The cache is queried with the cell value as well as the format id and format string.
        return formatCache.getFormat(cell.getNumericCellValue(), formatId, formatString,
                useDefaultFormat(cell));

    }

    /**
     * Returns whether to use the localized default format or not.
     * The localized default format is never used.
     *
     * @param cell the numeric cell to be formatted.
     * @return {@code true}, if the localized default format shall be used, {@code false} otherwise.
     */
    private boolean useDefaultFormat(CellAdapter cell) {
        return false;
    }

    /**
     * Return true if the format represents a date
     */
    public static boolean hasDateFormat(ExcelNumberFormat nf) {
        if (nf == null) {
            return false;
        }
        return NumberFormatUtil.isDateFormat(nf.getIdx(), nf.getFormat());
    }

    /**
     * Maps integer type codes onto POI cell types; codes 0, 4 and 5 all become STRING, and any
     * code not listed gives _NONE.
     */
    public static CellType toCellType(int type) {
        switch (type) {
            case 8:
                return CellType.BLANK;
            case 2:
                return CellType.NUMERIC;
            case 0:
            case 4:
            case 5:
                return CellType.STRING;
            case 1:
                return CellType.BOOLEAN;
            case 7:
                return CellType.FORMULA;
            case 3:
                return CellType.ERROR;
        }
        return CellType._NONE;
    }

    /**
     * Instantiates the class by reflection through its no-argument constructor; an instance that
     * is not a FreeRefFunction is dropped without error. The function reaches formulas only after
     * the next init.
     */
    public void loadFunction(String name, String classToLoad) throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        Class<?> cls = Class.forName(classToLoad);
        Object instance = cls.newInstance();
        if(instance instanceof FreeRefFunction) {
            FreeRefFunction inst = (FreeRefFunction)instance;
            registerFunction(name, inst);
        }
    }

    /**
     * Registers a UDF
     *
     * @param functionName the name the function is invoked from a formula
     * @param func the implementation
     */
    protected void registerFunction(String functionName, FreeRefFunction func) {
        // A second registration under the same name replaces the first.
        udfFunctions.put(functionName, func);
    }

    private final Map<String, FreeRefFunction> udfFunctions = new HashMap<String, FreeRefFunction>();
    /**
     * Memo of numeric arrays per key, shared by every caller of getNumericArray and emptied by
     * reset.
     */
    Map<String, double[]> valueCache = new ConcurrentHashMap<>();

    /**
     * Returns a memoized array when present. With strict set nothing is computed and an uncached
     * key gives null; otherwise the array is computed and stored. A computation that yields null
     * returns null once but stores an empty array, so the next call for that key returns a
     * length-0 array.
     */
    public double[] getNumericArray(String key, boolean strict) {
        double[] cached = valueCache.get(key);
        if (cached != null) {
            return cached;
        }
        if (strict) {
            return null;
        }
        
        cached = cellEvaluator.computeNumericArray(key);
        if (cached != null) {
            valueCache.put(key, cached);
        } else {
            valueCache.put(key, new double[0]);
        }
        return cached;
    }

}
