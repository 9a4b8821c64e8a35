package app.office.word.reader.model.layout.table;

import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hwpf.HWPFDocumentCore;
import org.apache.poi.hwpf.model.PAPX;
import org.apache.poi.hwpf.sprm.SprmOperation;
import org.apache.poi.hwpf.sprm.TableSprmUncompressor;
import org.apache.poi.hwpf.usermodel.BorderCode;
import org.apache.poi.hwpf.usermodel.ShadingDescriptor;
import org.apache.poi.hwpf.usermodel.TableAutoformatLookSpecifier;
import org.apache.poi.hwpf.usermodel.TableCellDescriptor;
import org.apache.poi.hwpf.usermodel.TableProperties;
import org.apache.poi.hwpf.usermodel.TableRow;

/**
 * One row of a TableSpec: the row range, its cells and its place in the table, and the row's table
 * properties (the TAP of its row-end paragraph) for the .docx table writers. Widths are in twips.
 */
public class RowSpec {
    public TableRow range;
    public List<CellSpec> cells = new ArrayList<>();
    public int rowIndex;
    public int rowCount;
    private final TableProperties tap;
    /** The row names a table style (sprmTIstd); Word 97 rows and rows without a style do not. */
    private boolean hasStyle;

    public RowSpec(TableRow range, int rowIndex, int rowCount, HWPFDocumentCore document) {
        this.range = range;
        this.rowIndex = rowIndex;
        this.rowCount = rowCount;
        // With no document or no row range the row gets an empty TAP, and every getter reads its
        // defaults.
        this.tap = document == null || range == null ? new TableProperties() : readTap(document, range);
    }

    /** The TAP of the row: the table sprms of the paragraph that ends the row. */
    private TableProperties readTap(HWPFDocumentCore document, TableRow row) {
        // The row-end paragraph is the row's last paragraph; its start offset finds the PAPX that
        // carries the row's table sprms.
        int end = row.getParagraph(row.numParagraphs() - 1).getStartOffset();
        for (PAPX papx : document.getParagraphTable().getParagraphs()) {
            // The PAPX covers its start but not its end.
            if (papx.getStart() <= end && end < papx.getEnd()) {
                // Read from the raw sprms because the TAP's istd cannot tell a named style from an
                // absent one; getStyleIndex relies on this.
                hasStyle = papx.getSprmBuf().findSprm((short) 0x563A) != null;
                TableProperties tap = TableSprmUncompressor.uncompressTAP(papx.getSprmBuf());
                // the cells' shading (sprmTDefTableShd: a SHD of 10 bytes a cell), which POI 3.17 leaves unread
                SprmOperation shd = papx.getSprmBuf().findSprm((short) 0xD612);
                if (shd != null) {
                    // The byte before the operand is its length; 30 bytes give 3 cells of 10 bytes
                    // each.
                    ShadingDescriptor[] shds = new ShadingDescriptor[(shd.getGrpprl()[shd.getGrpprlOffset() - 1] & 0xFF) / 10];
                    // Each descriptor reads its 10 bytes at the cell's offset in the same grpprl.
                    for (int i = 0; i < shds.length; i++) shds[i] = new ShadingDescriptor(shd.getGrpprl(), shd.getGrpprlOffset() + 10 * i);
                    tap.setRgshd(shds);
                }
                return tap;
            }
        }
        // When no PAPX covers the row end, the row reads as having no table properties.
        return new TableProperties();
    }

    /** Border colours by cell; the TAP keeps only the Brc's own colour, so there are none here. */
    public static class BorderColors {
        /** The 24-bit colour of the cell's border, or null to keep the Brc's colour. */
        public Integer getCv(int cellIndex) {
            return null;
        }
    }

    /**
     * BorderColors holds no state, so one instance serves every row and side.
     */
    private static final BorderColors NO_COLORS = new BorderColors();

    public int getGapHalf() { return tap.getDxaGapHalf(); }

    /** The nesting level of the table (1 for a table in the body). */
    public int getLevel() { return range.getParagraph(0).getTableLevel(); }

    /** The left edge of the first cell. */
    public int getLeftOffset() {
        short[] centers = tap.getRgdxaCenter();
        // Without cell edges the table starts at 0.
        return centers != null && centers.length > 0 ? centers[0] : 0;
    }

    /** The preferred width when given in twips, else the distance from the first to the last cell edge. */
    public int getTableWidth() {
        // ftsWidth 3 marks the preferred width as twips.
        if (tap.getFtsWidth() == 3) return tap.getWWidth();
        short[] centers = tap.getRgdxaCenter();
        // Edges 0, 2000 and 4500 give 4500; fewer than two edges give -1.
        return centers != null && centers.length > 1 ? centers[centers.length - 1] - centers[0] : -1;
    }

    public int getJustification() { return tap.getJc(); }
    public int getIndentUnit() { return tap.getFtsWidthIndent(); }
    public short getIndentWidth() { return tap.getWWidthIndent(); }
    /** The table style of the row, -1 when it has none. */
    public int getStyleIndex() { return hasStyle ? tap.getIstd() : -1; }
    public boolean isBidi() { return tap.getFBiDi() != 0; }

    /** The table look (w:tblLook bits: 0x20 first row, 0x40 last row, 0x80 first column, 0x100 last column). */
    public int getTableLook() {
        TableAutoformatLookSpecifier tlp = tap.getTlp();
        if (tlp == null) return 0;
        // Only the low byte of the flags is read, and each look bit is copied at its own position.
        int flags = tlp.getTlp_flags() & 0xFF;
        int look = 0;
        if ((flags & 0x20) != 0) look |= 0x20;
        if ((flags & 0x40) != 0) look |= 0x40;
        if ((flags & 0x80) != 0) look |= 0x80;
        return look;
    }

    public boolean isAutoFit() { return tap.isFAutofit(); }

    /** The default cell margin (of the first side that has one). */
    public short getCellMargin() {
        // Sides are tried as left, top, bottom; right is returned last even when it has no margin
        // either.
        if (hasLeftCellMargin()) return tap.getWCellPaddingDefaultLeft();
        if (hasTopCellMargin()) return tap.getWCellPaddingDefaultTop();
        if (hasBottomCellMargin()) return tap.getWCellPaddingDefaultBottom();
        return tap.getWCellPaddingDefaultRight();
    }

    public boolean hasTopCellMargin() { return tap.getFtsCellPaddingDefaultTop() != 0; }
    public boolean hasLeftCellMargin() { return tap.getFtsCellPaddingDefaultLeft() != 0; }
    public boolean hasBottomCellMargin() { return tap.getFtsCellPaddingDefaultBottom() != 0; }
    public boolean hasRightCellMargin() { return tap.getFtsCellPaddingDefaultRight() != 0; }
    public short getRowBandSize() { return tap.getCHorzBands(); }
    public short getColBandSize() { return tap.getCVertBands(); }
    public boolean isOverlapForbidden() { return tap.getFNoAllowOverlap() != 0; }
    public ShadingDescriptor getTableShading() { return tap.getShdTable(); }

    private static BorderCode set(BorderCode border) {
        // An empty border counts as none, so callers only need to test for null.
        return border == null || border.isEmpty() ? null : border;
    }

    public BorderCode getTopBorder() { return set(tap.getBrcTop()); }
    public BorderCode getLeftBorder() { return set(tap.getBrcLeft()); }
    public BorderCode getBottomBorder() { return set(tap.getBrcBottom()); }
    public BorderCode getRightBorder() { return set(tap.getBrcRight()); }
    public BorderCode getInsideHBorder() { return set(tap.getBrcHorizontal()); }
    public BorderCode getInsideVBorder() { return set(tap.getBrcVertical()); }

    /** The outer sides have no default besides the TAP's borders. */
    public BorderCode getDefaultTopBorder() { return null; }
    public BorderCode getDefaultLeftBorder() { return null; }
    public BorderCode getDefaultBottomBorder() { return null; }
    public BorderCode getDefaultRightBorder() { return null; }
    /** The inside borders default to the ones that sprmTSetBrc gave all cells. */
    public BorderCode getDefaultInsideHBorder() { return set(tap.getRgbrcInsideDefault_0()); }
    public BorderCode getDefaultInsideVBorder() { return set(tap.getRgbrcInsideDefault_1()); }

    /** A table floats when it has an absolute position or a distance from the text around it. */
    private boolean isFloating() {
        // Any non-zero position or distance from text makes the table float.
        return tap.getDxaAbs() != 0 || tap.getDyaAbs() != 0 || tap.getDxaFromText() != 0 || tap.getDyaFromText() != 0
                || tap.getDxaFromTextRight() != 0 || tap.getDyaFromTextBottom() != 0;
    }

    /** pcVert (0 margin, 1 page, 2 text); 3 when the table does not float. */
    public int getVerticalAnchor() { return isFloating() ? tap.getPcVert() : 3; }
    /** pcHorz (0 text, 1 margin, 2 page); 3 when the table does not float. */
    public int getHorizontalAnchor() { return isFloating() ? tap.getPcHorz() : 3; }
    public int getLeftFromText() { return tap.getDxaFromText(); }
    public int getRightFromText() { return tap.getDxaFromTextRight(); }
    public int getTopFromText() { return tap.getDyaFromText(); }
    public int getBottomFromText() { return tap.getDyaFromTextBottom(); }
    public int getHorizontalPosition() { return tap.getDxaAbs(); }
    public int getVerticalPosition() { return tap.getDyaAbs(); }
    public boolean isHeaderRow() { return tap.getFTableHeader(); }
    public int getWidthAfterUnit() { return tap.getFtsWidthAfter(); }
    public short getWidthAfter() { return tap.getWWidthAfter(); }
    public int getWidthBeforeUnit() { return tap.getFtsWidthBefore(); }
    public short getWidthBefore() { return tap.getWWidthBefore(); }
    public short getRowHeight() { return (short) tap.getDyaRowHeight(); }
    /**
     * Either of the two can't-split flags keeps the row on one page.
     */
    public boolean isCantSplit() { return tap.getFCantSplit() || tap.getFCantSplit90(); }

    /** The HTML div of the row (sprmTIpgp), which POI's TAP does not keep: always 0. */
    public int getDivId() { return 0; }

    /** True when a cell of the row sets its own margins. */
    public boolean usesCellPadding() {
        TableCellDescriptor[] tcs = tap.getRgtc();
        if (tcs == null) return false;
        for (TableCellDescriptor tc : tcs) {
            if (tc.getFtsCellPaddingTop() != 0 || tc.getFtsCellPaddingLeft() != 0 || tc.getFtsCellPaddingBottom() != 0
                    || tc.getFtsCellPaddingRight() != 0) return true;
        }
        return false;
    }

    public ShadingDescriptor getCellShading(int cellIndex) {
        ShadingDescriptor[] shds = tap.getRgshd();
        // Null when the TAP has no shading or the row has fewer shaded cells than cellIndex.
        return shds != null && cellIndex < shds.length ? shds[cellIndex] : null;
    }

    public BorderColors getTopBorderColors() { return NO_COLORS; }
    public BorderColors getLeftBorderColors() { return NO_COLORS; }
    public BorderColors getBottomBorderColors() { return NO_COLORS; }
    public BorderColors getRightBorderColors() { return NO_COLORS; }
}
