package app.drawing.edit;

/**
 * One text edit: the text that was inserted or deleted over [position, endPosition).
 * isInsert() tells what undoing it does: a deletion is undone by inserting the text again.
 */
public class UndoEntry {
	public int position = 0;
	public int endPosition = 0;
	public String text = "";
	/**
	 * Starts false, so a new entry counts as an insertion until prepareDelete is called.
	 */
	private boolean reinsert = false;

	/** The entry records an insertion; undo cuts the text out. */
	public void prepareInsert() {
		reinsert = false;
	}

	/** The entry records a deletion; undo puts the text back. */
	public void prepareDelete() {
		reinsert = true;
	}

	public boolean isInsert() {
		return reinsert;
	}
}
