package app.sheet.model;

import app.ooxml.names.TreeNode;

/** The &lt;sheetData&gt; element of a worksheet: its children are the RowElements, in row order. */
public class SheetData extends TreeNode {
}
