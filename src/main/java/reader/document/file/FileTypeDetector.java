package reader.document.file;

import app.document.support.NamespaceConstants;

/**
 * Tells a presentation's container from its first bytes: 2 for a zip package (.pptx), 1 for an
 * OLE2 compound file (a binary .ppt, or an encrypted .pptx), 0 for anything else.
 */
public class FileTypeDetector {
	/** extraLibsPath: the host's library folder; the header check needs nothing from it. */
	public static int detect(String path, String extraLibsPath) {
		String kind = NamespaceConstants.describe(path);
		// The constant comes first, so a null kind gives 0 instead of throwing.
		return "ZIP".equals(kind) ? 2 : "OLE2".equals(kind) ? 1 : 0;
	}
}
