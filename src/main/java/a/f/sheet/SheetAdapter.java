package a.f.sheet;

import app.document.util.DocException;
import app.sheet.formula.CellStyle2;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * An XLSX worksheet of the open workbook. This holds the part its callers use so far: the sheet's
 * identity and the cancel check of long scans.
 */
public class SheetAdapter {

    protected SheetContext sheetContext;
    protected final int sheetIndex;
    protected final String sheetName;
    protected final String sheetFileName;
    /** The format applied to each edited cell of the sheet's row blocks. */
    public FormatApplier w;
    /** Row styles by row number. */
    protected final HashMap<Integer, CellStyle2> rowStyles = new HashMap<Integer, CellStyle2>();

    public SheetAdapter(SheetContext context, int sheetIndex, String sheetName, String sheetFileName) {
        this.sheetContext = context;
        this.sheetIndex = sheetIndex;
        this.sheetName = sheetName;
        this.sheetFileName = sheetFileName;
    }

    public void checkCancelled() throws DocException {
        sheetContext.checkState();
    }

    /**
     * Opens the sheet's XML, read from the file sheetFileName names; null when it can't be read.
     */
    public InputStream openStream() {
        try {
            return new FileInputStream(sheetFileName);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void addStyle(int row, CellStyle2 style) {
        synchronized (rowStyles) {
            rowStyles.put(row, style);
        }
    }
}
