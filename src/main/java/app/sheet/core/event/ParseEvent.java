package app.sheet.core.event;

/**
 * The events that drive a sheet's parsing, filtering and saving.
 */
public enum ParseEvent {
    /**
     * Declaration order sets ordinal() and compareTo, so reordering the constants changes both.
     */
    BLOCK,
    SHEET_DATA,
    CLEANUP_SHEET,
    CLEANUP_EXPIRED_BLOCK,
    INIT_FILTER_COLUMN,
    APPLY_FILTER,
    SAVE_FILE,
    HANDLE_MODIFICATION,
    HANDLE_REVERT
}
