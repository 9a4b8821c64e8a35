package app.delta;

import app.xpath.NodeTest;
import app.xpath.ParseContext;

/** A location path: its steps, relative to the context node or (document order 0) absolute. */
public class XPathVariables extends Expr {
    /** 0 for an absolute path (from the document root), 1 for a relative one. */
    public int documentOrder = 1;
    /** The first step, or null for the root path "/". */
    public ParseContext first;

    public void setDocumentOrder(int documentOrder) {
        this.documentOrder = documentOrder;
    }

    public void add(ParseContext step) {
        // The step is replaced, not appended. Steps hold their own next links, so the whole chain
        // hangs off first.
        first = step;
    }

    /**
     * Rewrites descendant-or-self::node()/child::x, where x has no predicate, as the equal
     * step descendant::x.
     */
    public void normalize() {
        for (ParseContext s = first; s != null; s = s.next) {
            ParseContext c = s.next;
            // A predicate on either step stops the rewrite, because a position counted among
            // children differs from one counted among descendants.
            if (s.axis == NodeTest.DESCENDANT_OR_SELF && s.test.size == XPathContext.NODE
                    && s.predicate == null && c != null && c.axis == NodeTest.CHILD && c.predicate == null) {
                // Example: //para, that is descendant-or-self::node()/child::para, becomes
                // descendant::para. s takes c's test and next, so c drops out of the chain, and
                // the loop goes on from c's old next.
                s.setAxis(NodeTest.DESCENDANT);
                s.add(c.test);
                s.add(c.next);
                if (c.next != null) {
                    c.next.link(s);
                }
            }
        }
    }

    @Override
    public boolean isNodeSet() {
        return true;
    }

    @Override
    public int getPriority() {
        int p = 0;
        for (ParseContext s = first; s != null; s = s.next) {
            // Only predicates count here. A step without one adds 0.
            p = Math.max(p, s.predicate == null ? 0 : s.predicate.priority);
        }
        return p;
    }

    @Override
    public String toString() {
        // An absolute path starts with "/" and steps are joined by "/". An absolute path with no
        // steps prints as "/".
        StringBuilder b = new StringBuilder(documentOrder == 0 ? "/" : "");
        for (ParseContext s = first; s != null; s = s.next) {
            b.append(s).append(s.next == null ? "" : "/");
        }
        return b.toString();
    }
}
