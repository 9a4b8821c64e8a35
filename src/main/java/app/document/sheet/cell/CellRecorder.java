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
     * Writes the document with the edited cells replaced; edits of cells that the document does
     * not hold are left out.
     */
    public synchronized void writeTo(OutputStream out, VTDNav nav, AutoPilot pilot, CellListener listener)
            throws ModifyException, NavException, XPathParseException, XPathEvalException,
            TranscodeException, IOException {
        XMLModifier modifier = new XMLModifier(nav);
        for (CellChange change : changes) {
            int row = change.query.row;
            int col = change.query.columnNumber;
            CellAddress2 address = new CellAddress2();
            address.row = row;
            address.column = col;
            for (FormatApplier filter : filters) {
                filter.applyFormat(address, change.query);
            }
            String ref = CellAddress2.toColumnLabel(col) + row;
            pilot.selectXPath("/worksheet/sheetData/row[@r='" + row + "']/c[@r='" + ref + "']");
            if (pilot.evalXPath() == -1) {
                continue;
            }
            int style = nav.getAttrVal("s");
            String text = change.query.getText() == null ? "" : change.query.getText();
            modifier.remove();
            modifier.insertAfterElement("<c r=\"" + ref + "\""
                    + (style != -1 ? " s=\"" + nav.toNormalizedString(style) + "\"" : "")
                    + " t=\"inlineStr\"><is><t>" + escape(text) + "</t></is></c>");
            if (listener != null) {
                listener.onCellWritten(row, col);
            }
        }
        modifier.output(out);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
