package app.document.motion;

/**
 * Something whose content is rebuilt when its motion state changes.
 */
public interface Refreshable {
	void refresh();
}
