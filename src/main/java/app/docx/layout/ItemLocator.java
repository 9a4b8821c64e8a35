package app.docx.layout;

import java.util.ArrayList;
import java.util.List;

import app.doc.shape.AbstractLayoutNode;
import app.doc.shape.RequestBatch;
import app.doc.shape.TextBlock;
import app.office.run.RenderItem;
import app.ooxml.names.TreeNode;

/**
 * Finds laid-out runs by id: a block that is written registers its batch's runs, and each run
 * keeps the id of its place in registration order (the ids a DirtyList names). It also holds the
 * document's rows (the page layout's nodes, by row index), the names of the items laid out and the
 * root of the document's body.
 */
public class ItemLocator {
    private final ArrayList<RenderItem> items = new ArrayList<>();
    private final ArrayList<TextBlock> blocks = new ArrayList<>();
    private final ArrayList<AbstractLayoutNode> rows = new ArrayList<>();
    private final ArrayList<String> names = new ArrayList<>();
    private TreeNode root;
    private final ArrayList<Integer> columnStarts = new ArrayList<>();

    /** Forgets the rows, columns, names and runs (the document is laid out again); the root stays. */
    public void clear() {
        // Run ids restart from 0 after this, so ids handed out earlier no longer name the same
        // runs.
        items.clear();
        blocks.clear();
        rows.clear();
        names.clear();
        columnStarts.clear();
    }

    /** Adds a row and returns its index. */
    public int add(AbstractLayoutNode node) {
        rows.add(node);
        return rows.size() - 1;
    }

    /** The row at index when it lies in first..last, or null. */
    public AbstractLayoutNode locate(int first, int last, int index) {
        // Checking both the range and the list size turns a negative or stale index into null
        // instead of an exception.
        return index >= first && index <= last && index >= 0 && index < rows.size() ? rows.get(index) : null;
    }

    /** The row at index in first..last (to the last row when last is null), or null. */
    public AbstractLayoutNode nodeAt(int first, Integer last, int index) {
        return locate(first, last != null ? last : rows.size() - 1, index);
    }

    /** How many rows lie in first..last. */
    public int countItems(int first, Integer last) {
        // The end is clamped to the last row: with 5 rows, first 2 and last null give 3.
        int end = Math.min(last != null ? last : rows.size() - 1, rows.size() - 1);
        return first < 0 || end < first ? 0 : end - first + 1;
    }

    /** The row index of node in first..last, or -1. */
    public int indexOf(int first, Integer last, AbstractLayoutNode node) {
        int index = rows.indexOf(node);
        return nodeAt(first, last, index) != null ? index : -1;
    }

    /**
     * Starts a new text column (a section's or a column break's) at a character offset; the
     * document's first column starts at 0.
     */
    public void addColumn(int startOffset) {
        int i = 0;
        while (i < columnStarts.size() && columnStarts.get(i) < startOffset) i++;
        // Keeps the starts ascending and without repeats: i stops at the first start not below
        // startOffset, and an equal start is not added again.
        if (i == columnStarts.size() || columnStarts.get(i) != startOffset) columnStarts.add(i, startOffset);
    }

    /** The column that holds the character offset (a row's order: its paragraph's end). */
    public int columnOf(int offset) {
        int column = 0;
        // Only starts above 0 and strictly below offset count, so with starts 0, 100 and 250, an
        // offset of 100 gives column 0 and 260 gives 2.
        for (int i = 0; i < columnStarts.size(); i++) if (columnStarts.get(i) > 0 && columnStarts.get(i) < offset) column++;
        return column;
    }

    /** Records the name of an item laid out on a page. */
    public void addName(String name) {
        names.add(name);
    }

    public List<String> getNames() {
        return names;
    }

    public TreeNode getRoot() {
        return root;
    }

    public void setRoot(TreeNode root) {
        this.root = root;
    }

    /** Registers block and the runs of its batch (each once). */
    public void register(TextBlock block) {
        if (block == null || blocks.contains(block)) return;
        blocks.add(block);
        RequestBatch batch = block.getPage();
        if (batch == null) return;
        for (RenderItem item : batch.getItems()) {
            // A run already held keeps its first id, so ids stay stable as later batches register.
            if (!items.contains(item)) items.add(item);
        }
    }

    /** The run registered under id, or null. */
    public RenderItem getItem(int id) {
        return id >= 0 && id < items.size() ? items.get(id) : null;
    }
}
