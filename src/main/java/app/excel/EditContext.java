package app.excel;

/**
 * State of a BIFF workbook load.
 */
public class EditContext {
    /** What a caller hands to the workbook loader along with the stream (records it wants kept). */
    public static class LoadContext {
    }
}
