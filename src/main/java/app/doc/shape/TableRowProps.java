/*
 * Holds the properties of a table row, with defaults such as an at-least height rule, no grid
 * offsets and a visible row. getPropertyTagNames reports its two property tag names.
 */
package app.doc.shape;

import android.text.TextUtils;

import app.drawing.shape.ParagraphProps;
import app.node.BaseNode;

public class TableRowProps extends BaseNode {
    public ParagraphProps rule = null;
    public Float heightValue = null;
    public FrameBorders borders = new FrameBorders();
    public float spacingValue = 0;
    public HeightRule heightRule = HeightRule.atLeast;
    public boolean cantSplit = false;
    public int gridBefore = 0;
    public int gridAfter = 0;
    public int widthBefore = 0;
    public int widthAfter = 0;
    public String alias;
    public String name;
    public boolean hidden = false;

    private static final String[] tagNames = {"trPr", "tblPrEx"};
    public boolean isHidden() {
        return hidden;
    }

    @Override
    public String[] getPropertyTagNames() {
        return tagNames;
    }

    enum HeightRule {
        atLeast,
        auto,
        exact
    }

    public void setHeightRule(String value) {
        // Matching ignores case, and an empty or null value gives atLeast. A value that matches
        // none of the checks leaves the current rule unchanged.
        if(TextUtils.isEmpty(value) || value.equalsIgnoreCase("atLease")) heightRule = HeightRule.atLeast;
        else if(value.equalsIgnoreCase("auto")) heightRule = HeightRule.auto;
        else if(value.equalsIgnoreCase("exact")) heightRule = HeightRule.exact;
    }
}
