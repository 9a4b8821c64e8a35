package app.sheet.model;

import app.ooxml.names.TreeNode;

/** A &lt;col min max hidden&gt; element: the columns min..max (1-based) share its settings. */
public class ColElement extends TreeNode {

    public boolean isHidden() {
        String hidden = getAttribute("hidden");
        // Only "1" or "true" in any case counts as hidden; an absent or other value means shown.
        return "1".equals(hidden) || "true".equalsIgnoreCase(hidden);
    }

    public int getMin() {
        return number(getAttribute("min"));
    }

    public int getMax() {
        return number(getAttribute("max"));
    }

    /**
     * -1 stands for an absent or non-numeric value, so callers must treat -1 as no column.
     */
    private static int number(String value) {
        try {
            return value != null ? Integer.parseInt(value) : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
