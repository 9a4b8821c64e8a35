/*
 * Holds the layout state for one page of a reader view and places named items into a rectangle.
 * layoutItems acts only when there is a host, an owner set through setOwner, and non-empty bounds.
 * It then registers each key with the item locator in order, and would stop at the first non-zero
 * result of layoutItem. layoutItem returns 0 in every case, so every key is registered. obtainPage
 * creates a single Page the first time it is called and afterwards returns the last one in the
 * list.
 */
package app.doc.shape;

import android.graphics.RectF;

import app.docx.layout.ItemLocator;
import app.reader.Position;
import app.reader.ReaderView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PageLayout {
    private static final String TAG = "TxNotePage";
    private int index = 0;

    private class Segment {
        public RectF bounds = null;
        public float width = 0;
        public int column = 0;
    }

    private Position owner = null;
    private ReaderView host = null;
    private boolean dirty = false;
    private boolean locked = false;
    public float scale = 0;
    private List<Page> items = null;
    private ItemLocator store;

    public PageLayout(ReaderView context, int page, ItemLocator locator) {
        host = context;
        store = locator;
        index = page;
    }

    public void setOwner(Position position) {
        owner = position;
    }

    private Page obtainPage() {
        // Uses the same monitor as layoutItems, so creating the page and laying out items never
        // overlap.
        synchronized (this) {
            if (items == null) {
                Page page = new Page(host, null, store);
                items = new ArrayList<Page>();
                items.add(page);
                return page;
            }
            return items.get(items.size() - 1);
        }
    }

    private int layoutItem(String key, RectF area) {
        // Always returns 0, so the loop in layoutItems runs through every key.
        store.addName(key);
        return 0;
    }

        public void layoutItems(ArrayList<String> keys, RectF bounds) {
        synchronized (this) {
            if(host != null && owner != null && bounds != null && !bounds.isEmpty()) {
                int total = 0;
                RectF area;
                if(keys != null) {
                    // The copy keeps the caller's bounds unchanged whatever layoutItem does with
                    // area.
                    area = new RectF(bounds);
                    Iterator<String> it = keys.iterator();
                    while (it.hasNext()) {
                        String key = it.next();
                        total = layoutItem(key, area);
                        if (total != 0) {
                            break;
                        }
                    }
                }
            }
        }
    }


}
