package app.sheet.core;

/** What a sheet refresh redraws. */
public class SheetRefresh {
    /**
     * DRAWING is the only refresh type.
     */
    public enum RefreshType {
        DRAWING
    }
}
