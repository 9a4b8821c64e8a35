package app.office.model;

import a.f.sheet.SheetContext;
import app.office.model.sheet.SheetInfo;

/**
 * A byte buffer read as BIFF records: the bytes, their count, one read mark per byte, the read
 * position and the sheet that the document belongs to.
 */
public class Record {
    public byte[] data;
    public int length;
    public boolean[] flags;
    public int position;
    public SheetContext context;

    /** The sheet at this index of the document, null where it holds none. */
    public SheetInfo getSheet(int index) {
        // Every index yields null here, so callers have to cope with no sheet.
        return null;
    }
}
