package app.document.base.loader;

import a.f.sheet.HtmlSheetAdapter;
import a.f.sheet.SheetContext;
import app.document.util.DocError;
import app.document.util.DocException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Checks the file the host names before the workbook opens it: that it is there, and that it is
 * a zip package (.xlsx) or an OLE2 compound file (.xls); a .csv or .html table is read as text
 * (and may be empty). A loader that converts or decrypts the
 * file would leave the new file's path in getPath; this one opens the file as it is.
 */
public class FileLoader {

    private final SheetContext context;
    private String fileName;
    private String password;
    private String path;

    public FileLoader(SheetContext context) {
        this.context = context;
    }

    /** Whether the file can be opened: it exists, can be read and is not empty (a table may be). */
    public boolean check(String fileName, String password) {
        this.fileName = fileName;
        this.password = password;
        if (fileName == null) {
            return false;
        }
        File file = new File(fileName);
        // A .csv or .html table may be empty; any other file needs at least one byte.
        return file.isFile() && file.canRead() && (file.length() > 0 || HtmlSheetAdapter.isTableFile(fileName));
    }

    /** Reads the file's signature; a file of another format is refused. */
    public void load() throws DocException {
        // Tables are read as text and have no signature to check.
        if (HtmlSheetAdapter.isTableFile(fileName)) {
            return;
        }
        byte[] head = new byte[4];
        try (InputStream in = new FileInputStream(fileName)) {
            // A read that returns fewer than four bytes counts as an invalid format.
            if (in.read(head) < head.length) {
                throw new DocException(DocError.ERROR_FORMAT_INVALID);
            }
        } catch (IOException e) {
            // Any I/O failure while reading the head is reported as a missing file.
            throw new DocException(DocError.ERROR_FILE_MISSING);
        }
        boolean zip = head[0] == 'P' && head[1] == 'K';
        // Masking with 0xff compares the signed bytes as unsigned values.
        boolean ole2 = (head[0] & 0xff) == 0xD0 && (head[1] & 0xff) == 0xCF
                && (head[2] & 0xff) == 0x11 && (head[3] & 0xff) == 0xE0;
        if (!zip && !ole2) {
            throw new DocException(DocError.ERROR_FORMAT_INVALID);
        }
        // The password reaches the context only after the format is accepted.
        if (password != null && context != null) {
            context.setPassword(password);
        }
    }

    /** The path of a converted copy, or null when the file opens as it is. */
    public String getPath() {
        // Nothing in this loader assigns path, so this returns null here.
        return path;
    }
}
