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
import java.util.Map;
import java.util.TreeMap;

/**
 * The cell edits of one row block, kept until the block is written back: each edited cell's
 * element in the sheet XML is replaced by one holding the new text.
 */
public class CellRecorder {

    /** Receives each recorded edit. */
    public interface Listener {
        void onChange(CellChange change);
    }

    /**
     * Kept in recording order; writeTo reads it newest first so the last edit of a cell wins.
     */
    private final ArrayList<CellChange> changes = new ArrayList<CellChange>();
    private final ArrayList<FormatApplier> filters = new ArrayList<FormatApplier>();

    public synchronized void add(CellChange change) {
        changes.add(change);
    }

    public synchronized boolean hasChanges() {
        return !changes.isEmpty();
    }

    public synchronized void forEach(Listener listener) {
        // Iterates a copy, so a listener that calls add on this thread does not break the loop.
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
     * Writes the document with the edited cells written in (CellWriter). A cell the row holds no
     * element for gets one, in column order; a row the document does not hold gets a row element,
     * in row order. Of several edits of one cell the last counts.
     */
    public synchronized void writeTo(OutputStream out, VTDNav nav, AutoPilot pilot, CellListener listener)
            throws ModifyException, NavException, XPathParseException, XPathEvalException,
            TranscodeException, IOException {
        XMLModifier modifier = new XMLModifier(nav);
        HashSet<String> written = new HashSet<String>();
        // Sorted maps keep the new rows, and the new cells in each row, in ascending order.
        TreeMap<Integer, TreeMap<Integer, CellChange>> added = new TreeMap<Integer, TreeMap<Integer, CellChange>>();
        // Newest first: the "row:col" key in written skips every older edit of a cell already
        // handled.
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
            // Filters run only on the edit that is kept, in the order they were added.
            for (FormatApplier filter : filters) {
                filter.applyFormat(address, change.query);
            }
            // A false return means the cell was not written in place, so it is queued for a new
            // element.
            if (change.writeTo(modifier, nav, pilot, listener)) {
                continue;
            }
            if (!added.containsKey(row)) {
                added.put(row, new TreeMap<Integer, CellChange>());
            }
            added.get(row).put(col, change);
            if (listener != null) {
                listener.onCellWritten(row, col);
            }
        }
        // The new elements by where they go: before the element of that index, or at the end of
        // the element of index -1 - key (XMLModifier takes one insert at a place).
        TreeMap<Integer, StringBuilder> inserts = new TreeMap<Integer, StringBuilder>();
        for (Map.Entry<Integer, TreeMap<Integer, CellChange>> row : added.entrySet()) {
            pilot.selectXPath("/worksheet/sheetData/row[@r='" + row.getKey() + "']");
            if (pilot.evalXPath() != -1) {
                int rowIndex = nav.getCurrentIndex();
                for (Map.Entry<Integer, CellChange> cell : row.getValue().entrySet()) {
                    // The scan of the cells moves the cursor, so each new cell starts again from
                    // the row element.
                    nav.recoverNode(rowIndex);
                    // With no cell of a higher column, the new cell goes at the end of the row.
                    int at = -1 - rowIndex;
                    for (boolean c = nav.toElement(VTDNav.FIRST_CHILD, "c"); c; c = nav.toElement(VTDNav.NEXT_SIBLING, "c")) {
                        int ref = nav.getAttrVal("r");
                        // A cell without r, or whose r does not parse, is passed over and is never
                        // an insertion point.
                        CellAddress2 next = ref != -1 ? CellAddress2.parse(nav.toNormalizedString(ref)) : null;
                        if (next != null && next.column > cell.getKey()) {
                            at = nav.getCurrentIndex();
                            break;
                        }
                    }
                    // New cells that go before the same element are joined in one string, in
                    // column order.
                    insertAt(inserts, at, cell.getValue().toXml());
                }
                continue;
            }
            StringBuilder xml = new StringBuilder("<row r=\"" + row.getKey() + "\">");
            for (CellChange cell : row.getValue().values()) {
                xml.append(cell.toXml());
            }
            // The first existing row with a higher r; the new row goes before it, else at the end
            // of sheetData.
            pilot.selectXPath("/worksheet/sheetData/row[@r > " + row.getKey() + "]");
            boolean before = pilot.evalXPath() != -1;
            if (!before) {
                pilot.selectXPath("/worksheet/sheetData");
                pilot.evalXPath();
            }
            insertAt(inserts, before ? nav.getCurrentIndex() : -1 - nav.getCurrentIndex(), xml.append("</row>").toString());
        }
        for (Map.Entry<Integer, StringBuilder> insert : inserts.entrySet()) {
            int at = insert.getKey();
            // A negative key decodes back to its element index: -1 is index 0, -6 is index 5.
            nav.recoverNode(at >= 0 ? at : -1 - at);
            if (at >= 0) {
                modifier.insertBeforeElement(insert.getValue().toString());
            } else {
                // Inserted before the end tag, so the text becomes the element's last content.
                modifier.insertBeforeTail(insert.getValue().toString());
            }
        }
        // Writes the whole document, edits included; nothing is written before this point.
        modifier.output(out);
    }

    private static void insertAt(TreeMap<Integer, StringBuilder> inserts, int at, String xml) {
        if (!inserts.containsKey(at)) {
            inserts.put(at, new StringBuilder());
        }
        inserts.get(at).append(xml);
    }
}
