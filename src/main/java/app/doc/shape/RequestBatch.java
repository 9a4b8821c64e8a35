package app.doc.shape;

import java.util.ArrayList;
import java.util.List;

import app.document.util.AndroidHost;
import app.drawing.shape.Shape2;
import app.office.run.RenderItem;
import app.text.style.MeasureContext;

/**
 * A paragraph's batch of runs: the runs waiting to be laid out ({@link #items}, drained one at a
 * time by the editor's ActionQueue through {@link #submit}) and those already laid out. It is a
 * shape so that a picture's anchor can name the paragraph it stands in.
 * (Queue-facing part; the line breaking itself needs FormattedRun, still excluded from the build.)
 */
public class RequestBatch extends Shape2 {

    /** What a batch is made for: the paragraph's measure context, its flags, and the busy mode. */
    public static class Config {
        public final MeasureContext measureContext;
        public final int flags;
        public boolean mode;

        public Config(MeasureContext measureContext, int flags) {
            this.measureContext = measureContext;
            this.flags = flags;
        }
    }

    public final List<RenderItem> items = new ArrayList<>();
    public final Config config;
    public final MeasureContext measureContext;
    private final AndroidHost target;
    private final List<RenderItem> laidOut = new ArrayList<>();
    private boolean busy;

    public RequestBatch(AndroidHost target, MeasureContext measureContext, int flags) {
        this(target, new Config(measureContext, flags), false);
    }

    /** A batch for the same host and config; a copy starts in the config's busy mode. */
    public RequestBatch(AndroidHost target, Config config, boolean copy) {
        this.target = target;
        this.config = config;
        this.measureContext = config.measureContext;
        if (copy) {
            busy = config.mode;
        }
    }

    public AndroidHost getTarget() {
        return target;
    }

    /** Queues a run for layout. */
    public void add(RenderItem item) {
        if (item != null && !items.contains(item)) {
            items.add(item);
        }
    }

    public List<RenderItem> getItems() {
        return laidOut;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
        config.mode = busy;
    }

    /** Lays a run out into the batch (once). */
    public void submit(RenderItem item) {
        if (item != null && !laidOut.contains(item)) {
            laidOut.add(item);
        }
    }

    /** Queues a run, or lays it out at once when now is set. */
    public void submitItem(RenderItem item, boolean now) {
        if (now) {
            items.remove(item);
            submit(item);
        } else {
            add(item);
        }
    }

    /** Takes a laid-out run back for layout again (at once when now is set). */
    public void refresh(RenderItem item, boolean now) {
        if (laidOut.remove(item)) {
            submitItem(item, now);
        }
    }

    /** No run is waiting and nothing is being laid out. */
    public boolean isComplete() {
        return items.isEmpty() && !busy;
    }
}
