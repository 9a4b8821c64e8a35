/*
 * Background jobs for a sheet. One recalculates a list of formula cells and then updates the named
 * sheets; the other refreshes a view's drawing layer. The calculation task posts a drawing refresh
 * through the context after updating the sheets. It signals the context only if some cell was
 * actually recalculated.
 */
package app.sheet.core;

import app.document.log.Log2;
import a.f.sheet.AdapterState;
import a.f.sheet.SheetCell;
import a.f.sheet.SheetContext;
import app.document.util.DocError;
import app.document.util.DocException;

import android.text.TextUtils;

import java.util.ArrayList;

import org.apache.poi.ss.formula.eval.NotImplementedException;

public class SheetTasks {

    public static class FormulaCalcTask implements Runnable {
        private static final String TAG = "FormulaCalcTask";
        AdapterState view = null;
        ArrayList<SheetCell> formulaCells = null;
        ArrayList<String> sheetNames = null;
        SheetContext context = null;

        public FormulaCalcTask(SheetContext context, AdapterState view, ArrayList<SheetCell> cells, ArrayList<String> sheetNames) {
            super();
            this.context = context;
            this.view = view;
            this.formulaCells = cells;
            this.sheetNames = sheetNames;
        }

        @Override
        public void run() {
            boolean isCalculated = false;

            // Each cell is calculated on its own, so a failure in one is logged or reported and
            // the next cell still runs.
            if (formulaCells != null) {
                for (SheetCell cell : formulaCells) {
                    try {
                        boolean isCalc = context.getFormulaCalculator().calculate(view, cell, context.getEvaluationContext());
                        if (isCalc)
                            isCalculated = true;
                    } catch (IllegalStateException ise) {
                        ise.printStackTrace();
                        String msg = ise.getMessage();
                        // An IllegalStateException whose message starts with the shared-formula
                        // master text is only logged; other state errors are reported with the
                        // formula error code.
                        if (!TextUtils.isEmpty(msg) && msg.startsWith("Master cell of a shared formula with sid=")) {
                        } else {
                            context.reportError(DocError.ERROR_CODE_90034, "Formula calc IllegalStateException", ise);
                        }
                    } catch (NotImplementedException nie) {
                        // Functions the POI evaluator does not implement are only logged, not
                        // reported.
                        nie.printStackTrace();
                    } catch (Throwable e) {
                        e.printStackTrace();
                        context.reportError(DocError.ERROR_CODE_90034, "Formula calc exception", e);
                    }
                }
            }
            // The drawing refresh is posted only when sheet names were given.
            if (sheetNames != null) {
                for (String name : sheetNames) {
                    context.getFormulaCalculator().updateSheet(name, false);
                }
                context.post(new RefreshDrawingTask(view));
            }
            Log2.debug(TAG, "executeFormulaCalc end.");
            // This fires only if at least one calculate call returned true.
            if (isCalculated){
                context.notifyFormulaCalculated();
            }
        }
    }

    public static class RefreshDrawingTask implements Runnable {
        AdapterState view = null;

        public RefreshDrawingTask(AdapterState view) {
            this.view = view;
        }

        @Override
        public void run() {
            // A DocException from the refresh is printed and not rethrown, since run cannot throw
            // checked exceptions.
            try {
                view.refresh(SheetRefresh.RefreshType.DRAWING, null);
            } catch (DocException e) {
                e.printStackTrace();
            }
        }
    }

}
