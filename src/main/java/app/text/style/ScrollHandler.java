package app.text.style;

import android.os.Bundle;

import app.document.util.ColorFormat;
import app.xml.writer.XmlWriter;

/**
 * Fill of text characters (w14:textFill): a solid colour as hex RGB, or none.
 */
public class ScrollHandler {
    public String color = null;
    public boolean noFill = false;

    public void copyFrom(ScrollHandler other) {
        color = other.color;
        noFill = other.noFill;
    }

    /** Writes the text fill; formatting may override the colour under "textFill". */
    public void writeXml(XmlWriter writer, Bundle formatting, String prefix) {
        // The cast expects formatting to hold a String under that key, or nothing.
        String value = (String) ColorFormat.valueOr(formatting, "textFill", color);
        writer.startElement("w14", "textFill", "");
        // noFill wins over any colour, including one from formatting; a missing colour also writes
        // w14:noFill rather than a solidFill.
        if (noFill || value == null) {
            writer.startElement("w14", "noFill", "");
            writer.endElement();
        } else {
            writer.startElement("w14", "solidFill", "");
            writer.startElement("w14", "srgbClr", "");
            writer.attribute("w14", "val", "", value);
            writer.endElement();
            writer.endElement();
        }
        writer.endElement();
    }
}
