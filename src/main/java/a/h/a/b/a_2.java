package a.h.a.b;

import app.zip.ZipEntry;
import app.zip.ZipFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * One entry of an a.h.a.a.a_2 archive: j() tells a folder, c(dir) writes the entry's bytes under
 * dir at the entry's path.
 */
public class a_2 {
    private final ZipFile zipFile;
    private final ZipEntry entry;

    public a_2(ZipFile zipFile, ZipEntry entry) {
        this.zipFile = zipFile;
        this.entry = entry;
    }

    public boolean j() {
        return entry.isDirectory();
    }

    public void c(String dir) throws IOException {
        File target = new File(dir, entry.getName());
        File parent = target.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        try (InputStream in = zipFile.getInputStream(entry.getName());
                OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }
}
