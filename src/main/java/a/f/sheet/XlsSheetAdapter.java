package a.f.sheet;

import android.os.Bundle;

import app.document.util.DocException;
import app.excel.sst.WorkbookStream;
import app.office.core.xls.rows.RowSource;
import app.sheet.core.event.ParseEvent;

/**
 * A worksheet of an .xls workbook: its rows come from the sheet's records in the workbook stream
 * (RowSource) into a SheetBlockList that RowProvider2 serves to the view.
 */
public class XlsSheetAdapter extends SheetAdapter {
    private final int bofOffset;

    public XlsSheetAdapter(SheetContext context, int sheetIndex, String sheetName, int bofOffset) {
        super(context, sheetIndex, sheetName, null);
        this.bofOffset = bofOffset;
    }

    @Override
    protected SheetRowProvider createRowProvider(SheetContext context) {
        return new RowProvider2(context, this);
    }

    @Override
    public void onParse(ParseEvent eventType, Bundle params) throws DocException {
        if (eventType != ParseEvent.SHEET_DATA) {
            return;
        }
        lock.lock();
        try {
            prepareParse();
            RowProvider2 rows = (RowProvider2) rowBlocks;
            SheetBlockList store = new SheetBlockList(sheetContext, rows);
            RowSource.read((WorkbookStream) sheetContext.getDocument(), bofOffset, store, store);
            rows.setStore(store);
            state = AdapterState.SheetState.READY;
        } finally {
            lock.unlock();
        }
        sheetContext.onSheetLoaded(this);
    }
}
