package app.office.ooxml;

import app.ooxml.names.TreeNode;

/**
 * A geometry guide (a:gd), with the attributes name and fmla (a guide formula such as "val 50000"
 * or "+- w 0 adj").
 */
public class Guide extends TreeNode {
}
