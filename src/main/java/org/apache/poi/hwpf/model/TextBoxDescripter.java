package org.apache.poi.hwpf.model;

import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.usermodel.Range;
import org.apache.poi.util.LittleEndian;

/**
 * Where the text of one text box lies in its text box story (main text or headers): its start and
 * end, relative to the story. Read from the document's PlcftxbxTxt (or PlcfHdrtxbxTxt), whose
 * FTXBXS entries name the shape that shows the text.
 */
public class TextBoxDescripter {
    /**
     * Each FTXBXS entry is 22 bytes, and the shape id is read as 4 bytes at offset 14.
     */
    private static final int FTXBXS_SIZE = 22;
    private static final int FTXBXS_LID = 14;

    private final int start;
    private final int end;

    public TextBoxDescripter(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    private static boolean isHeader(int aType) {
        return aType == 1 || aType == 2;
    }

    /** The text box of the shape, in the header text boxes for part types 1 and 2, else in the main ones; null if none. */
    public static TextBoxDescripter find(HWPFDocument doc, int aType, int shapeId) {
        byte[] fib = doc.getMainStream();
        // The FIB holds csw 2-byte words and then cslw 4-byte words before its 8-byte fc/lcb
        // pairs. With csw 14 and cslw 22 the pairs start at 38 + 28 + 88 = 154.
        int csw = LittleEndian.getUShort(fib, 32);
        int cslw = LittleEndian.getUShort(fib, 34 + csw * 2);
        int pair = 38 + csw * 2 + cslw * 4 + (isHeader(aType) ? FIBFieldHandler.PLCFHDRTXBXTXT : FIBFieldHandler.PLCFTXBXTXT) * 8;
        int fc = LittleEndian.getInt(fib, pair);
        int lcb = LittleEndian.getInt(fib, pair + 4);
        // A zero length means the document has no text boxes of this kind.
        if (lcb <= 0) {
            return null;
        }
        PlexOfCps plex = new PlexOfCps(doc.getTableStream(), fc, lcb, FTXBXS_SIZE);
        for (int i = 0; i < plex.length(); i++) {
            GenericPropertyNode node = plex.getProperty(i);
            // The first entry naming the shape wins; its start and end are relative to the story.
            if (LittleEndian.getInt(node.getBytes(), FTXBXS_LID) == shapeId) {
                return new TextBoxDescripter(node.getStart(), node.getEnd());
            }
        }
        return null;
    }

    /** The text box story: of the headers for part types 1 and 2, else of the main text. */
    public static Range range(HWPFDocument doc, int aType) {
        if (!isHeader(aType)) {
            return doc.getMainTextboxRange();
        }
        FileInformationBlock fib = doc.getFileInformationBlock();
        int start = 0;
        // The header text box story starts after the text of every subdocument ordered before it.
        // With lengths 1000, 0 and 200 before it, it starts at 1200.
        for (SubdocumentType type : SubdocumentType.ORDERED) {
            if (type == SubdocumentType.HEADER_TEXTBOX) {
                break;
            }
            start += fib.getSubdocumentTextStreamLength(type);
        }
        return new Range(start, start + fib.getSubdocumentTextStreamLength(SubdocumentType.HEADER_TEXTBOX), doc);
    }
}
