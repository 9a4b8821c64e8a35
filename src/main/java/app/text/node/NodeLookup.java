package app.text.node;

import app.node.BaseNode;

/**
 * Finds which node of a document-model node writes a property element or an attribute: the node
 * itself when it names it among its property tags or attribute names.
 */
public final class NodeLookup {
    private NodeLookup() {
    }

    public static BaseNode findChild(BaseNode node, String tagName) {
        // Returns the node itself, never a child, and null for a null node or an unlisted tag.
        return node != null && contains(node.getPropertyTagNames(), tagName) ? node : null;
    }

    public static BaseNode findAttr(BaseNode node, String attrName) {
        return node != null && contains(node.getAttributeNames(), attrName) ? node : null;
    }

    private static boolean contains(String[] names, String name) {
        // A null list or null name never matches, so the lookups then return null.
        if (names == null || name == null)
            return false;
        for (String n : names) {
            if (name.equals(n))
                return true;
        }
        return false;
    }
}
