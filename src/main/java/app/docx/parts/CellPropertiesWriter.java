/*
 * Builds the w:tcPr block for one table cell from a POI TableCell and its RowSpec, and writes it
 * raw through the XmlWriter. writeCell collects text direction, vertical merge, alignment,
 * padding, shading, width, grid span and borders into the tcPr, tcMar and tcBorders elements. When
 * the cell carries no shading or border of its own, it falls back to the row's values. The
 * gridSpan it computes stays on the instance, so the caller reads it with getGridSpan afterwards
 * to advance its column index. The elements are fields that only gain children, so each instance
 * describes a single cell.
 */
package app.docx.parts;

import java.util.List;

import app.document.reader.docx.mapping.ValueMapper;
import app.office.convert.docx.xml.XmlElement;
import app.office.convert.docx.xml.XmlAttribute;
import app.xml.writer.XmlWriter;
import org.apache.poi.hwpf.model.types.TCAbstractType;
import org.apache.poi.hwpf.usermodel.BorderCode;
import org.apache.poi.hwpf.usermodel.ShadingDescriptor;
import org.apache.poi.hwpf.usermodel.TableCell;
import app.office.word.reader.model.layout.table.RowSpec;

public class CellPropertiesWriter extends ElementWriter
{

    private static final String ATTR_TYPE = "w:type";


    private static final String TAG_GRID_SPAN = "gridSpan";
    private static final String TAG_V_MERGE = "vMerge";
    private static final String TAG_TC_PR = "w:tcPr";

    /**
     * Root element of the output; tcMar and tcBorders are nested in it only when they received
     * children.
     */
    private XmlElement tcPr;
    private XmlElement tcMar;

    /**
     * Index into gridWidths of the first grid column this cell occupies; the span is measured from
     * here.
     */
    private int columnIndex;

    /**
     * Widths of the grid columns, shared with the table writer; used here only to derive gridSpan.
     */
    private List<Float> gridWidths;

    private XmlElement tcBorders;
    /**
     * Number of grid columns this cell covers, set by writeCell; stays 0 until writeCell gets past
     * its null check.
     */
    private int gridSpan;

    private static final String[] TEXT_DIRECTIONS = {
            "lrTb", "tbRl", "lrTb", "btLr", "lrTbV", "tbRlV",
    };


    private static final String[] VERT_ALIGNS = {
            "top", "center", "bottom",
    };

    private static final String[] WIDTH_TYPES = {
            "nil", "auto", "pct", "dxa",
    };


    private short ftsWidth;
    private short preferredWidth;
    private BorderCode topBorder;
    private BorderCode leftBorder;
    private BorderCode bottomBorder;
    private BorderCode rightBorder;
    /**
     * Position of the cell within its row; selects the row's shading and border colour entries and
     * decides whether the row's outer or inside vertical border applies.
     */
    private int cellIndex;

    public CellPropertiesWriter(XmlWriter writer, List<Float> gridWidths,
                                int columnIndex, int cellIndex)
    {
        super(writer);
        this.columnIndex = columnIndex;

        this.gridWidths = gridWidths;

        this.cellIndex = cellIndex;

        this.tcPr = new XmlElement(TAG_TC_PR);
        this.tcMar = new XmlElement("w:tcMar");
        this.tcBorders = new XmlElement("w:tcBorders");
        this.ftsWidth = 0;
    }

    /**
     * A null cell or row writes nothing and leaves gridSpan at 0, so the caller's column index
     * does not advance.
     */
    public void writeCell(TableCell tableCell, RowSpec rowSpec)
    {
        if (tableCell == null || rowSpec == null)
        {
            return;
        }

        // the cell width only counts towards the grid span in this case
        int cellWidth = 0;
        // Text direction, merge, alignment, fit and wrap flags are read only for rows with a level
        // above 0. For other rows cellWidth stays 0, so it cannot exceed a non-negative column
        // width and the span stays 1.
        if (rowSpec.getLevel() > 0)
        {
            addValueElement(this.tcPr, "textDirection", ValueMapper.lookup(textFlow(tableCell.getDescriptor()), TEXT_DIRECTIONS), false);
            if (tableCell.isVerticallyMerged())
            {
                // The first cell of a vertical merge opens it with restart; each following merged
                // cell continues it.
                if (tableCell.isFirstVerticallyMerged())
                {
                    addValueElement(this.tcPr, TAG_V_MERGE, "restart", false);
                } else
                {
                    addValueElement(this.tcPr, TAG_V_MERGE, "continue", false);
                }
            }

            // vertical align
            addValueElement(this.tcPr, "vAlign", ValueMapper.lookup(tableCell.getVertAlign(), VERT_ALIGNS), false);


            if (tableCell.getDescriptor().isFFitText())
            {
                addValueElement(this.tcPr, "tcFitText", "", false);
            }

            if (tableCell.getDescriptor().isFNoWrap())
            {
                addValueElement(this.tcPr, "noWrap", "", true);
            }

            cellWidth = tableCell.getWidth();
        }

        TCAbstractType tcAbstractType = tableCell.getDescriptor();
        short cellPaddingTop = 0;
        short cellPaddingBottom = 0;
        short cellPaddingLeft = 0;
        short cellPaddingRight = 0;

        // Padding is copied only when the row reports that it uses cell padding, and each side is
        // written only when its unit field is non-zero.
        if (tcAbstractType != null && rowSpec.usesCellPadding())
        {
            if (tcAbstractType.getFtsCellPaddingTop() != 0)
            {
                cellPaddingTop = tcAbstractType.getWCellPaddingTop();
                addWidthElement(this.tcMar, "top", String.valueOf(cellPaddingTop), true);
            }

            if (tcAbstractType.getFtsCellPaddingLeft() != 0)
            {
                cellPaddingLeft = tcAbstractType.getWCellPaddingLeft();
                addWidthElement(this.tcMar, "left", String.valueOf(cellPaddingLeft), true);
            }

            if (tcAbstractType.getFtsCellPaddingBottom() != 0)
            {
                cellPaddingBottom = tcAbstractType.getWCellPaddingBottom();
                addWidthElement(this.tcMar, "bottom", String.valueOf(cellPaddingBottom), true);
            }

            if (tcAbstractType.getFtsCellPaddingRight() != 0)
            {
                cellPaddingRight = tcAbstractType.getWCellPaddingRight();
                addWidthElement(this.tcMar, "right", String.valueOf(cellPaddingRight), true);
            }

            // tcMar joins tcPr only when at least one side was written, so no empty margin element
            // appears.
            if (this.tcMar.getChildCount() > 0)
            {
                this.tcPr.addChild(this.tcMar);
            }
        }

        // cell background
        ShadingDescriptor shd = tableCell.getDescriptor().getShd();
        // The cell's own shading wins; the row's shading entry for this cell index is used only
        // when the cell has none or it is empty.
        if (hasShading(shd))
        {
            addShading(this.tcPr, shd);
        } else
        {
            shd = rowSpec.getCellShading(this.cellIndex);
            if (hasShading(shd))
            {
                addShading(this.tcPr, shd);
            }
        }

        if (tcAbstractType != null)
        {
            ftsWidth = (short) tcAbstractType.getFtsWidth();
            preferredWidth = tcAbstractType.getWWidth();

            // Rows with a level above 0 already wrote textDirection above; other rows add it here
            // only for a non-zero text flow.
            if (rowSpec.getLevel() <= 0 && textFlow(tcAbstractType) != 0)
            {
                addValueElement(this.tcPr, "textDirection", ValueMapper.lookup(textFlow(tcAbstractType), TEXT_DIRECTIONS), false);
            }
        }


        // The width is always written in dxa from the cell's own width, independent of the
        // level-based cellWidth used for spanning.
        XmlElement tcW = new XmlElement("w:tcW");
        XmlAttribute tcWType = new XmlAttribute(ATTR_TYPE, "dxa");
        XmlAttribute tcwWidth = new XmlAttribute("w:w", String.valueOf(tableCell.getWidth()));
        tcW.addAttribute(tcWType);
        tcW.addAttribute(tcwWidth);
        this.tcPr.addChild(tcW);


        // The span grows column by column until the summed widths reach the cell width. With
        // gridWidths 100, 50, 80, columnIndex 0 and cellWidth 170: 170 > 100, then 150 < 170 gives
        // span 2, then 230 >= 170 gives span 3. gridSpan is written only when the cell is wider
        // than its first column.
        this.gridSpan = 1;
        if (this.columnIndex < this.gridWidths.size())
        {
            float width = cellWidth;
            if (width > this.gridWidths.get(this.columnIndex))
            {
                float thisWith = this.gridWidths.get(this.columnIndex);
                for (int nextIndex = this.columnIndex + 1; nextIndex < this.gridWidths.size(); nextIndex++)
                {
                    this.gridSpan++;
                    thisWith += this.gridWidths.get(nextIndex);
                    if (thisWith >= width)
                    {
                        break;
                    }
                }

                addValueElement(this.tcPr, TAG_GRID_SPAN, String.valueOf(this.gridSpan), true);
            }
        }

        // borders
        this.topBorder = tableCell.getBrcTop();
        // A missing border, or one of type 0, falls back to the row: the first row takes the row's
        // top border, and any later row takes the inside horizontal border.
        if (this.topBorder == null || this.topBorder.getBorderType() == 0)
        {
            if (rowSpec.rowIndex == 0)
            {
                this.topBorder = rowSpec.getTopBorder();
            } else
            {
                this.topBorder = rowSpec.getInsideHBorder();
            }
        }

        this.leftBorder = tableCell.getBrcLeft();
        // For the left edge, the first cell uses the row's left border and every other cell the
        // inside vertical border. In a three-cell row, the middle cell gets the inside border on
        // both sides.
        if (this.leftBorder == null || this.leftBorder.getBorderType() == 0)
        {
            if (this.cellIndex == 0)
            {
                this.leftBorder = rowSpec.getLeftBorder();
            } else
            {
                this.leftBorder = rowSpec.getInsideVBorder();
            }
        }

        this.bottomBorder = tableCell.getBrcBottom();
        if (this.bottomBorder == null || this.bottomBorder.getBorderType() == 0)
        {
            // Only the last row, where rowIndex equals rowCount - 1, takes the row's bottom
            // border.
            if (rowSpec.rowIndex == rowSpec.rowCount - 1)
            {
                this.bottomBorder = rowSpec.getBottomBorder();
            } else
            {
                this.bottomBorder = rowSpec.getInsideHBorder();
            }
        }

        this.rightBorder = tableCell.getBrcRight();
        if (this.rightBorder == null || this.rightBorder.getBorderType() == 0)
        {
            if (this.cellIndex == rowSpec.cells.size() - 1)
            {
                this.rightBorder = rowSpec.getRightBorder();
            } else
            {
                this.rightBorder = rowSpec.getInsideVBorder();
            }
        }

        // An edge still null after the fallback is omitted. The colour passed is the row's entry
        // for this cell index in the matching border colour set.
        if (this.topBorder != null)
        {
            XmlElement borderTop = new XmlElement("w:top");
            fillBorder(this.topBorder, borderTop, rowSpec.getTopBorderColors().getCv(this.cellIndex));
            addBorder(this.tcBorders, borderTop);
        }

        if (this.leftBorder != null)
        {
            XmlElement borderLeftElement = new XmlElement("w:left");
            fillBorder(this.leftBorder, borderLeftElement, rowSpec.getLeftBorderColors().getCv(this.cellIndex));
            addBorder(this.tcBorders, borderLeftElement);
        }

        if (this.bottomBorder != null)
        {
            XmlElement bottomElement = new XmlElement("w:bottom");
            fillBorder(this.bottomBorder, bottomElement, rowSpec.getBottomBorderColors().getCv(this.cellIndex));
            addBorder(this.tcBorders, bottomElement);
        }
        if (this.rightBorder != null)
        {
            XmlElement rightElement = new XmlElement("w:right");
            fillBorder(this.rightBorder, rightElement, rowSpec.getRightBorderColors().getCv(this.cellIndex));
            addBorder(this.tcBorders, rightElement);
        }

        // tcBorders joins tcPr only when at least one edge was added.
        if (this.tcBorders.getChildCount() > 0)
        {
            this.tcPr.addChild(this.tcBorders);
        }

        if (this.tcPr.getChildCount() > 0 || this.tcPr.getAttributeCount() > 0)
        {
            this.writer.writeRaw(this.tcPr.toXml());
        }
    }


    /**
     * Valid only after writeCell; TableWriter adds it to the column index to find where the next
     * cell starts.
     */
    public int getGridSpan()
    {
        return this.gridSpan;
    }

    /**
     * Returns false both for null and for a descriptor whose isEmpty is true, so such shading
     * counts as absent.
     */
    public boolean hasShading(ShadingDescriptor shd)
    {
        return shd != null && !shd.isEmpty();
    }
}
