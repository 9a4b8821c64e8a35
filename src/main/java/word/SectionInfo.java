package word;

import org.apache.poi.hwpf.usermodel.HeaderStories;

/**
 * The page geometry of one section of a .doc, in pixels where DocumentLayoutHelper converts it:
 * page size, margins, header distances, line pitch, columns, and where the section ends; the
 * headers and footers that its pages show.
 */
public class SectionInfo {
    public int pageWidth;
    public int pageHeight;
    public int marginTop;
    public int marginBottom;
    public int marginLeft;
    public int marginRight;
    public int linePitch;
    public int headerTop;
    public int headerBottom;
    /**
     * POI's header stories of the .doc; a .docx section leaves this unset and names its parts in
     * headers and footers.
     */
    public HeaderStories headerStories;
    public int clm;
    public int type;
    public boolean titlePage;
    public int numColumns;
    public boolean lineBetween;
    public int columnSpace;
    public short[] columnWidths;
    public short[] columnSpaces;
    public int endOffset;
    /** A .docx section's header and footer parts (their names in the package): default, first page's, even pages'. */
    public String[] headers = new String[3];
    /**
     * Footers use the same three slots as headers: default, first page's, even pages'.
     */
    public String[] footers = new String[3];
    /** Even pages take their own headers and footers (w:evenAndOddHeaders; a .doc's facing pages). */
    public boolean evenAndOddHeaders;
    /**
     * A .doc section's header and footer rows, made anew for each page (DocumentLayoutHelper):
     * 0-2 its headers (default, first page's, even pages'), 3-5 its footers likewise.
     */
    public java.util.function.IntFunction<java.util.List<app.doc.shape.AbstractLayoutNode>> storyRows;
}
