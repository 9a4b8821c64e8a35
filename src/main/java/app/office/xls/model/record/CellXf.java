package app.office.xls.model.record;

import app.office.excel.io.RecordInput;
import app.office.xls.xml.XmlAttributes;
import biff.style.XfProps;
import biff.style.XfRecord;

import javax.xml.transform.sax.TransformerHandler;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * An XF record written as an xf element of cellStyleXfs or cellXfs: number format, font, fill
 * and border (the fill and border as registered with the workbook's tables), its alignment and,
 * for a cell XF, its style XF.
 */
public class CellXf {
    public static final int TYPE = 0xE0;

    /** Extension properties of a style XF, and the step that finishes the XF after linking. */
    public class StyleExt {
        public XfProps rangeProps;

        /**
         * Style and cell XFs finish the same way; both hooks only run finish.
         */
        public void update() {
            finish();
        }
    }

    /** Extension properties of a cell XF (when its XF says it has them). */
    public class CellExt {
        public boolean hasExt;
        public XfProps extProps;

        public void update() {
            finish();
        }
    }

    public int index;
    public boolean isStyle;
    public int fontId;
    public int fillId;
    public int borderId;
    public int numFmtId;
    public int parent;
    public XfRecord record;
    public StyleExt styleExt = new StyleExt();
    public CellExt cellExt = new CellExt();

    public CellXf(int defFont, int defFill) {
        // These defaults hold until finish replaces fillId with the workbook's index.
        fontId = defFont;
        fillId = defFill;
    }

    /**
     * Reads font and format index and the type word (bit 2 style XF, bits 4-15 parent), then the
     * rest through XfRecord. Font index 4 does not exist in BIFF, so later fonts move down by one.
     */
    public void read(RecordInput r) {
        int font = r.readUShort();
        numFmtId = r.readUShort();
        int type = r.readUShort();
        isStyle = (type & 4) != 0;
        // Bits 4 to 15 are the parent: type 0x0010 gives a cell XF with parent 1.
        parent = type >> 4;
        // BIFF font 5 becomes fontId 4; indexes 0 to 3 stay as they are.
        fontId = font >= 4 ? font - 1 : font;
        record = new XfRecord(index, parent);
        record.readFrom(r);
        // Position 20 means the whole XF has been read; byte 17 holds bits 24 to 31 of the word at
        // byte 14.
        if (r.getPosition() == 20) {
            // bit 25 of the word at byte 14: the XF has an XFEXT record
            r.rewind(3);
            // Bit 1 of that byte is bit 25 of the word.
            cellExt.hasExt = (r.readUByte() & 2) != 0;
            // Returns the position to 20, the end of the XF.
            r.skip(2);
        }
    }

    /** Registers the XF's border and fill with the workbook and takes their indexes. */
    void finish() {
        // The index must be set before applyRecords, which registers the border and fill under it.
        record.xfIndex = index;
        record.applyRecords();
        borderId = record.parsedAttrs;
        fillId = record.parsedPattern;
    }

    private String[][] attributes() {
        // A null value leaves its attribute out, so a style XF is written without xfId.
        String[][] a = {{"numFmtId", String.valueOf(numFmtId)}, {"fontId", String.valueOf(fontId)},
                {"fillId", String.valueOf(fillId)}, {"borderId", String.valueOf(borderId)},
                {"xfId", isStyle ? null : String.valueOf(parent)}};
        return a;
    }

    public int writeXml(Document doc, Element parentElement) {
        Element xf = doc.createElement("xf");
        parentElement.appendChild(xf);
        for (String[] a : attributes()) {
            if (a[1] != null) {
                xf.setAttribute(a[0], a[1]);
            }
        }
        return 0;
    }

    public void writeSax(TransformerHandler hd) throws SAXException {
        XmlAttributes attr = new XmlAttributes();
        for (String[] a : attributes()) {
            if (a[1] != null) {
                attr.add(a[0], a[1]);
            }
        }
        hd.startElement("", "", "xf", attr);
        // The alignment element is written only once an XF has been read.
        if (record != null) {
            // the XF's alignment: horizontal (BIFF 0 general to 7 distributed), vertical (0 top to 4 distributed), wrap
            attr = new XmlAttributes();
            // The mask keeps the index within the eight names.
            attr.add("horizontal", new String[] {"general", "left", "center", "right", "fill", "justify",
                    "centerContinuous", "distributed"}[record.horizontalAlign & 7]);
            // Values 5 and above fall back to bottom.
            attr.add("vertical", record.verticalAlign < 5
                    ? new String[] {"top", "center", "bottom", "justify", "distributed"}[record.verticalAlign] : "bottom");
            attr.add("wrapText", String.valueOf(record.wrapText));
            hd.startElement("", "", "alignment", attr);
            hd.endElement("", "", "alignment");
        }
        hd.endElement("", "", "xf");
    }
}
