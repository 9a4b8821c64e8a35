package a.h.a.b;

import app.zip.ZipEntry;
import app.zip.ZipFile;
import com.tencent.mtt.external.reader.utils.FileUtils2;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * One entry of an a.h.a.a.ArchiveFile archive: isDirectory() tells a folder, extractTo(dir)
 * writes the entry's bytes under dir at the entry's path.
 */
public class ArchiveEntry {
    private final ZipFile zipFile;
    private final ZipEntry entry;

    public ArchiveEntry(ZipFile zipFile, ZipEntry entry) {
        this.zipFile = zipFile;
        this.entry = entry;
    }

    public boolean isDirectory() {
        return entry.isDirectory();
    }

    /**
     * The target is dir joined with the entry's name as stored, subfolders included. The input
     * stream is closed even when writing fails.
     */
    public void extractTo(String dir) throws IOException {
        try (InputStream in = zipFile.getInputStream(entry.getName())) {
            FileUtils2.writeStreamToFile(in, new File(dir, entry.getName()));
        }
    }
}
