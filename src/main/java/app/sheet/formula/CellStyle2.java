package app.sheet.formula;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

import javax.xml.transform.sax.TransformerHandler;

/**
 * The formula data of a cell (its cached result and formula element). The cells of the text
 * sheets have none; an edited formula cell is written back from it.
 */
public class CellStyle2 {

    /** The formula text, without the leading "=". */
    public String formula;
    /** The cached result, or null. */
    public String cachedValue;
    private String reference;

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getReference() {
        return reference;
    }

    /** Writes the formula element (&lt;f&gt;), then the cached value (&lt;v&gt;) if there is one. */
    public void writeTo(TransformerHandler out) throws SAXException {
        element(out, "f", formula);
        if (cachedValue != null) {
            element(out, "v", cachedValue);
        }
    }

    /** Writes the whole cell element with its reference and style ("" for none). */
    public void writeTo(TransformerHandler out, String reference, String styleIndex) throws SAXException {
        AttributesImpl attrs = new AttributesImpl();
        attrs.addAttribute("", "r", "r", "CDATA", reference);
        if (styleIndex != null && !styleIndex.isEmpty()) {
            attrs.addAttribute("", "s", "s", "CDATA", styleIndex);
        }
        out.startElement("", "c", "c", attrs);
        writeTo(out);
        out.endElement("", "c", "c");
    }

    private static void element(TransformerHandler out, String name, String text) throws SAXException {
        out.startElement("", name, name, new AttributesImpl());
        if (text != null) {
            out.characters(text.toCharArray(), 0, text.length());
        }
        out.endElement("", name, name);
    }
}
