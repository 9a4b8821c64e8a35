package app.office.sheet.model.strings;

import app.ooxml.names.TreeNode;

/**
 * One shared string (&lt;si&gt;): plain text under "t", or formatted runs under "r".
 */
public class StringItemNode extends TreeNode {

    /** The string's text: the plain text, or the runs' texts one after another. */
    public String getText() {
        TreeNode t = getChild("t");
        // A "t" with text wins over any runs.
        if (t != null && t.content != null) {
            return t.content;
        }
        TreeNode runs = getChild("r");
        if (runs == null || runs.children == null) {
            // With no runs: "" when a bare "t" exists, null when the string has neither.
            return t != null ? "" : null;
        }
        StringBuilder text = new StringBuilder();
        for (TreeNode run : runs.children) {
            TreeNode rt = run.getChild("t");
            // Runs without text add nothing, so an item whose runs are all empty gives "".
            if (rt != null && rt.content != null) {
                text.append(rt.content);
            }
        }
        return text.toString();
    }
}
