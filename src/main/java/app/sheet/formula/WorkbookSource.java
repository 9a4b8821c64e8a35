package app.sheet.formula;

import a.f.sheet.Workbook2;
import a.f.sheet.WorkbookModel;

/** The workbook whose formulas are evaluated; it is read into a POI workbook on demand. */
public class WorkbookSource {
    final Workbook2 model;

    public WorkbookSource(Workbook2 model) {
        this.model = model;
    }

    /** The model's cells as they are now, or null for a model that is no WorkbookModel. */
    WorkbookAdapter load() {
        // Only a WorkbookModel carries the sheets loadSheets reads, so any other Workbook2 yields
        // null and callers must check for it.
        if (!(model instanceof WorkbookModel)) {
            return null;
        }
        // A new adapter on every call, so nothing read earlier is reused.
        WorkbookAdapter adapter = new WorkbookAdapter();
        adapter.loadSheets((WorkbookModel) model);
        return adapter;
    }
}
