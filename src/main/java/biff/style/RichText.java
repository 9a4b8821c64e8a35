package biff.style;

import app.office.excel.io.RecordInput;

/**
 * A string with formatting runs (XLUnicodeRichExtendedString read from one record); the runs and
 * phonetic data are skipped.
 */
public class RichText extends Record {
    private String text = "";

    @Override
    public void readFrom(RecordInput in) {
        int count = in.readUShort();
        int options = in.readUByte();
        // The run count and phonetic size come before the characters; bit 0 selects two-byte
        // characters.
        int runs = (options & 8) != 0 ? in.readUShort() : 0;
        long ext = (options & 4) != 0 ? in.readUInt() : 0;
        StringBuilder sb = new StringBuilder(count);
        for (int i = 0; i < count; i++) {
            sb.append((options & 1) != 0 ? (char) in.readUShort() : (char) in.readUByte());
        }
        text = sb.toString();
        // Runs take 4 bytes each, so 2 runs and a 6-byte phonetic block skip 14. The skip is
        // capped at the bytes left.
        in.skip((int) Math.min(runs * 4L + ext, in.getLength() - in.getPosition()));
    }

    public String getText() {
        return text;
    }
}
