package app.drawing.edit.history;

import app.drawing.edit.UndoEntry;

import java.util.ArrayList;

/**
 * The edits of one run, oldest first.
 */
public class UndoStack extends ArrayList<UndoEntry> {
	/**
	 * New edits go at the end, so the newest one is at size() - 1.
	 */
	public void push(UndoEntry entry) {
		add(entry);
	}

	public boolean hasEntries() {
		return !isEmpty();
	}
}
