/*
 * A MathBlock of kind 6 whose children sit between the open and close delimiter strings; its
 * colour field starts as opaque black.
 */
package app.document.math.model;

/** Content between an opening and a closing delimiter ("(", "[", "{", "|" ...). */
public class BracketNode extends MathBlock {
    public String open;
    public String close;
    public int bracketColor = 0xFF000000;

    public BracketNode(String open, String close, NamespaceConstants... children) {
        super(children);
        this.open = open;
        this.close = close;
    }

    @Override
    public int getKind() {
        return 6;
    }
}
