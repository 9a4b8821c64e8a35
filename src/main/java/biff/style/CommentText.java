/*
 * Reads one XLUnicodeString as a name's comment text and gives it back through toString.
 */
package biff.style;

import app.office.excel.io.RecordInput;

/**
 * The text of a name's comment token.
 */
public class CommentText extends Record {
    private final UnicodeString text = new UnicodeString(UnicodeString.UnicodeKind.XLUnicodeString);

    @Override
    public void read(RecordInput in) {
        text.read(in);
    }

    @Override
    public String toString() {
        return text.getText();
    }
}
