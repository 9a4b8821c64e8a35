package app.drawing.edit;

/**
 * An editor whose last change can be taken back.
 */
public interface Undoable {
	/**
	 * Takes back the last change only. What repeated calls do is left to the editor.
	 */
	void undo();
}
