package app.editor.state.style;

/**
 * A state record that is pushed on a state stack (Shape2 keeps its bounds snapshots as such).
 */
public class StyleState {
}
