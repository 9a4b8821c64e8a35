package app.document.support;

/**
 * The document types of AndroidHost.getDocType and their names, which the host is sent as the
 * file's "realtype". The type is read from the file's first bytes, not from its name.
 */
public final class DocTypeNames {
    private static final String[] NAMES = {"unknown", "doc", "docx", "rtf", "xml"};

    private DocTypeNames() {
    }

    public static String nameOf(int docType) {
        return docType > 0 && docType < NAMES.length ? NAMES[docType] : NAMES[0];
    }

    /** 1 for an OLE2 file (.doc), 2 for a zip (.docx), 3 for RTF, 4 for XML, else 0. */
    public static int typeOf(String filePath) {
        switch (NamespaceConstants.describe(filePath)) {
            case "OLE2":
                return 1;
            case "ZIP":
                return 2;
            case "RTF":
                return 3;
            case "XML":
                return 4;
            default:
                return 0;
        }
    }
}
