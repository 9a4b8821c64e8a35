package app.xpath;

/** A name as the lexer reads it: prefix:local or local, or "*" or prefix:*. */
public class QName {
    public String prefix;
    /** The whole name, with its prefix. */
    public String name;
    /** The part after the prefix; null when the name has no prefix. */
    public String uri;
}
