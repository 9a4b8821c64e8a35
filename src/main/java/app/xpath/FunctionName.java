package app.xpath;

/** The name before the "(" of a function call. */
public class FunctionName {
    /**
     * The qualified name, prefix included, e.g. "p:f".
     */
    public String name;
}
