package app.office.reader.handler.selection;

/** What a touch on the selection hit: one of its ends, the selection itself, or nothing. */
public class TouchResult {
    public static final int NONE = 0;
    public static final int START = 1;
    public static final int END = 2;
    public static final int INSIDE = 3;

    /**
     * One of NONE, START, END or INSIDE; the constructor does not check the value.
     */
    public final int kind;

    public TouchResult(int kind) {
        this.kind = kind;
    }
}
