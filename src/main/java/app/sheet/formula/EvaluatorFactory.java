package app.sheet.formula;

import org.apache.poi.hssf.usermodel.HSSFFormulaEvaluator;
import org.apache.poi.ss.formula.IStabilityClassifier;
import org.apache.poi.ss.formula.udf.UDFFinder;

/** Makes POI's formula evaluator (also a WorkbookEvaluatorProvider) for a workbook adapter. */
public class EvaluatorFactory {

    public static HSSFFormulaEvaluator create(WorkbookAdapter workbook, IStabilityClassifier classifier, UDFFinder finder) {
        // Built on the inner HSSF workbook, not on the adapter, so the engine works on POI's own
        // sheets and cells.
        return HSSFFormulaEvaluator.create(workbook.book, classifier, finder);
    }
}
