package biff.style;

import app.office.excel.io.RecordInput;
import app.office.io.RecordReader;

import java.io.IOException;

/**
 * A BIFF string. Read from a record as one of the kinds below, or from the shared-string table
 * as an XLUnicodeRichExtendedString that may run on into CONTINUE records.
 */
public class UnicodeString extends Record {
    public enum UnicodeKind {
        /** 16-bit count, then UTF-16 characters. */
        LPWideString,
        /** 16-bit count, option byte, characters. */
        XLUnicodeString,
        /** 8-bit count, option byte, characters. */
        ShortXLUnicodeString
    }

    private UnicodeKind kind;
    private String name;
    private String text = "";

    public UnicodeString(UnicodeKind kind) {
        this.kind = kind;
    }

    public UnicodeString(String text) {
        // Null is stored as an empty string.
        this.text = text == null ? "" : text;
    }

    /**
     * Reads an XLUnicodeRichExtendedString: count, options (bit 0 two-byte characters, bit 2
     * phonetic block, bit 3 rich-text runs), run count, phonetic size, characters, then the runs
     * and the phonetic block, which are skipped.
     */
    public UnicodeString(RecordReader reader) throws IOException {
        int count = reader.readUShort();
        int options = reader.readUByte();
        int runs = (options & 8) != 0 ? reader.readUShort() : 0;
        int ext = (options & 4) != 0 ? reader.readInt() : 0;
        text = reader.readChars(count, (options & 1) != 0);
        // Runs take 4 bytes each, so 3 runs and a 10-byte phonetic block skip 22.
        reader.skip(runs * 4 + ext);
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public void read(RecordInput in) {
        int count;
        // LPWideString has no option byte, so it always reads two bytes per character.
        boolean high = true;
        if (kind == UnicodeKind.ShortXLUnicodeString) {
            count = in.readUByte();
        } else {
            count = in.readUShort();
        }
        if (kind != UnicodeKind.LPWideString) {
            high = (in.readUByte() & 1) != 0;
        }
        StringBuilder sb = new StringBuilder(count);
        // Stops at the end of input, so the text may be shorter than count.
        for (int i = 0; i < count && !in.isEof(); i++) {
            sb.append(high ? (char) in.readUShort() : (char) in.readUByte());
        }
        text = sb.toString();
    }

    public String getText() {
        return text;
    }

    public String toUnicodeString() {
        return text;
    }

    @Override
    public String toString() {
        return text;
    }
}
