package app.document.sheet.zip;

import a.f.sheet.SheetContext;
import app.document.util.DocError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The zip package of an .xlsx: its parts opened by name, listed, or unpacked into a folder.
 */
public class ZipArchive {

    private final SheetContext errorSink;
    private String path;
    private ZipFile zip;

    public ZipArchive(SheetContext errorSink) {
        this.errorSink = errorSink;
    }

    public void setPath(String path) {
        close();
        this.path = path;
    }

    private synchronized ZipFile open() throws IOException {
        if (zip == null) {
            zip = new ZipFile(path);
        }
        return zip;
    }

    /** The part's content, or null when the package has no such part or can't be read. */
    public InputStream openEntry(String name) {
        try {
            ZipFile file = open();
            ZipEntry entry = file.getEntry(name);
            return entry == null ? null : file.getInputStream(entry);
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
        Enumeration<? extends ZipEntry> entries = open().entries();
        byte[] buf = new byte[16 * 1024];
        while (entries.hasMoreElements()) {
            ZipEntry entry = entries.nextElement();
            File target = new File(root, entry.getName()).getCanonicalFile();
            if (!target.getPath().startsWith(root.getPath() + File.separator)) {
                return DocError.ERROR_CODE_90022.getErrorCode();
            }
            if (entry.isDirectory()) {
                target.mkdirs();
                continue;
            }
            target.getParentFile().mkdirs();
            try (InputStream in = zip.getInputStream(entry); OutputStream out = new FileOutputStream(target)) {
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            }
        }
        return 0;
    }

    public synchronized void close() {
        if (zip != null) {
            try {
                zip.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            zip = null;
        }
    }
}
