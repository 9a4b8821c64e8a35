package app.xls.sheet;

import app.office.xls.stream.RecordStream;

import javax.xml.transform.sax.TransformerHandler;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A group of BIFF records read together from a RecordStream and written out as a part of the
 * XLSX package, through DOM or SAX.
 */
public class ExcelPart {
    /** Reads the part's records at the stream's cursor; false when they are not there. */
    public boolean parse(RecordStream strm) {
        // The base part never matches, so a subclass that does not override parse is never read.
        return false;
    }

    /** Writes the part under parent; a part that has no DOM form writes nothing. */
    public int writeXml(Document doc, Element parent) {
        return 0;
    }

    /** Writes the part to the SAX handler; a part that has no SAX form writes nothing. */
    public int writeSax(TransformerHandler hd) {
        // Both write methods default to writing nothing and returning 0, so a part may override
        // only one form.
        return 0;
    }
}
