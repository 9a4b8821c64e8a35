package app.document.sheet.zip;

import a.f.sheet.SheetContext;
import app.document.util.DocError;
import app.zip.ZipEntry;
import app.zip.ZipFile;
import com.tencent.mtt.external.reader.utils.FileUtils2;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * The zip package of an .xlsx, read through app.zip.ZipFile: its parts opened by name, listed, or
 * unpacked into a folder.
 */
public class ZipArchive {

    private final SheetContext errorSink;
    private String path;
    private ZipFile zip;

    public ZipArchive(SheetContext errorSink) {
        this.errorSink = errorSink;
    }

    public void setPath(String path) {
        // The open file is closed first, so the next read opens the new path.
        close();
        this.path = path;
    }

    /**
     * The file is opened on first use and kept. Being synchronized with close() stops two threads
     * from opening it twice or closing it mid-open.
     */
    private synchronized ZipFile open() throws IOException {
        if (zip == null) {
            ZipFile file = new ZipFile(path);
            // Any result other than 8 counts as unreadable; zip stays null and the next call tries
            // again.
            if (file.open() != 8) {
                throw new IOException("not a readable package: " + path);
            }
            zip = file;
        }
        return zip;
    }

    /** The part's content, or null when the package has no such part or can't be read. */
    public InputStream openEntry(String name) {
        try {
            ZipFile file = open();
            // A missing part gives null without a report; only an IOException is reported, as
            // ERROR_CODE_90021.
            return file.entryExists(name) ? file.getInputStream(name) : null;
        } catch (IOException e) {
            if (errorSink != null) {
                errorSink.reportError(DocError.ERROR_CODE_90021, "openEntry " + name, e);
            }
            return null;
        }
    }

    /** Unpacks every part under the folder; 0 when all were written. */
    public int dump(String dstPath) throws IOException {
        File root = new File(dstPath).getCanonicalFile();
        for (ZipEntry entry : open().getEntries()) {
            File target = new File(root, entry.getName()).getCanonicalFile();
            // Names resolve to canonical paths first, so one that lands outside the folder,
            // through ".." or otherwise, ends the dump with ERROR_CODE_90022; parts already
            // written stay. The trailing separator keeps a sibling folder sharing the name's
            // prefix from passing.
            if (!target.getPath().startsWith(root.getPath() + File.separator)) {
                return DocError.ERROR_CODE_90022.getErrorCode();
            }
            if (entry.isDirectory()) {
                target.mkdirs();
                continue;
            }
            // Each part's stream is closed once written, even on failure.
            try (InputStream in = zip.getInputStream(entry.getName())) {
                FileUtils2.writeStreamToFile(in, target);
            }
        }
        return 0;
    }

    public synchronized void close() {
        if (zip != null) {
            zip.close();
            zip = null;
        }
    }
}
