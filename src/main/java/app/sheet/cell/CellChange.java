package app.sheet.cell;

import a.f.sheet.CellContext;
import a.f.sheet.SheetCell;

import com.ximpleware.AutoPilot;
import com.ximpleware.ModifyException;
import com.ximpleware.NavException;
import com.ximpleware.VTDNav;
import com.ximpleware.XMLModifier;
import com.ximpleware.XPathEvalException;
import com.ximpleware.XPathParseException;

import java.io.UnsupportedEncodingException;

/**
 * A recorded cell edit: the query and the new cell, applied to its row once the row is loaded.
 */
public class CellChange {

    /** The edited cell and the row it goes to. */
    public class Target {
        public final int rowId;
        CellContext row;

        Target(int rowId) {
            this.rowId = rowId;
        }

        public void setRow(CellContext row) {
            this.row = row;
        }

        /** Puts the new cell into its row. */
        public void apply() {
            // Until setRow supplies the loaded row, apply does nothing.
            if (row != null) {
                row.addCell(value);
            }
        }
    }

    public final RowQuery query;
    public final Target cell;
    final SheetCell value;

    public CellChange(RowQuery query, SheetCell value) {
        this.query = query;
        this.value = value;
        // The row is read from the query once, here. Later changes to query.row don't move the
        // target.
        this.cell = new Target(query.row);
    }

    public SheetCell getCell() {
        return value;
    }

    /**
     * Writes the edit into the cell's element of the sheet XML through a CellWriter; false when
     * the XML holds no element for the cell.
     */
    public boolean writeTo(XMLModifier modifier, VTDNav nav, AutoPilot pilot, CellListener listener)
            throws XPathEvalException, XPathParseException, NavException, ModifyException,
            UnsupportedEncodingException {
        CellWriter writer = new CellWriter();
        writer.bind(this);
        // Only this path activates the writer; toXml uses it inactive.
        writer.active = true;
        return writer.write(modifier, nav, pilot, listener);
    }

    /** The new cell as an element of its own, for a row that has none for it yet. */
    public String toXml() {
        CellWriter writer = new CellWriter();
        writer.bind(this);
        return writer.toXml();
    }
}
