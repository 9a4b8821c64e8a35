package app.sheet.model;

import app.ooxml.names.TreeNode;

/** The &lt;dimension ref="A1:C3"&gt; element of a worksheet. */
public class DimensionElement extends TreeNode {

    public String getRef() {
        // Returned as written, unparsed, such as "A1:C3".
        return getAttribute("ref");
    }
}
