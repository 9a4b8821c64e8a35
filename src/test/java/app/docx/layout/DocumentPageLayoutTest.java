package app.docx.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.ooxml.names.TreeNode;
import app.reader.ReaderView;

@RunWith(RobolectricTestRunner.class)
public class DocumentPageLayoutTest {

    private static TreeNode node(String name) {
        TreeNode node = new TreeNode();
        node.name = name;
        return node;
    }

    /** The body's first paragraph or table starts the page; the front is asked to redraw. */
    @Test
    public void pagesTheBody() throws Exception {
        DocContext context = new DocContext(null, null);
        TreeNode root = node("w:document");
        TreeNode body = node("w:body");
        body.addChild(node("w:bookmarkStart"));
        body.addChild(node("w:p"));
        body.addChild(node("w:tbl"));
        body.addChild(node("w:sectPr"));
        root.putChild("body", body);
        context.getDocument().setRoot(root);

        DocumentPageLayout layout = new DocumentPageLayout(new ReaderView(), context, "document");
        layout.startLayout();
        assertTrue(layout.accepts(node("w:p")));
        assertFalse(layout.accepts(node("w:sectPr")));
        layout.flush();

        assertTrue(layout.attached);
        assertFalse(layout.detached);
        assertEquals(1, layout.getPositions().size());
        assertEquals(1, layout.getPositions().get(0).index);
        assertTrue(context.isRefreshRequested());
    }

    /** A page attached with state true is left unattached. */
    @Test
    public void attachWithStateKeepsPageUnattached() {
        DocumentPageLayout layout = new DocumentPageLayout(new ReaderView(), new DocContext(null, null), "document");
        layout.attachPage(null, null, true);
        assertFalse(layout.attached);
        layout.attachPage(null, null, false);
        assertTrue(layout.attached && layout.detached);
        assertNull(layout.getPositions().get(0));
    }
}
