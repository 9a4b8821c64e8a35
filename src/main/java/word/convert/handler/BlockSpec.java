package word.convert.handler;

import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hwpf.usermodel.Paragraph;
import org.apache.poi.hwpf.usermodel.Section;

import app.doc.shape.AbstractLayoutNode;
import app.office.word.reader.model.layout.table.TableSpec;

/**
 * One block of a .doc: a paragraph's runs, pictures and shapes in order, or a table. Cell and
 * story blocks carry mode (1 cell, 2 other story) and level.
 */
public class BlockSpec {
    public Section section;
    public Paragraph paragraph;
    /** The block was made while blocks are collected for replay (see PageProcessor.convertRangeToBlocks). */
    public boolean collecting;
    /**
     * Runs, pictures, OLE objects and shapes are kept in the order they are added, so readers must
     * test each element's type.
     */
    public List<Object> elements = new ArrayList<>();
    public ListLabel label;
    /** True while more rows of the table follow this block. */
    public boolean tableRow;
    public int mode;
    public int level;
    /** The row node that this block's shapes are attached to, once one holds them. */
    public AbstractLayoutNode layoutNode;
    private TableSpec table;

    public BlockSpec(Section section, Paragraph paragraph, boolean collecting) {
        this.section = section;
        this.paragraph = paragraph;
        this.collecting = collecting;
    }

    public void addElement(Object element) {
        elements.add(element);
    }

    /**
     * A block is a table exactly when setTable was given a non-null spec; passing null makes it a
     * paragraph block again.
     */
    public boolean isTable() {
        return table != null;
    }

    public TableSpec getTable() {
        return table;
    }

    public void setTable(TableSpec table) {
        this.table = table;
    }
}
