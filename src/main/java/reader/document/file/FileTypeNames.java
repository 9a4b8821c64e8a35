package reader.document.file;

/** The name of a detected document type, reported to the host as "realtype". */
public class FileTypeNames {
	/** 1: ppt (OLE2), 2: pptx (zip), 4: pptx in an encrypted OLE2 container; else "". */
	public static String getName(int docType) {
		switch (docType) {
		case 1:
			return "ppt";
		case 2:
		// 4, an encrypted package, still reports as pptx, since it decrypts to one.
		case 4:
			return "pptx";
		// 0 and any other code give an empty name.
		default:
			return "";
		}
	}
}
