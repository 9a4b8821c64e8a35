package reader.document.file;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Tells a presentation's container from its first bytes: 2 for a zip package (.pptx), 1 for an
 * OLE2 compound file (a binary .ppt, or an encrypted .pptx), 0 for anything else.
 */
public class FileTypeDetector {
	private static final byte[] ZIP = {'P', 'K', 3, 4};
	private static final byte[] OLE2 = {(byte) 0xD0, (byte) 0xCF, 0x11, (byte) 0xE0, (byte) 0xA1, (byte) 0xB1, 0x1A, (byte) 0xE1};

	/** extraLibsPath: the host's library folder; the header check needs nothing from it. */
	public static int detect(String path, String extraLibsPath) throws IOException {
		byte[] head = new byte[8];
		int n;
		try (InputStream in = new FileInputStream(path)) {
			n = in.readNBytes(head, 0, head.length);
		}
		if (startsWith(head, n, ZIP)) {
			return 2;
		}
		return startsWith(head, n, OLE2) ? 1 : 0;
	}

	static boolean startsWith(byte[] head, int n, byte[] magic) {
		if (n < magic.length) {
			return false;
		}
		for (int i = 0; i < magic.length; i++) {
			if (head[i] != magic[i]) {
				return false;
			}
		}
		return true;
	}
}
