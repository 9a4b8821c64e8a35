package app.office.io;

import app.document.util.DocError;
import app.document.util.DocException;

import org.apache.poi.poifs.filesystem.DocumentInputStream;
import org.apache.poi.poifs.filesystem.NPOIFSFileSystem;

import java.io.File;
import java.io.IOException;

/**
 * The BIFF workbook stream of an .xls file: the "Workbook" stream of its OLE2 container (or
 * "Book" in files of older Excel versions), read whole through POI's POIFS.
 */
public class BiffInput {
    private final byte[] bytes;

    public BiffInput(String path) throws DocException {
        // The container is opened read-only and closed once the stream has been copied into bytes.
        try (NPOIFSFileSystem fs = new NPOIFSFileSystem(new File(path), true)) {
            // Falls back to "Book" whenever there is no "Workbook" entry; if neither exists, the
            // failure is reported as a DocException like any other.
            String name = fs.getRoot().hasEntry("Workbook") ? "Workbook" : "Book";
            try (DocumentInputStream in = fs.createDocumentInputStream(name)) {
                // The whole stream is held in one array sized from available(), so data() and
                // length() never touch the file again.
                bytes = new byte[in.available()];
                in.readFully(bytes);
            }
        } catch (IOException | RuntimeException e) {
            throw new DocException(DocError.ERROR_CODE_90021, "not a BIFF workbook: " + path + " (" + e + ")");
        }
    }

    public byte[] data() {
        return bytes;
    }

    public int length() {
        return bytes.length;
    }
}
