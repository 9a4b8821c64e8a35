package app.sheet.formula;

import javax.xml.transform.sax.TransformerHandler;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * The formula data of a cell (its cached result and formula element). The cells of the text
 * sheets have none; the members come with the formula and BIFF cells.
 */
public class CellStyle2 implements Cloneable {
    /** Result types: text, boolean, number, error (written as t="str", "b", none, "e"). */
    public static final int RESULT_STRING = 0;
    public static final int RESULT_BOOLEAN = 1;
    public static final int RESULT_NUMBER = 2;
    public static final int RESULT_ERROR = 3;

    /**
     * -1 until a result is set. Like RESULT_NUMBER, it writes no t attribute.
     */
    int resultType = -1;
    /**
     * result and formula are never null (setResult and setFormula turn null into ""), so writeTo
     * can test isEmpty() directly.
     */
    String result = "";
    String formula = "";
    String sourceFormula;
    String ref;
    boolean master;
    String type;
    String sharedIndex;
    boolean modified;

    @Override
    public CellStyle2 clone() {
        try {
            // A shallow copy is enough, because the fields are primitives and immutable strings.
            return (CellStyle2) super.clone();
        } catch (CloneNotSupportedException e) {
            // Can't happen, because this class implements Cloneable.
            throw new AssertionError(e);
        }
    }

    public void setResult(int type, String value) {
        resultType = type;
        result = value == null ? "" : value;
    }

    public void setFormula(String formula) {
        this.formula = formula == null ? "" : formula;
    }

    public void setSourceFormula(String formula) {
        sourceFormula = formula;
    }

    /** The range a shared or array formula covers. */
    public void setRef(String ref) {
        this.ref = ref;
    }

    /** Whether this cell holds the text of a shared formula that other cells use. */
    public void setMaster(boolean master) {
        this.master = master;
    }

    /** Formula kind: "shared", "array", or null for a normal formula. */
    public void setType(String type) {
        this.type = type;
    }

    public void setSharedIndex(String index) {
        sharedIndex = index;
    }

    public boolean isModified() {
        return modified;
    }

    /** Writes the cell as c (reference r, style s) with its f and v elements. */
    public void writeSax(TransformerHandler hd, String ref, String styleIndex) throws SAXException {
        AttributesImpl attr = new AttributesImpl();
        attr.addAttribute("", "r", "r", "CDATA", ref);
        if (styleIndex != null && !styleIndex.isEmpty()) {
            attr.addAttribute("", "s", "s", "CDATA", styleIndex);
        }
        // A number, and a cell with no result yet, get no t attribute.
        String t = resultType == RESULT_STRING ? "str" : resultType == RESULT_BOOLEAN ? "b"
                : resultType == RESULT_ERROR ? "e" : null;
        if (t != null) {
            attr.addAttribute("", "t", "t", "CDATA", t);
        }
        hd.startElement("", "", "c", attr);
        writeTo(hd);
        hd.endElement("", "", "c");
    }

    public String getFormula() {
        return formula;
    }

    /** The cell the formula is in: the range it covers unless it has one of its own. */
    public void setReference(String ref) {
        // A range already set by setRef is kept. Only a formula without one takes the cell's own
        // reference.
        if (this.ref == null) {
            this.ref = ref;
        }
    }

    /** Writes the formula (f) and its cached result (v), without the cell around them. */
    public void writeTo(TransformerHandler hd) throws SAXException {
        AttributesImpl attr = new AttributesImpl();
        if (type != null) {
            attr.addAttribute("", "t", "t", "CDATA", type);
            // The range goes only on a shared formula's first cell or on an array formula.
            if (this.ref != null && (master || "array".equals(type))) {
                attr.addAttribute("", "ref", "ref", "CDATA", this.ref);
            }
            if (sharedIndex != null && "shared".equals(type)) {
                attr.addAttribute("", "si", "si", "CDATA", sharedIndex);
            }
        }
        hd.startElement("", "", "f", attr);
        // a shared formula's other cells take the text from its first one
        String text = master || !"shared".equals(type) ? formula : "";
        hd.characters(text.toCharArray(), 0, text.length());
        hd.endElement("", "", "f");
        // An empty result writes no v element at all, rather than an empty one.
        if (!result.isEmpty()) {
            hd.startElement("", "", "v", new AttributesImpl());
            hd.characters(result.toCharArray(), 0, result.length());
            hd.endElement("", "", "v");
        }
    }
}
