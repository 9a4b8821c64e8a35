package app.document.sheet.core;

import a.f.sheet.SheetContext;
import android.os.Bundle;
import app.sheet.core.event.ParseEvent;

/**
 * A request from the host to the open workbook: save, apply a cell edit, or revert the edits.
 */
public class SheetEvent {

    /**
     * All fields are final and set only by the constructor; args is stored unchecked.
     */
    public final SheetContext context;
    public final Bundle args;
    public final ParseEvent type;

    public SheetEvent(SheetContext context, Bundle args, ParseEvent type) {
        this.context = context;
        this.args = args;
        this.type = type;
    }
}
