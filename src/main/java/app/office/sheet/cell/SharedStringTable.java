package app.office.sheet.cell;

import app.office.sheet.model.strings.StringItemNode;
import app.office.sheet.model.strings.TextNode;

import com.ximpleware.AutoPilot;
import com.ximpleware.ModifyException;
import com.ximpleware.NavException;
import com.ximpleware.TranscodeException;
import com.ximpleware.VTDNav;
import com.ximpleware.XMLModifier;
import com.ximpleware.XPathEvalException;
import com.ximpleware.XPathParseException;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.TreeMap;

/**
 * The shared strings of an .xlsx beyond those its part holds: the strings that edits add, by
 * index, and the part's counts, so the part can be written back with them.
 */
public class SharedStringTable {

    /**
     * -1 until setCounts runs; isLoaded tests for that.
     */
    private int count = -1;
    private int uniqueCount = -1;
    /**
     * A TreeMap, so added strings are written in index order whatever order add was called in.
     */
    private final TreeMap<Integer, String> added = new TreeMap<Integer, String>();

    public synchronized void setCounts(int count, int uniqueCount) {
        this.count = count;
        this.uniqueCount = uniqueCount;
    }

    /** Whether the part's counts have been read. */
    public synchronized boolean isLoaded() {
        return count >= 0;
    }

    public synchronized void add(int index, String text) {
        // A second add at the same index replaces the first text, which then counts once.
        added.put(index, text);
    }

    /** An added string, or null. */
    public synchronized StringItemNode getString(int index) {
        String text = added.get(index);
        if (text == null) {
            return null;
        }
        StringItemNode node = new StringItemNode();
        TextNode t = new TextNode();
        t.content = text;
        node.putChild("t", t);
        return node;
    }

    /**
     * Writes the part with the added strings at the end of &lt;sst&gt; and its counts raised;
     * false when the part has no &lt;sst&gt;.
     */
    public synchronized boolean write(OutputStream os, VTDNav nav, AutoPilot pilot)
            throws ModifyException, TranscodeException, IOException, XPathEvalException,
            XPathParseException, NavException {
        pilot.selectXPath("/sst");
        // -1 means no &lt;sst&gt;, and nothing is written. On a match, nav is left on &lt;sst&gt;,
        // and updateCount reads that element's attributes.
        if (pilot.evalXPath() == -1) {
            return false;
        }
        XMLModifier modifier = new XMLModifier(nav);
        if (!added.isEmpty()) {
            StringBuilder items = new StringBuilder();
            for (Map.Entry<Integer, String> e : added.entrySet()) {
                items.append("<si><t xml:space=\"preserve\">").append(escape(e.getValue())).append("</t></si>");
            }
            // Unread counts (-1) count as 0. Example: count 10 with 3 added becomes 13, and count
            // -1 becomes 3.
            updateCount(modifier, nav, "count", Math.max(count, 0) + added.size());
            updateCount(modifier, nav, "uniqueCount", Math.max(uniqueCount, 0) + added.size());
            // The items go in just before &lt;/sst&gt;, after the part's own strings.
            modifier.insertBeforeTail(items.toString().getBytes("UTF-8"));
        }
        // Runs even with nothing added, so the part is still written out.
        modifier.output(os);
        return true;
    }

    private static void updateCount(XMLModifier modifier, VTDNav nav, String name, int value)
            throws NavException, ModifyException, IOException {
        int index = nav.getAttrVal(name);
        if (index != -1) {
            modifier.updateToken(index, String.valueOf(value));
        } else {
            // The leading space keeps the new attribute apart from the element name or the
            // attribute before it.
            modifier.insertAttribute(" " + name + "=\"" + value + "\"");
        }
    }

    static String escape(String text) {
        // &amp; is replaced first so that the ampersands of the entities added after it are not
        // escaped again.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
