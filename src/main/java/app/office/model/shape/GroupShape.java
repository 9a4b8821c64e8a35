package app.office.model.shape;

import app.ooxml.names.TreeNode;

/**
 * A shape tree or group shape (p:spTree, p:grpSp, dsp:spTree): its shapes are its children in
 * drawing order.
 */
public class GroupShape extends TreeNode {
}
