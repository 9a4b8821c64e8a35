package app.document.sheet.cell;

import a.f.sheet.FormatApplier;
import app.sheet.address.CellAddress2;
import app.sheet.cell.CellChange;
import app.sheet.cell.CellListener;

import com.ximpleware.AutoPilot;
import com.ximpleware.ModifyException;
import com.ximpleware.NavException;
import com.ximpleware.TranscodeException;
import com.ximpleware.VTDNav;
import com.ximpleware.XMLModifier;
import com.ximpleware.XPathEvalException;
import com.ximpleware.XPathParseException;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * The cell edits of one row block, kept until the block is written back: each edited cell's
 * element in the sheet XML is replaced by one holding the new text.
 */
public class CellRecorder {

    /** Receives each recorded edit. */
    public interface Listener {
        void onChange(CellChange change);
    }

    private final ArrayList<CellChange> changes = new ArrayList<CellChange>();
    private final ArrayList<FormatApplier> filters = new ArrayList<FormatApplier>();

    public synchronized void add(CellChange change) {
        changes.add(change);
    }

    public synchronized boolean hasChanges() {
        return !changes.isEmpty();
    }

    public synchronized void forEach(Listener listener) {
        for (CellChange change : new ArrayList<CellChange>(changes)) {
            listener.onChange(change);
        }
    }

    /** A format applied to every edited cell before it is written. */
    public synchronized void addFilter(FormatApplier filter) {
        if (filter != null) {
            filters.add(filter);
        }
    }

    /**
     * Writes the document with the edited cells written in (CellWriter); a cell the row holds no
     * element for gets one, in column order. Of several edits of one cell the last counts; edits
     * of rows the document does not hold are left out.
     */
    public synchronized void writeTo(OutputStream out, VTDNav nav, AutoPilot pilot, CellListener listener)
            throws ModifyException, NavException, XPathParseException, XPathEvalException,
            TranscodeException, IOException {
        XMLModifier modifier = new XMLModifier(nav);
        HashSet<String> written = new HashSet<String>();
        for (int i = changes.size() - 1; i >= 0; i--) {
            CellChange change = changes.get(i);
            int row = change.query.row;
            int col = change.query.columnNumber;
            if (!written.add(row + ":" + col)) {
                continue;
            }
            CellAddress2 address = new CellAddress2();
            address.row = row;
            address.column = col;
            for (FormatApplier filter : filters) {
                filter.applyFormat(address, change.query);
            }
            if (change.writeTo(modifier, nav, pilot, listener)) {
                continue;
            }
            pilot.selectXPath("/worksheet/sheetData/row[@r='" + row + "']");
            if (pilot.evalXPath() == -1) {
                continue;
            }
            boolean before = false;
            boolean inRow = nav.toElement(VTDNav.FIRST_CHILD, "c");
            while (inRow && !before) {
                int ref = nav.getAttrVal("r");
                CellAddress2 at = ref != -1 ? CellAddress2.parse(nav.toNormalizedString(ref)) : null;
                before = at != null && at.column > col;
                if (!before && !nav.toElement(VTDNav.NEXT_SIBLING, "c")) {
                    break;
                }
            }
            if (before) {
                modifier.insertBeforeElement(change.toXml());
            } else {
                if (inRow) {
                    nav.toElement(VTDNav.PARENT);
                }
                modifier.insertBeforeTail(change.toXml());
            }
            if (listener != null) {
                listener.onCellWritten(row, col);
            }
        }
        modifier.output(out);
    }
}
