package app.model;

import app.model.edit.EditContext;
import app.node.BaseNode;
import app.xml.writer.PartStore;
import com.tencent.mtt.external.reader.utils.FileUtils2;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The files of a document package, kept in the edit context's folder. Entries are registered by
 * node name; flush copies the data of each entry that is not yet in the folder from its url (a
 * URL with a scheme, or a file path).
 */
public class PackageStore {
    private final File directory;
    private final Registry registry = new Registry();

    private PackageStore(File directory) {
        this.directory = directory;
    }

    /** The layout context carries nothing the store reads; the files go to the edit context's folder. */
    public static PackageStore create(PartStore.LayoutContext layoutContext, EditContext editContext) {
        return new PackageStore(editContext.getDirectory());
    }

    public Registry getRegistry() {
        return registry;
    }

    public PackageEntry createEntry(String fileName, String nodeName) {
        return new PackageEntry(fileName, nodeName);
    }

    public void flush() throws IOException {
        for (PackageEntry entry : registry.root.entries.values()) {
            // written is set only after a copy succeeds, so a failed entry is tried again on the
            // next flush.
            if (entry.written || entry.url == null) continue;
            try (InputStream in = entry.url.matches("[a-zA-Z][a-zA-Z0-9+.-]+:.*") ? new URL(entry.url).openStream()
                    : new FileInputStream(entry.url)) {
                FileUtils2.writeStreamToFile(in, new File(entry.path));
            }
            entry.written = true;
        }
    }

    /** Keeps a part's data (read from in) in the folder under its name, registered under that name. */
    public void put(String name, InputStream in) throws IOException {
        // Rejects names whose canonical path leaves the folder, such as "../x".
        if (!new File(directory, name).getCanonicalPath().startsWith(directory.getCanonicalPath() + File.separator)) {
            throw new IOException("Entry outside target directory: " + name);
        }
        PackageEntry entry = createEntry(name, name);
        // A second entry with the same name replaces the first in the registry.
        FileUtils2.writeStreamToFile(in, new File(registry.addEntry(entry)));
        entry.written = true;
    }

    /** Writes the entries as a zip package, each under its file name. */
    public void writeTo(OutputStream out) throws IOException {
        ZipOutputStream zip = new ZipOutputStream(out);
        for (PackageEntry entry : registry.root.entries.values()) {
            File file = new File(entry.path);
            // Entries whose data has not been written to the folder yet are left out.
            if (!file.isFile()) continue;
            zip.putNextEntry(new ZipEntry(entry.fileName));
            Files.copy(file.toPath(), zip);
            zip.closeEntry();
        }
        // finish, not close, so the caller's stream stays open.
        zip.finish();
    }

    /** The store holds no file open between flushes, so there is nothing to release. */
    public void close() {
    }

    /** The entries of the store, as children of a root node found by their node names. */
    public class Registry {
        final Root root = new Root();

        public boolean exists(String path) {
            for (PackageEntry entry : root.entries.values()) {
                if (entry.path.equals(path)) return true;
            }
            return false;
        }

        /** The path of the entry registered under nodeName, or null. */
        public String findPath(String nodeName) {
            BaseNode entry = root.findChild(nodeName);
            return entry == null ? null : ((PackageEntry) entry).path;
        }

        /** Registers entry at its file name in the store's folder; returns that path. */
        public String addEntry(PackageEntry entry) {
            entry.path = new File(directory, entry.fileName).getPath();
            // An existing tag is replaced in place; LinkedHashMap keeps the first insertion order.
            root.entries.put(entry.tag, entry);
            return entry.path;
        }

        public BaseNode getRoot() {
            return root;
        }
    }

    static class Root extends BaseNode {
        final Map<String, PackageEntry> entries = new LinkedHashMap<>();

        @Override
        public BaseNode findChild(String tagName) {
            return entries.get(tagName);
        }
    }
}
