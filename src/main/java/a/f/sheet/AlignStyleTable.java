package a.f.sheet;

import android.text.TextUtils;

import app.reader.parser.dom.DomNode;

/**
 * Style table for HTML sheets. Entry 0 is the default style; every node
 * with an {@code align} attribute adds a new entry holding the matching
 * horizontal alignment.
 */
public class AlignStyleTable extends SheetData {
    public AlignStyleTable(SheetContext context) {
        super(context);
        // Entry 0 is the default style that every cell without an align attribute uses.
        SheetColumn sc = new SheetColumn();
        this.columns.add(sc);
    }

    public int getAlignmentIndex(DomNode node) {
        if (node == null) {
            return 0;
        }
        String align = node.getAttribute("align");
        if (!TextUtils.isEmpty(align)) {
            // Each aligned node adds a new entry, even when an equal one already exists, so the
            // table grows with every such cell.
            SheetColumn sc = new SheetColumn();
            if (align.equalsIgnoreCase("center")) {
                sc.alignment = new Alignment();
                sc.alignment.horizontal = 3;
            } else if (align.equalsIgnoreCase("left")) {
                sc.alignment = new Alignment();
                sc.alignment.horizontal = 1;
            } else if (align.equalsIgnoreCase("right")) {
                sc.alignment = new Alignment();
                sc.alignment.horizontal = 2;
            }
            this.columns.add(sc);
            return this.columns.size() - 1;
        }
        return 0;
    }
}
