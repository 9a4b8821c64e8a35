package app.office.pptx.part.notes;

import app.ooxml.names.TreeNode;

/**
 * A notes master: the attribute "notesMaster" holds its part path, the child "Relationship" its
 * relationships, and the child "notesMaster" its content once loaded.
 */
public class NotesPartRelations extends TreeNode {
}
