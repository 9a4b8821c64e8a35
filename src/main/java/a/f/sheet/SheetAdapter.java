package a.f.sheet;

import app.document.util.DocException;

/**
 * An XLSX worksheet of the open workbook. This holds the part its callers use so far: the sheet's
 * identity and the cancel check of long scans.
 */
public class SheetAdapter {

    protected SheetContext sheetContext;
    protected final int sheetIndex;
    protected final String sheetName;
    protected final String sheetFileName;

    public SheetAdapter(SheetContext context, int sheetIndex, String sheetName, String sheetFileName) {
        this.sheetContext = context;
        this.sheetIndex = sheetIndex;
        this.sheetName = sheetName;
        this.sheetFileName = sheetFileName;
    }

    public void checkCancelled() throws DocException {
        sheetContext.checkState();
    }
}
