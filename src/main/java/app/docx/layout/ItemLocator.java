package app.docx.layout;

import java.util.ArrayList;

import app.doc.shape.RequestBatch;
import app.doc.shape.TextBlock;
import app.office.run.RenderItem;

/**
 * Finds laid-out runs by id: a block that is written registers its batch's runs, and each run
 * keeps the id of its place in registration order (the ids a DirtyList names).
 */
public class ItemLocator {
    private final ArrayList<RenderItem> items = new ArrayList<>();
    private final ArrayList<TextBlock> blocks = new ArrayList<>();

    /** Registers block and the runs of its batch (each once). */
    public void register(TextBlock block) {
        if (block == null || blocks.contains(block)) return;
        blocks.add(block);
        RequestBatch batch = block.getPage();
        if (batch == null) return;
        for (RenderItem item : batch.getItems()) {
            if (!items.contains(item)) items.add(item);
        }
    }

    /** The run registered under id, or null. */
    public RenderItem getItem(int id) {
        return id >= 0 && id < items.size() ? items.get(id) : null;
    }
}
