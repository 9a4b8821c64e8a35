package a.h.a.a;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * A zip archive read through java.util.zip: m(path) names it, c() reads its directory (8 once
 * the entries are listed), g() gives the entries and closeFile() releases the file.
 */
public class a_2 {
    public static final int LOADED = 8;

    private final String path;
    private ZipFile zipFile;
    private final List<a.h.a.b.a_2> entries = new ArrayList<>();

    private a_2(String path) {
        this.path = path;
    }

    public static a_2 m(String path) {
        return new a_2(path);
    }

    public int c() throws IOException {
        zipFile = new ZipFile(path);
        entries.clear();
        Enumeration<? extends ZipEntry> all = zipFile.entries();
        while (all.hasMoreElements()) {
            entries.add(new a.h.a.b.a_2(zipFile, all.nextElement()));
        }
        return LOADED;
    }

    public Iterable<a.h.a.b.a_2> g() {
        return entries;
    }

    public void closeFile() {
        if (zipFile != null) {
            try {
                zipFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            zipFile = null;
        }
    }
}
