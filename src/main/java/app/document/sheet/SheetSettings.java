package app.document.sheet;

/**
 * The reader's view settings as the host hands them out (ReaderHost.getSettings()); no caller
 * reads a member yet.
 */
public class SheetSettings {
}
