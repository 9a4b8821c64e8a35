package a.h.a.a;

import app.zip.ZipEntry;
import app.zip.ZipFile;

import java.util.ArrayList;
import java.util.List;

/**
 * A zip archive read through app.zip.ZipFile: m(path) names it, c() reads its directory
 * (ZipFile.open: 8 once the entries are listed, 7 when it is no readable archive), g() gives the
 * entries and closeFile() releases the file.
 */
public class a_2 {
    private final ZipFile zipFile;
    private final List<a.h.a.b.a_2> entries = new ArrayList<>();

    private a_2(String path) {
        this.zipFile = new ZipFile(path);
    }

    public static a_2 m(String path) {
        return new a_2(path);
    }

    public int c() {
        entries.clear();
        int result = zipFile.open();
        for (ZipEntry entry : zipFile.getEntries()) {
            entries.add(new a.h.a.b.a_2(zipFile, entry));
        }
        return result;
    }

    public Iterable<a.h.a.b.a_2> g() {
        return entries;
    }

    public void closeFile() {
        zipFile.close();
    }
}
