package app.text.style;

import app.xml.writer.XmlWriter;
import app.document.util.ColorFormat;

/**
 * Describing text width limit
 */
public class FitTextSpec {
    public Integer fitTextId = null;
    public float value = 0.0f;
    
    /**
     * Tests for identity of fit text setting by comparing id of source with current instance
     * @param item
     * @return
     */
    public boolean isSameAs(FitTextSpec item) {
        // A null id never matches, not even another null id.
        return item != null && fitTextId != null && fitTextId.equals(item.fitTextId);
    }
    
    /**
     * Copies text width limit spec from specified source
     * @param item
     */
    public void copyFrom(FitTextSpec item) {
        // The source must not be null.
        fitTextId = item.fitTextId;
        value = item.value;
    }
    
    /**
     * Writes out internal fields as xml text for word processing serialization 
     * @param doc
     */
    public void writeXml(XmlWriter doc) {
        doc.startElement("", "fitText", "");
        doc.writeElement("", "id", "", String.valueOf(fitTextId));
        // The value is written in twips via ColorFormat.toTwips.
        doc.writeElement("", "val", "", String.valueOf(ColorFormat.toTwips(value)));
        doc.endElement();
    }
}
