package app.state;

import java.util.ArrayList;
import java.util.List;

import app.editor.state.style.StyleState;

/**
 * Stack of states; the last one pushed is on top.
 */
public class StateStack {
    /**
     * The list's end is the top, so push and peek touch only the last element.
     */
    private final List<StyleState> states = new ArrayList<>();

    public void push(StyleState state) {
        states.add(state);
    }

    /** The top state, or null when the stack is empty. */
    public StyleState peek() {
        return states.isEmpty() ? null : states.get(states.size() - 1);
    }

    /** A state of the stack (the top one), or null when there is none. */
    public StyleState peekAny() {
        // Identical to peek; both return null on an empty stack.
        return peek();
    }

    public boolean hasState() {
        return !states.isEmpty();
    }
}
