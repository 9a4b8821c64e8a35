/*
 * Reads a WordArt shape's text and font name from a .doc shape's option record, as complex
 * properties 192 and 197. Both getters go through getString, which returns null when the property
 * is absent or is not complex.
 */
package org.apache.poi.hwpf.model.shape;

import org.apache.poi.ddf.EscherComplexProperty;
import org.apache.poi.ddf.EscherContainerRecord;
import org.apache.poi.ddf.EscherOptRecord;
import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.util.StringUtil;

/** A WordArt shape: its text and font are escher properties (gtextUNICODE, gtextFont). */
public class GTextShape extends Shape {
    public GTextShape(EscherContainerRecord dggContainer, EscherContainerRecord spContainer, FSPA fspa, HWPFDocument doc) {
        super(dggContainer, spContainer, fspa, doc);
    }

    public String getGeoText() {
        return getString(192);
    }

    public String getGeoTextFont() {
        return getString(197);
    }

    /** A complex property holding a null-terminated UTF-16LE string, or null. */
    private String getString(int propId) {
        EscherOptRecord opt = (EscherOptRecord) getEscherChild(_escherContainer, EscherOptRecord.RECORD_ID);
        Object prop = getEscherProperty(opt, propId);
        if (!(prop instanceof EscherComplexProperty)) {
            return null;
        }
        // The data has two bytes per UTF-16 character, so an odd trailing byte is dropped. The
        // text ends at the first NUL, so bytes spelling "Hi" followed by two NULs give "Hi".
        byte[] data = ((EscherComplexProperty) prop).getComplexData();
        String text = StringUtil.getFromUnicodeLE(data, 0, data.length / 2);
        int end = text.indexOf('\0');
        return end < 0 ? text : text.substring(0, end);
    }
}
