package app.office.impl.render;

import app.docx.layout.DocumentPageLayout;
import app.docx.layout.ItemLocator;
import app.office.docx.render.api.LayoutEngine;
import app.ooxml.names.OoxmlConstants;
import app.ooxml.names.TreeNode;

/**
 * The body's layout engine: it lays out paragraphs, tables and content controls (w:p, w:tbl,
 * w:sdt); the section properties and anything else in the body take no place on a page.
 */
public class DefaultLayoutEngine implements LayoutEngine {
    private final ItemLocator document;
    private final DocumentPageLayout page;

    public DefaultLayoutEngine(ItemLocator document, DocumentPageLayout page) {
        this.document = document;
        this.page = page;
    }

    @Override
    public boolean canLayout(TreeNode node) {
        if (node == null || node.name == null) return false;
        String name = node.name.substring(node.name.indexOf(':') + 1);
        return name.equals(OoxmlConstants.PARAGRAPH) || name.equals(OoxmlConstants.TABLE) || name.equals("sdt");
    }
}
