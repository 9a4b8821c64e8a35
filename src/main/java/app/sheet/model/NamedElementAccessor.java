/*
 * Looks up a named child of this node and casts it to Relationship. It returns either that child
 * or its value, and null when no child has that tag.
 */
package app.sheet.model;

import app.ooxml.names.TreeNode;
import app.ooxml.names.Relationship;

public class NamedElementAccessor extends TreeNode {

    public String getNodeValue(String tag) {
        String text = null;
        TreeNode temp = getChild(tag);
        if (temp != null) {
            // A child found under the tag is assumed to be a Relationship, so any other node type
            // fails here with a ClassCastException.
            Relationship ns = (Relationship) temp;
            text = ns.getValue();
        }
        return text;
    }

    public Relationship getNodeElement(String tag) {
        Relationship ns = null;
        TreeNode temp = getChild(tag);
        if (temp != null) {
            ns = (Relationship) temp;
        }
        return ns;
    }

}
