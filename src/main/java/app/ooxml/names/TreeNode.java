/*
 * A mutable tree node for parsed document elements, holding a name, string attributes and
 * properties, and two separate child collections: an ordered list of children searched by their
 * own name field, and an insertion-ordered map of children looked up by key. The maps and the list
 * start null and are created only by the put, set and add methods, so lookups return null until
 * something is stored. copyFrom shares the source's collections by reference, while mergeFrom
 * layers another node's attributes and named children over this node's own.
 */
package app.ooxml.names;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A Simple Tree Node Class
 *
 */
public class TreeNode {

    public Map<String, String> attributes = null;

    public Map<String, String> properties = null;

    /**
     * Putting an existing key replaces that child, and insertion order is what getNamedChildAt
     * indexes by.
     */
    public Map<String, TreeNode> namedChildren = null;

    /**
     * Unlike namedChildren, this list may hold several nodes with the same name.
     */
    public List<TreeNode> children = null;

    public String name = null;

    public String value = null;

    public String label = null;

    public String title = null;

    public int type = OoxmlConstants.INTEGER_0;

    public String content = null;

    public boolean selected = false; // 选中状态

    public boolean enabled = true;

    public int depth = 0;

    public int index = 0;

    /**
     * MAX_VALUE is the default until setPriority or copyFrom changes it.
     */
    private int priority = Integer.MAX_VALUE;

    public TreeNode() {

    }

    public void putChild(String key, TreeNode val) {
        if (namedChildren == null) {
            namedChildren = new LinkedHashMap<>();
        }
        namedChildren.put(key, val);
    }

    /**
     * Returns the first list child whose name equals key; a child with a null name never matches.
     */
    public TreeNode findChild(String key) {
        if (children != null) {
            for (TreeNode rc : children) {
                if (key.equals(rc.name)) {
                    return rc;
                }
            }
        }
        return null;
    }

    /**
     * Returns null when the list was never created, but an empty list when it exists with no
     * match, so callers must handle both.
     */
    public ArrayList<TreeNode> findChildren(String key) {
        if (children != null) {
            ArrayList<TreeNode> tds = new ArrayList<>();
            for (TreeNode rc : children) {
                if (key.equals(rc.name)) {
                    tds.add(rc);
                }
            }
            return tds;
        } else {
            return null;
        }
    }

    public TreeNode getChild(String key) {
        if (namedChildren != null && namedChildren.containsKey(key)) {
            return namedChildren.get(key);
        } else {
            return null;
        }
    }

    public String getContent() {
        return content;
    }

    public boolean hasChildren() {
        // True once either collection has been created, even if it is empty, for example after
        // addAllChildren with an empty list.
        return children != null || namedChildren != null;
    }

    /**
     * Stores the source's node objects themselves, and keys already present here are overwritten
     * by the source's entries.
     */
    public void copyNamedChildren(TreeNode from) {
        if (from != null && from.namedChildren != null) {
            for (Map.Entry<String, TreeNode> sc : from.namedChildren.entrySet()) {
                if (sc != null) {
                    TreeNode v = sc.getValue();
                    putChild(sc.getKey(), v);
                }
            }
        }
    }

    public String getProperty(String k) {
        if (properties != null && properties.containsKey(k)) {
            return properties.get(k);
        }
        return null;
    }

    public void copyAttributes(TreeNode from) {
        if (from != null && from.attributes != null) {
            for (Map.Entry<String, String> p : from.attributes.entrySet()) {
                if (p != null) {
                    String v = p.getValue();
                    putAttribute(p.getKey(), v);
                }
            }
        }
    }

    public void setProperty(String key, String val) {
        if (properties == null) {
            properties = new LinkedHashMap<>();
        }
        properties.put(key, val);
    }

    /**
     * List children are matched against excludingNames by node name and named children by map key;
     * list children come first in the result. A null excludingNames yields an empty list, not all
     * children.
     */
    public ArrayList<TreeNode> getChildrenExcluding(String[] excludingNames) {
        ArrayList<TreeNode> fcs = new ArrayList<>();
        if (excludingNames != null) {
            if (children != null) {
                for (TreeNode fc : children) {
                    boolean isExclude = false;
                    for (String n : excludingNames) {
                        if (n.equals(fc.name)) {
                            isExclude = true;
                            break;
                        }
                    }
                    if (!isExclude) {
                        fcs.add(fc);
                    }
                }
            }
            if (namedChildren != null) {
                for (Map.Entry<String, TreeNode> nc : namedChildren.entrySet()) {
                    boolean isExclude = false;
                    for (String n : excludingNames) {
                        if (n.equals(nc.getKey())) {
                            isExclude = true;
                            break;
                        }
                    }
                    if (!isExclude) {
                        fcs.add(nc.getValue());
                    }
                }
            }
        }
        return fcs;
    }

    public TreeNode findChildByType(int type) {
        if (children == null) return null;
        for (TreeNode c : children) {
            if (c.type == type) return c;
        }
        return null;
    }

    /**
     * Position follows insertion order of namedChildren; an index past the end, such as 3 with two
     * named children, yields null.
     */
    public TreeNode getNamedChildAt(int index) {
        TreeNode childTreeNode = null;
        if (namedChildren != null
                && namedChildren.values() != null) {
            Object[] values = namedChildren.values().toArray();
            if (index < values.length) {
                childTreeNode = (TreeNode) values[index];
            }
        }
        return childTreeNode;
    }

    /**
     * A child present with a null or empty "val" attribute reads as "1", so an element without val
     * counts as set; an absent child gives null.
     */
    public String getChildValue(String name) {
        TreeNode c = getChild(name);
        if (c != null) {
            String b = c.getAttribute("val");
            return TextUtils.isEmpty(b) ? "1" : b;
        }
        return null;
    }

    public void setPriority(int val) {
        this.priority = val;
    }

    /**
     * Assignments share references, so after this call both nodes use the same attribute map,
     * child map and child list, and adding a child to one shows in the other.
     */
    public void copyFrom(TreeNode treeNode) {
        // 不复制 properties、value、label、title、enabled 和 depth
        this.attributes = treeNode.attributes;
        this.namedChildren = treeNode.namedChildren;
        this.children = treeNode.children;
        this.name = treeNode.name;
        this.type = treeNode.type;
        this.content = treeNode.content;
        this.index = treeNode.index;
        this.selected = treeNode.selected;
        this.priority = treeNode.priority;
    }

    /**
     * Attributes are copied before named children, and both overwrite matching keys; list
     * children, properties and content of the source are not merged.
     */
    public void mergeFrom(TreeNode odp) {
        copyAttributes(odp);
        copyNamedChildren(odp);
    }

    public int getPriority() {
        return priority;
    }

    public void addChild(TreeNode node) {
        if (children == null) {
            children = new ArrayList<>();
        }
        children.add(node);
    }

    public void addAllChildren(List<TreeNode> nodes) {
        if (children == null) {
            children = new ArrayList<>();
        }
        children.addAll(nodes);
    }

    public void putAttribute(String key, String val) {
        if (attributes == null) {
            // A HashMap, so unlike properties and namedChildren the attribute order is not kept.
            attributes = new HashMap<>();
        }
        attributes.put(key, val);
    }

    /** Same as putAttribute, the name most callers use. */
    public void setAttribute(String key, String val) {
        putAttribute(key, val);
    }

    /** Same as putChild, the name most callers use. */
    public void setChild(String key, TreeNode val) {
        putChild(key, val);
    }

    public String getAttribute(String key) {
        if (attributes != null && attributes.containsKey(key)) {
            return attributes.get(key);
        } else {
            return null;
        }
    }

    public TreeNode getChildAt(int index) {
        // Both bounds are checked, so a negative index or one at or past the size returns null
        // instead of throwing.
        if (children != null && children.size() > index && index >= 0) {
            return children.get(index);
        }
        return null;
    }
}
