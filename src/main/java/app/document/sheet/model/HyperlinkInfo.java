package app.document.sheet.model;

/**
 * An external hyperlink of a worksheet: the cell reference and the link target.
 */
public class HyperlinkInfo {

    /**
     * Both are kept as the strings found, not parsed or checked.
     */
    public String ref;
    public String url;

    public HyperlinkInfo(String ref, String url) {
        this.ref = ref;
        this.url = url;
    }
}
