package app.document.sheet.core;

import a.f.sheet.AdapterState;
import app.document.util.DocException;
import app.sheet.core.event.ParseEvent;

/**
 * A sheet event queued on the workbook's task queue: running it hands the event to the sheet.
 */
public class ParseTask implements Runnable {

    final AdapterState sheet;
    final ParseEvent event;

    public ParseTask(AdapterState sheet, ParseEvent event) {
        this.sheet = sheet;
        this.event = event;
    }

    @Override
    public void run() {
        try {
            // A DocException is printed and not rethrown, so run returns normally; other
            // exceptions propagate.
            sheet.handleEvent(event, null);
        } catch (DocException e) {
            e.printStackTrace();
        }
    }
}
