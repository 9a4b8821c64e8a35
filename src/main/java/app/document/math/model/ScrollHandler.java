package app.document.math.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** An equation array: its items stacked one above the other. */
public class ScrollHandler extends NamespaceConstants {
    public List<NodeRef> items = new ArrayList<NodeRef>();

    public ScrollHandler(NodeRef... items) {
        this.items.addAll(Arrays.asList(items));
    }

    @Override
    public int getKind() {
        return 7;
    }
}
