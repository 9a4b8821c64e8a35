package app.delta;

/** The node test of a location step: a name, or node(), text(), processing-instruction(), comment(). */
public class XPathContext {
    /**
     * The kind is stored in size. toString shows any value past PI_NAMED as comment().
     */
    public static final int NAME = 0, NODE = 1, TEXT = 2, PI = 3, PI_NAMED = 4, COMMENT = 5;

    /** The kind of test, one of the constants above. */
    public int size;
    /** The name tested (a QName, or "*"), or the target of processing-instruction('target'). */
    public String name;
    public String prefix;
    public String localName;
    /** The namespace that the prefix of the name stands for. */
    public String namespaceUri;

    public void add(int type) {
        // Each add overload overwrites only the fields it sets: the kind, the name, or the split
        // QName.
        size = type;
    }

    public void add(String name) {
        this.name = name;
    }

    public void add(String prefix, String localName) {
        this.prefix = prefix;
        this.localName = localName;
    }

    @Override
    public String toString() {
        switch (size) {
            // A NAME test prints only name. prefix and localName are not used here.
            case NAME: return name;
            case NODE: return "node()";
            case TEXT: return "text()";
            case PI: return "processing-instruction()";
            case PI_NAMED: return "processing-instruction('" + name + "')";
            default: return "comment()";
        }
    }
}
