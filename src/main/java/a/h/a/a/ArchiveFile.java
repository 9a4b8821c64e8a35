package a.h.a.a;

import app.zip.ZipEntry;
import app.zip.ZipFile;

import java.util.ArrayList;
import java.util.List;

/**
 * A zip archive read through app.zip.ZipFile: forPath(path) names it, readDirectory() reads its
 * directory (ZipFile.open: 8 once the entries are listed, 7 when it is no readable archive),
 * getEntries() gives the entries and closeFile() releases the file.
 */
public class ArchiveFile {
    private final ZipFile zipFile;
    private final List<a.h.a.b.ArchiveEntry> entries = new ArrayList<>();

    private ArchiveFile(String path) {
        this.zipFile = new ZipFile(path);
    }

    public static ArchiveFile forPath(String path) {
        return new ArchiveFile(path);
    }

    /**
     * The list is rebuilt on every call from whatever the ZipFile lists. The open result is passed
     * through, and the list is built whatever it is.
     */
    public int readDirectory() {
        entries.clear();
        int result = zipFile.open();
        for (ZipEntry entry : zipFile.getEntries()) {
            entries.add(new a.h.a.b.ArchiveEntry(zipFile, entry));
        }
        return result;
    }

    public Iterable<a.h.a.b.ArchiveEntry> getEntries() {
        return entries;
    }

    /**
     * Every ArchiveEntry of this archive reads through this same ZipFile.
     */
    public void closeFile() {
        zipFile.close();
    }
}
