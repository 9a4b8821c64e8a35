package app.office.doc.column;

import app.doc.shape.FormattedRun;

/** The column layout helper of one laid-out run (FormattedRun.getHelper makes it on first use). */
public class ColumnLayout {
    /**
     * Set once by the constructor and never replaced.
     */
    private final FormattedRun run;

    public ColumnLayout(FormattedRun run) {
        this.run = run;
    }
}
