/*
 * Reads a conditional format's bounding range as four unsigned words, then a count and that many
 * ranges of four words each; extended is kept as given.
 */
package biff.style;

import app.office.excel.io.RecordInput;

/**
 * The range part of a conditional-format header: the bounding range and the ranges it applies to.
 */
public class ConditionalPayload extends Record {
    public final boolean extended;
    public int firstRow;
    public int lastRow;
    public int firstCol;
    public int lastCol;
    public int[][] ranges = new int[0][];

    public ConditionalPayload(boolean extended) {
        this.extended = extended;
    }

    @Override
    public void readFrom(RecordInput in) {
        firstRow = in.readUShort();
        lastRow = in.readUShort();
        firstCol = in.readUShort();
        lastCol = in.readUShort();
        // A count of zero leaves ranges as an empty array, not null.
        int count = in.readUShort();
        ranges = new int[count][];
        for (int i = 0; i < count; i++) {
            // Each range holds its four words in stream order, the same order as the bounding
            // range.
            ranges[i] = new int[]{in.readUShort(), in.readUShort(), in.readUShort(), in.readUShort()};
        }
    }
}
