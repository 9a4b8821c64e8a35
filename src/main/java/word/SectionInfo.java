package word;

import org.apache.poi.hwpf.usermodel.HeaderStories;

/**
 * The page geometry of one section of a .doc, in pixels where DocumentLayoutHelper converts it:
 * page size, margins, header distances, line pitch, columns, and where the section ends.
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
}
