package app.node;

import java.util.ArrayList;
import java.util.List;

import app.xml.writer.XmlWriter;

/**
 * The ids of a node's items changed since it was last written. While active, rendering it has the
 * node write those items back (BaseNode.writeDirty), which then clears the list.
 */
public class DirtyList {
    /**
     * Off by default: a new list renders nothing until it is switched on.
     */
    public boolean active;
    private final BaseNode owner;
    private final List<Integer> ids = new ArrayList<>();

    public DirtyList(BaseNode owner) {
        this.owner = owner;
    }

    public boolean isDirty() {
        return !ids.isEmpty();
    }

    public Iterable<Integer> getIds() {
        return ids;
    }

    public void clear() {
        ids.clear();
    }

    /** Has the owner write the changed items, when the list is active. */
    public void render(XmlWriter writer) {
        // When inactive or without an owner, rendering writes nothing and the ids stay as they
        // are.
        if (active && owner != null) owner.writeDirty(this, writer);
    }
}
