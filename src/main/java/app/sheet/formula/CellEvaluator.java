package app.sheet.formula;

import a.f.sheet.AdapterState;
import a.f.sheet.RowItem;
import a.f.sheet.CellContext;
import a.f.sheet.SheetAdapter;
import a.f.sheet.SheetCell;
import a.f.sheet.XlsxCell;
import app.document.util.DocException;

import org.apache.poi.hssf.usermodel.HSSFFormulaEvaluator;
import org.apache.poi.ss.formula.IStabilityClassifier;
import org.apache.poi.ss.formula.eval.AreaEval;
import org.apache.poi.ss.formula.eval.NotImplementedException;
import org.apache.poi.ss.formula.eval.NumberEval;
import org.apache.poi.ss.formula.eval.ValueEval;
import org.apache.poi.ss.formula.udf.UDFFinder;
import org.apache.poi.ss.usermodel.CellValue;
import org.apache.poi.ss.usermodel.FormulaError;
import org.apache.poi.ss.util.CellReference;

/**
 * The formula calculator: evaluates a formula cell of the sheet reader with POI's engine over the
 * workbook's cells and puts the result into the cell, so that the sheet shows it.
 */
public class CellEvaluator {
    private final WorkbookSource source;
    private final IStabilityClassifier classifier;
    private final UDFFinder finder;
    private WorkbookAdapter workbook;
    private HSSFFormulaEvaluator evaluator;

    public CellEvaluator(WorkbookSource source, IStabilityClassifier classifier, UDFFinder finder) {
        this.source = source;
        this.classifier = classifier;
        this.finder = finder;
    }

    /**
     * Synchronized, so concurrent first calls load the workbook once. clearCache resets both
     * fields under the same lock.
     */
    private synchronized HSSFFormulaEvaluator evaluator() {
        if (evaluator == null) {
            workbook = source.load();
            if (workbook == null) {
                // While the workbook can't be loaded, evaluator stays null and every call tries
                // again.
                return null;
            }
            evaluator = EvaluatorFactory.create(workbook, classifier, finder);
        }
        return evaluator;
    }

    /** Evaluates the cell's formula into the cell (a new result is saved with the sheet's edits); false for a cell without one or past the engine's grid, or when a cached result stands and forceCompute is off. */
    public boolean evaluate(AdapterState sheet, SheetCell cell, boolean forceCompute) {
        // A cell without formula data (getStyle() null) or past POI's grid has nothing to
        // evaluate.
        if (cell == null || cell.getStyle() == null || sheet == null || !WorkbookAdapter.fits(cell)) {
            return false;
        }
        // A cell that has stored text keeps its cached result unless the call forces it.
        if (!forceCompute && cell.getRawText() != null) {
            return false;
        }
        HSSFFormulaEvaluator engine = evaluator();
        if (engine == null) {
            return false;
        }
        RowItem row;
        try {
            row = sheet.getRow(cell.getRowIndex());
        } catch (DocException e) {
            return false;
        }
        if (!(row instanceof CellContext)) {
            return false;
        }
        // The engine's cell is built anew each time, with the reader cell's current formula copied
        // in.
        CellAdapter target = new CellAdapter(new RowAdapter(workbook.getFormulaSheet(sheet.getSheetIndex()), (CellContext) row), cell);
        CellValue value;
        try {
            value = engine.evaluate(target);
        } catch (NotImplementedException e) {
            // When the cell holds a stored result other than #NAME?, the failure goes to the
            // caller instead of overwriting that result.
            if (cell.getRawText() != null && !WorkbookAdapter.NAME.equals(cell.getRawText())) {
                throw e;
            }
            // a function the engine doesn't know, in a formula without a result of its own (typed): #NAME?
            value = CellValue.getError(FormulaError.NAME.getCode());
        }
        // No value means the cell keeps what it had.
        if (value == null) {
            return false;
        }
        String text;
        int type;
        switch (value.getCellTypeEnum()) {
            case NUMERIC:
                text = toText(value.getNumberValue());
                type = CellStyle2.RESULT_NUMBER;
                break;
            case BOOLEAN:
                // Booleans are stored as "1" or "0" and shown as TRUE or FALSE below.
                text = value.getBooleanValue() ? "1" : "0";
                type = CellStyle2.RESULT_BOOLEAN;
                break;
            case ERROR:
                text = value.formatAsString();
                type = CellStyle2.RESULT_ERROR;
                break;
            default:
                text = value.getStringValue();
                type = CellStyle2.RESULT_STRING;
        }
        // Compared before setFormulaText overwrites the old text.
        boolean changed = !java.util.Objects.equals(text, cell.getFormulaText());
        cell.getStyle().setResult(type, text);
        if (cell instanceof XlsxCell) {
            // an .xlsx cell's type (t) follows its result: str, b, n or e
            cell.setValueType(type == CellStyle2.RESULT_STRING ? 1 : type == CellStyle2.RESULT_BOOLEAN ? 4 : type);
        }
        cell.setFormulaText(text);
        // Only a changed result is recorded, so evaluating again with the same outcome adds no
        // edit.
        if (changed && sheet instanceof SheetAdapter) {
            ((SheetAdapter) sheet).recordResult(cell);
        }
        // Only booleans show text other than the stored one: "1" shows TRUE.
        cell.setText(type == CellStyle2.RESULT_BOOLEAN ? ("1".equals(text) ? "TRUE" : "FALSE") : text);
        return true;
    }

    public boolean evaluateDefault(AdapterState sheet, SheetCell cell) {
        return evaluate(sheet, cell, false);
    }

    /** The name SheetTasks calls: evaluate. */
    public boolean calculate(AdapterState sheet, SheetCell cell, boolean forceCompute) {
        return evaluate(sheet, cell, forceCompute);
    }

    /** A named sheet changed: the cells are read again at the next evaluation. */
    public void updateSheet(String name, boolean reload) {
        // The name and the reload flag make no difference, because the whole workbook is dropped.
        clearCache();
    }

    public synchronized void clearCache() {
        // The next evaluator() call loads a fresh workbook with the current cells.
        evaluator = null;
        workbook = null;
    }

    /** The numbers of a reference or formula (such as "Sheet1!$A$1:$A$3"), or null where it gives none. */
    public double[] computeNumericArray(String reference) {
        HSSFFormulaEvaluator engine = evaluator();
        if (engine == null) {
            return null;
        }
        try {
            // Evaluated with A1 as the current cell, so relative parts of a bare formula count
            // from A1.
            ValueEval eval = engine._getWorkbookEvaluator().evaluate(reference, new CellReference(0, 0));
            if (eval instanceof NumberEval) {
                return new double[] { ((NumberEval) eval).getNumberValue() };
            }
            if (!(eval instanceof AreaEval)) {
                return null;
            }
            AreaEval area = (AreaEval) eval;
            // Filled row by row: a 2×3 area gives r0c0, r0c1, r0c2, r1c0, r1c1, r1c2. A cell that
            // isn't a number gives NaN.
            double[] values = new double[area.getHeight() * area.getWidth()];
            int n = 0;
            for (int r = 0; r < area.getHeight(); r++) {
                for (int c = 0; c < area.getWidth(); c++) {
                    ValueEval item = area.getRelativeValue(r, c);
                    values[n++] = item instanceof NumberEval ? ((NumberEval) item).getNumberValue() : Double.NaN;
                }
            }
            return values;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** A number as a cell's value text: whole numbers without ".0". */
    static String toText(double value) {
        // Below 1e15 a whole value prints as plain digits: 12345678.0 gives "12345678" where
        // String.valueOf would give "1.2345678E7". At 1e15 and above, and for fractions, the
        // double's own form is kept.
        if (value == Math.rint(value) && Math.abs(value) < 1e15) {
            return String.valueOf((long) value);
        }
        return String.valueOf(value);
    }
}
