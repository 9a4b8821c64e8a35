package app.document.motion;

/**
 * The state a paragraph enters when it is emptied into its neighbour (its text merged into the
 * paragraph before it): from then on it is kept out of drawing, height and editing.
 */
public class MotionState {
	private boolean merged = false;

	/** Puts the state at its start: the paragraph's own content is gone. */
	public void reset() {
		merged = true;
	}

	public boolean hasBullet() {
		return merged;
	}
}
