/*
 * Interface for a workbook that opens a sheet reader with a listener and gives sheets by index and
 * name, row sinks and saved state. By default the shared strings are null and split enabling does
 * nothing. Listeners receive row-added and sheet-changed events.
 */
package a.f.sheet;

import android.os.Bundle;
import app.sheet.cell.RecordCellSink;
import app.document.util.DocError;
import app.document.util.DocException;

public interface Workbook2 {
	DocError openSheetReader(WorkbookListener listener) throws DocException;

	AdapterState getSheetAt(int sheetIndex);

	int getActiveSheetIndex();

	RecordCellSink getRowCache();

	RecordCellSink getRowView();

	default SheetData getSharedStrings() {
		return null;
	}

	boolean isClosed();

	default void setSplitEnabled(boolean enabled) {
	}

	Bundle saveState(Bundle state);

	String getSheetName(int index);

	int getSheetIndexByName(String name);

	int getNumberOfSheets();

	interface WorkbookListener {
		void onRowAdded(SheetContext.RowEvent event);

		void onSheetChanged(AdapterState sheetAdapter);
	}
}
