/*
 * Holds a location step's axis as a number that indexes NAMES, so an axis number and its name map
 * both ways.
 */
package app.xpath;

/** The axis of a location step. */
public class NodeTest {
    public static final int CHILD = 1, DESCENDANT_OR_SELF = 6, DESCENDANT = 7, PARENT = 10, SELF = 13,
            ATTRIBUTE = 18, NAMESPACE = 19;
    /** The axis names by number. */
    static final String[] NAMES = {null, "child", null, null, null, null, "descendant-or-self", "descendant",
            "preceding", "following", "parent", "ancestor", "ancestor-or-self", "self", "following-sibling",
            null, "preceding-sibling", null, "attribute", "namespace"};

    public int type;

    public String getName() {
        // A slot without a name, such as type 2, gives null; a type outside 0 to 19 throws
        // ArrayIndexOutOfBoundsException.
        return NAMES[type];
    }
}
