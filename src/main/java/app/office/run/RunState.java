package app.office.run;

import app.reader.Slots;

/**
 * Where an edit of a run (or a batch) left it: the paragraph index, the change in character count
 * and the offset, and whether the run's text is loaded. The editor's ActionQueue hands these
 * offsets to the document's state once the run is laid out again.
 */
public class RunState {
    public boolean loaded;
    public int index;
    public int count;
    public int offset;
    public boolean pending;

    public boolean isLoaded() {
        return loaded;
    }

    /** Ends the pending change; its offsets stay readable. */
    public void clear() {
        // Only pending is cleared; index, count and offset keep their values, so captureOffsets
        // still returns them.
        pending = false;
    }

    /** The offsets, in the slots of Slots (INDEX, COUNT, OFFSET). */
    public int[] captureOffsets() {
        // Sized by Slots.LENGTH; any slot other than these three stays 0.
        int[] offsets = new int[Slots.LENGTH];
        offsets[Slots.INDEX] = index;
        offsets[Slots.COUNT] = count;
        offsets[Slots.OFFSET] = offset;
        return offsets;
    }
}
