package app.docx.layout;

/**
 * The document's edit state: the paragraph the last edit was laid out in, the change it made to
 * the character count, and the offset it left.
 */
public class EditState {
    /**
     * The fields are public and the setters store values without checks, so callers may write
     * either way.
     */
    public int index;
    public long count;
    public long offset;

    public void setIndex(int index) {
        this.index = index;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }
}
