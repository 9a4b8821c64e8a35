package app.reader.parser.dom;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * An element of a parsed HTML or XML document. Names of elements and attributes are matched
 * without regard to case, as HTML writes them either way.
 */
public class DomNode {

    private final String name;
    private final Map<String, String> attributes = new LinkedHashMap<String, String>();
    /**
     * Child DomNodes and text strings, in document order.
     */
    private final ArrayList<Object> content = new ArrayList<Object>();

    DomNode(String name) {
        this.name = name;
    }

    /**
     * Parses a document read with an XML pull parser (lenient where the parser allows, so HTML
     * written as XHTML reads too); returns the root of the tree.
     */
    public static DomNode parse(Reader in) throws IOException, XmlPullParserException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlPullParser parser = factory.newPullParser();
        try {
            // A parser without the relaxed feature throws here and stays strict.
            parser.setFeature("http://xmlpull.org/v1/doc/features.html#relaxed", true);
        } catch (XmlPullParserException e) {
            // strict parser: well-formed input only
        }
        parser.setInput(in);
        // the entity HTML tables use most, which XML does not define
        parser.defineEntityReplacementText("nbsp", "\u00a0");
        // A nameless root holds the top elements, so the whole tree is searched from it; it is
        // returned even for an empty document.
        DomNode root = new DomNode("");
        ArrayList<DomNode> open = new ArrayList<DomNode>();
        open.add(root);
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            DomNode current = open.get(open.size() - 1);
            if (event == XmlPullParser.START_TAG) {
                // The name is kept as the parser gives it; collect compares without case.
                DomNode node = new DomNode(parser.getName());
                for (int i = 0; i < parser.getAttributeCount(); i++) {
                    // Lower-cased so getAttribute can fold the asked name the same way.
                    node.attributes.put(parser.getAttributeName(i).toLowerCase(Locale.ROOT), parser.getAttributeValue(i));
                }
                current.content.add(node);
                open.add(node);
            } else if (event == XmlPullParser.END_TAG && open.size() > 1) {
                open.remove(open.size() - 1);
            } else if (event == XmlPullParser.TEXT || event == XmlPullParser.ENTITY_REF) {
                // Text is kept as it comes, white space included; getText squeezes it.
                current.content.add(parser.getText());
            }
        }
        return root;
    }

    public String getName() {
        return name;
    }

    /**
     * The elements of that name below this one, in document order; an empty list when there are
     * none.
     */
    public ArrayList<DomNode> getChildren(String tag) {
        // All descendants, not only direct children, depth first; this node itself is never
        // included.
        ArrayList<DomNode> found = new ArrayList<DomNode>();
        collect(tag, found);
        return found;
    }

    private void collect(String tag, ArrayList<DomNode> found) {
        for (Object item : content) {
            if (item instanceof DomNode) {
                DomNode node = (DomNode) item;
                // A null tag matches nothing.
                if (node.name.equalsIgnoreCase(tag)) {
                    found.add(node);
                }
                node.collect(tag, found);
            }
        }
    }

    /** The attribute's value, or null. */
    public String getAttribute(String attr) {
        // A null name throws.
        return attributes.get(attr.toLowerCase(Locale.ROOT));
    }

    /** The text below this element, white space runs made one space and trimmed. */
    public String getText() {
        StringBuilder text = new StringBuilder();
        appendText(text);
        // "  a\n  b " gives "a b"; \s does not match the no-break space, so nbsp stays.
        return text.toString().replaceAll("\\s+", " ").trim();
    }

    /**
     * Text of sibling elements joins with no space: <b>a</b><b>b</b> gives "ab".
     */
    private void appendText(StringBuilder text) {
        for (Object item : content) {
            if (item instanceof DomNode) {
                ((DomNode) item).appendText(text);
            } else {
                text.append((String) item);
            }
        }
    }
}
