package app.editor.state.style;

/**
 * A state record that is pushed on a state stack (Shape2 keeps its bounds snapshots as such).
 * The editor's cell handlers keep one as their access state: touched once a change is applied
 * (pending), committed when the edit is kept (resolved), cleared to start over. The docx element
 * tree keeps one per node to mark it modified or removed.
 */
public class StyleState {
    private boolean pending;
    private boolean resolved;
    private boolean modified;
    private boolean removed;

    /** Marks that a change was applied through this state. */
    public void touch() {
        // Stays set until clear; touching again changes nothing.
        pending = true;
    }

    public boolean isPending() {
        return pending;
    }

    /** Ready to commit: a change was applied. */
    public boolean isReady() {
        return pending;
    }

    /** Keeps the applied changes; nothing more is applied once resolved. */
    public void commit() {
        // Leaves pending as it is; only clear resets both flags.
        resolved = true;
    }

    public boolean isResolved() {
        return resolved;
    }

    /**
     * Resets only the access flags: modified and removed stay set, so a docx node keeps its marks
     * across a clear.
     */
    public void clear() {
        pending = false;
        resolved = false;
    }

    public void markModified() {
        modified = true;
    }

    public boolean isModified() {
        return modified;
    }

    public void markRemoved() {
        removed = true;
    }

    public boolean isRemoved() {
        return removed;
    }
}
