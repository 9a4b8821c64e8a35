package app.reader;

/** The document as the host holds it while it is shown: its title and whether it was closed. */
public class DocumentModel {
    public String title;
    public boolean closed;

    public void setTitle(String title) {
        this.title = title;
    }

    public void close() {
        // Only close sets closed; nothing here clears it again.
        closed = true;
    }
}
