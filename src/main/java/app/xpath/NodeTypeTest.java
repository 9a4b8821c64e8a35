package app.xpath;

/** node(), text(), comment() or processing-instruction('name'): an XPathContext kind and the name. */
public class NodeTypeTest {
    public int type;
    /**
     * The literal of processing-instruction('name'); null otherwise.
     */
    public String name;
}
