package app.document.motion.state;

import app.document.motion.MotionState;

import java.util.ArrayList;

/**
 * The motion states of one paragraph, newest last, under the paragraph's key.
 */
public class StateStack extends ArrayList<MotionState> {
	public String key = "";

	public void push(MotionState state) {
		add(state);
	}

	public boolean hasStates() {
		return !isEmpty();
	}

	public MotionState peek() {
		return isEmpty() ? null : get(size() - 1);
	}
}
