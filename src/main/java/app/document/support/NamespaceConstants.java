package app.document.support;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Names the real kind of a file from its first bytes, for error reports on files that did not
 * open as the format their name promised.
 */
public final class NamespaceConstants {

    private NamespaceConstants() {
    }

    /** "ZIP", "OLE2", "PDF", "RTF", "XML", "EMPTY", "UNKNOWN", or "NOFILE" when it can't be read. */
    public static String describe(String filePath) {
        byte[] head = new byte[8];
        int n;
        try (InputStream in = new FileInputStream(filePath)) {
            n = in.readNBytes(head, 0, head.length);
        } catch (IOException | RuntimeException e) {
            return "NOFILE";
        }
        if (n == 0) {
            return "EMPTY";
        }
        String text = new String(head, 0, n, java.nio.charset.StandardCharsets.ISO_8859_1);
        if (text.startsWith("PK\u0003\u0004")) {
            return "ZIP";
        }
        if (n == 8 && (head[0] & 0xFF) == 0xD0 && (head[1] & 0xFF) == 0xCF && (head[2] & 0xFF) == 0x11
                && (head[3] & 0xFF) == 0xE0) {
            return "OLE2";
        }
        if (text.startsWith("%PDF")) {
            return "PDF";
        }
        if (text.startsWith("{\\rtf")) {
            return "RTF";
        }
        if (text.trim().startsWith("<") || text.startsWith("\u00EF\u00BB\u00BF<")) {
            return "XML";
        }
        return "UNKNOWN";
    }
}
