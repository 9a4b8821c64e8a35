/*
 * Builds the cells of one .xlsx worksheet row from the row's <c> elements, and exposes them
 * through the SheetCellBase accessors. loadRow copies the row's bytes out of the shared block
 * document and parses them as a small document of their own. For each cell it reads the column,
 * type, style, formula and value, then works out the shown text with display and adds the cell to
 * the row. A cell with a formula is also passed to the row's block. The accessors map onto the
 * fields as they stand: getRowSpan returns the style index, and getColumnSpan returns the value
 * type.
 */
package a.f.sheet;

import app.document.util.DocError;
import app.document.util.DocException;
import app.sheet.address.CellAddress2;
import app.sheet.formula.CellStyle2;
import app.sheet.types.CellTypes;

import com.ximpleware.VTDGen;
import com.ximpleware.VTDNav;

import java.io.ByteArrayOutputStream;

import static a.f.sheet.WorkbookModel.attr;

/**
 * A cell of an .xlsx worksheet: its type code (CellTypes), style index, the value as the XML
 * holds it (a number, a shared string's index, the text of an inline string) and the text shown.
 * CellWriter, which writes an edited cell back, reads the value through getFormulaText, the style
 * index through getRowSpan and the type code through getColumnSpan.
 */
public class XlsxCell extends SheetCellBase {

    int row;
    int column;
    int type = -1;
    /**
     * Set to -1 by loadRow when the cell has no s attribute.
     */
    int style = -1;
    String value;
    String text;
    /**
     * Null unless the cell has an f element or setFormula is called; while it is set, getValueType
     * reports 7.
     */
    CellStyle2 formula;

    public XlsxCell(int row, int column, int type, int style, String value, String text) {
        this.row = row;
        this.column = column;
        this.type = type;
        this.style = style;
        this.value = value;
        this.text = text;
    }

    /**
     * Reads the cells of a row from its content (the &lt;c&gt; elements) in the block's document;
     * fragment is where they lie (length in the high half, offset in the low half).
     */
    static void loadRow(SheetContext context, CellContext row, VTDNav doc, long fragment) throws DocException {
        // The fragment packs the offset in its low 32 bits and the length in its high 32 bits, so
        // 0x0000004000000100 gives length 64 and offset 256.
        int offset = (int) fragment;
        int length = (int) (fragment >>> 32);
        if (length <= 0) {
            return;
        }
        try {
            ByteArrayOutputStream xml = new ByteArrayOutputStream(length + 16);
            // The <c> elements are siblings, so they are wrapped in one root element to make them
            // parseable; the 16 spare bytes cover the 11 bytes of the wrapper tags.
            xml.write("<row>".getBytes("UTF-8"));
            // The lock on doc is held only while the bytes are copied, so parsing the row does not
            // keep doc locked.
            synchronized (doc) {
                xml.write(doc.getXML().getBytes(offset, length));
            }
            xml.write("</row>".getBytes("UTF-8"));
            VTDGen gen = new VTDGen();
            gen.setDoc(xml.toByteArray());
            // Parsing without namespaces, so "c", "f", "v" and "is" match without a prefix.
            gen.parse(false);
            VTDNav nav = gen.getNav();
            // Without a usable r attribute, a cell takes the column after the previous one; cells
            // "C5" then one with no r get columns 3 and 4, and a first cell with no r gets 1.
            int next = 1;
            for (boolean found = nav.toElement(VTDNav.FIRST_CHILD, "c"); found;
                    found = nav.toElement(VTDNav.NEXT_SIBLING, "c")) {
                context.checkCancelled();
                String ref = attr(nav, "r");
                CellAddress2 address = ref != null ? CellAddress2.parse(ref) : null;
                int col = address != null && address.column > 0 ? address.column : next;
                next = col + 1;
                String t = attr(nav, "t");
                String s = attr(nav, "s");
                // A missing t attribute counts as "n", a number.
                XlsxCell cell = new XlsxCell(row.rowId, col, CellTypes.fromTypeName(t == null ? "n" : t),
                        s == null ? -1 : Integer.parseInt(s), null, null);
                // Each child lookup ends by moving back to the c element, so the v and is lookups
                // that follow start from the cell again.
                if (nav.toElement(VTDNav.FIRST_CHILD, "f")) {
                    cell.formula = new CellStyle2();
                    cell.formula.setFormula(text(nav));
                    // a shared or array formula is written back with its kind, range and index
                    cell.formula.setType(attr(nav, "t"));
                    cell.formula.setRef(attr(nav, "ref"));
                    cell.formula.setMaster(attr(nav, "ref") != null);
                    cell.formula.setSharedIndex(attr(nav, "si"));
                    nav.toElement(VTDNav.PARENT);
                }
                // A v element wins over an inline string; an inline string joins the text of its
                // direct t and of the first t inside each r run.
                if (nav.toElement(VTDNav.FIRST_CHILD, "v")) {
                    cell.value = text(nav);
                    nav.toElement(VTDNav.PARENT);
                } else if (nav.toElement(VTDNav.FIRST_CHILD, "is")) {
                    StringBuilder inline = new StringBuilder();
                    if (nav.toElement(VTDNav.FIRST_CHILD)) {
                        do {
                            if (nav.matchElement("t")) {
                                inline.append(text(nav));
                            } else if (nav.matchElement("r") && nav.toElement(VTDNav.FIRST_CHILD, "t")) {
                                inline.append(text(nav));
                                nav.toElement(VTDNav.PARENT);
                            }
                        } while (nav.toElement(VTDNav.NEXT_SIBLING));
                        nav.toElement(VTDNav.PARENT);
                    }
                    nav.toElement(VTDNav.PARENT);
                    cell.value = inline.toString();
                }
                if (cell.formula != null) {
                    // The cached result kind comes from the cell's t attribute: "str", "b" or "e";
                    // any other value counts as a number.
                    cell.formula.setResult("str".equals(t) ? CellStyle2.RESULT_STRING : "b".equals(t) ? CellStyle2.RESULT_BOOLEAN
                            : "e".equals(t) ? CellStyle2.RESULT_ERROR : CellStyle2.RESULT_NUMBER, cell.value);
                }
                // Needs value and type already set.
                cell.text = cell.display(context);
                row.addCell(cell);
                if (cell.formula != null && row.block != null) {
                    row.block.shareFormula(cell);
                }
            }
        } catch (DocException e) {
            throw e;
        } catch (Exception e) {
            throw new DocException(DocError.PARSE_FAILED, "row " + row.rowId + ": " + e);
        }
    }

    /** The text shown for the value: a shared string's text, TRUE/FALSE, or the value itself. */
    String display(SheetContext context) {
        if (value == null) {
            return null;
        }
        // For type 0 the value is a shared string index, trimmed first, so " 3 " looks up string
        // 3; a missing workbook or string gives "", and a non-numeric value is returned unchanged.
        if (type == 0) {
            WorkbookModel workbook = context.getWorkbook();
            try {
                String shared = workbook != null ? workbook.getSharedString(Integer.parseInt(value.trim())) : null;
                return shared != null ? shared : "";
            } catch (NumberFormatException e) {
                return value;
            }
        }
        if (type == 4) {
            // Only "1" reads as TRUE; any other value reads as FALSE.
            return "1".equals(value.trim()) ? "TRUE" : "FALSE";
        }
        return value;
    }

    private static String text(VTDNav nav) throws Exception {
        // getText returns -1 when the element has no text, which is read as "".
        int index = nav.getText();
        return index == -1 ? "" : nav.toString(index);
    }

    @Override
    public String getFormulaText() {
        return value;
    }

    @Override
    public void setFormulaText(String text) {
        value = text;
    }

    @Override
    public void setFormula(String formula) {
        // The formula holder is created on first use, so a plain cell becomes a formula cell.
        if (this.formula == null) {
            this.formula = new CellStyle2();
        }
        this.formula.setFormula(formula);
    }

    @Override
    public void removeFormula() {
        formula = null;
    }

    @Override
    public int getColumnIndex() {
        return column;
    }

    @Override
    public void setColumnIndex(int newIndex) {
        column = newIndex;
    }

    @Override
    public int getRowIndex() {
        return row;
    }

    @Override
    public void setRowIndex(int newIndex) {
        row = newIndex;
    }

    @Override
    public double getNumericValue() {
        return numberOf(value);
    }

    @Override
    public int getCachedFormulaResultType() {
        return type;
    }

    @Override
    public int getValueType() {
        return formula != null ? 7 : type;
    }

    @Override
    public void setValueType(int newType) {
        type = newType;
    }

    @Override
    public void setCellType(int newType) {
        type = newType;
    }

    /** The style index, as CellWriter reads it. */
    @Override
    public int getRowSpan() {
        return style;
    }

    /** The type code, 7 for a formula, as CellWriter reads it. */
    @Override
    public int getColumnSpan() {
        return getValueType();
    }

    @Override
    public void setText(String text) {
        this.text = text;
    }

    @Override
    public void setValueAt(int row, String text) {
        // Changes the row and the shown text, but leaves the raw value unchanged.
        this.row = row;
        this.text = text;
    }

    @Override
    public String getRawText() {
        return value;
    }

    @Override
    public String getDisplayText() {
        return text;
    }

    @Override
    public CellStyle2 getStyle() {
        return formula;
    }

    @Override
    public void setStyleIndex(int index) {
        style = index;
    }
}
