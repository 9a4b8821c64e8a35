package app.model.edit;

import java.io.File;

/** The editing session a package store belongs to: the folder where the package's files are kept. */
public class EditContext {
    private final File directory;

    public EditContext(File directory) {
        this.directory = directory;
    }

    public File getDirectory() {
        return directory;
    }
}
