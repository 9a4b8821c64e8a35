package app.reader.sheet;

/**
 * Where a sheet's table comes from.
 */
public final class SheetSource {

    /**
     * The kinds of source a sheet's table can be read from.
     */
    public enum SourceKind {UNKNOWN, HTML, XML, CSV}

    /**
     * Only holds the nested enum, so it has no instances.
     */
    private SheetSource() {
    }
}
