/*
 * Writes a table's w:tblPr and w:tblGrid from a TableSpec and the grid widths computed by the
 * table writer. Width, alignment, style, look, band sizes, shading, floating position, borders,
 * layout and cell margins are all read from the first row; later rows are not consulted. Each
 * border takes the row's explicit value or else the row's default. The left and right cell margins
 * fall back to the row's gap half. tblPr is written once all pieces are assembled, followed by one
 * gridCol per grid width.
 */
package app.docx.parts;

import android.text.TextUtils;

import java.util.List;

import app.document.reader.docx.DocumentContext;
import app.document.reader.docx.mapping.ValueMapper;
import app.office.convert.docx.xml.XmlAttribute;
import app.office.convert.docx.xml.XmlElement;
import app.xml.writer.XmlWriter;
import org.apache.poi.hwpf.model.StyleSheet;
import org.apache.poi.hwpf.usermodel.BorderCode;
import org.apache.poi.hwpf.usermodel.ShadingDescriptor;
import app.office.word.reader.model.layout.table.RowSpec;
import app.office.word.reader.model.layout.table.TableSpec;

public class TablePropertiesWriter extends ElementWriter
{

    private static final int DEFAULT_TABLE_WIDTH = 222;

    private static final String[] WIDTH_TYPES = {
            "nil", "auto", "pct", "dxa",
    };

    /**
     * Resolved from the document context in the constructor; stays null without one, and then no
     * tblStyle is written.
     */
    private StyleSheet styleSheet = null;
    private List<Float> gridWidths = null;
    private BorderCode leftBorder = null;
    private BorderCode topBorder = null;
    private BorderCode bottomBorder = null;
    private BorderCode rightBorder = null;
    /**
     * Border fields are filled from the first row and then turned into tblBorders children; any
     * that stay null are omitted.
     */
    private BorderCode insideHBorder = null;
    private BorderCode insideVBorder = null;

    private XmlElement tblPr = null;
    private XmlElement tblGrid = null;
    private XmlElement tblBorders = null;
    private DocumentContext document;
    /**
     * When false, no tblStyle element is written.
     */
    private boolean useStyles;

    public TablePropertiesWriter(XmlWriter writer, DocumentContext document, List<Float> gridWidths, boolean useStyles)
    {
        super(writer);
        this.useStyles = useStyles;
        this.tblPr = new XmlElement("w:tblPr");

        this.tblBorders = new XmlElement("w:tblBorders");
        this.gridWidths = gridWidths;
        this.document = document;
        if (this.document != null && this.document.document != null)
        {
            this.styleSheet = this.document.document.getStyleSheet();
        }
    }

    public void writeTableProperties(TableSpec table)
    {


        // A null or empty table writes neither tblPr nor tblGrid.
        if (table == null || table.isEmpty())
        {
            return;
        }

        // table margins
        XmlElement tblCellMar = new XmlElement("w:tblCellMar");

        XmlElement tblLayout = new XmlElement("w:tblLayout");
        XmlElement tblpPr = new XmlElement("w:tblpPr");
        // fixed vs auto table layout
        XmlAttribute attrLayoutType = new XmlAttribute("w:type", "fixed");

        // Left and right cell margins are held back and written after the borders, where a zero
        // value falls back to the row's gap half.
        short tableLeftMargin = 0;
        short tableRightMargin = 0;
        int margin = 0;

        // level of first row
        int level = 0;

        List<RowSpec> rows = table.getRows();
        RowSpec row = rows.get(0);

        short tableIndent = 0;
        // A first row without a range leaves every setting at its default: fixed layout, no
        // borders, no indent, and left and right margins of 0. The grid is still written.
        if (row != null && row.range != null)
        {
            margin = row.getGapHalf();
            level = row.getLevel();

            // Nested tables (level above 0) start with an indent of left offset plus gap half; for
            // example -108 + 108 gives 0, and so no tblInd. An indent given in unit 3 replaces
            // this value below.
            if (level > 0)
            {
                tableIndent = (short) (row.getLeftOffset() + margin);
            }

            // A width of 0 is still written; only negative widths are skipped.
            if (row.getTableWidth() >= 0)
            {
                XmlElement tblW = new XmlElement("w:tblW");
                XmlAttribute attrWidth = new XmlAttribute("w:w", String.valueOf(row.getTableWidth()));
                tblW.addAttribute(new XmlAttribute("w:type", "dxa"));
                tblW.addAttribute(attrWidth);
                tblPr.addChild(tblW);
            }

            // jc is written only for a non-zero justification code, mapped through JUSTIFICATIONS.
            if (row.getJustification() != 0)
            {
                // alignment
                addValueElement(this.tblPr, "jc", ValueMapper.lookup(row.getJustification(), JUSTIFICATIONS), true);
            }


            // indent
            if (row.getIndentUnit() == 3)
            {
                tableIndent = row.getIndentWidth();
            }

            // tblStyle needs styles enabled, a document context and a style sheet. A non-negative
            // index beyond numStyles leaves the name empty, and that empty name is passed on as it
            // is.
            if (useStyles && document != null && this.styleSheet != null)
            {
                int styleIndex = row.getStyleIndex();
                if (styleIndex >= 0)
                {

                    String name = "";
                    if (styleIndex < this.styleSheet.numStyles())
                    {
                        name = ValueMapper.styleIdOf(this.styleSheet.getStyleDescription(styleIndex), document.userStyleNames);
                    }
                    if (!TextUtils.isEmpty(name))
                    {
                        if (TextUtils.equals(name, "TableNormal"))
                        {
                        }
                    }
                    addValueElement(this.tblPr, "tblStyle", name, true);
                }
            }

            if (row.isBidi())
            {
                // right to left
                addValueElement(this.tblPr, "bidiVisual", "1", true);
            }

            // The look value is written as at least four lowercase hex digits; for example 1184
            // becomes 04a0.
            addValueElement(this.tblPr, "tblLook", String.format("%04x", row.getTableLook()), true);

            // Layout defaults to fixed and becomes auto for an auto-fit row; tblLayout is always
            // added.
            if (row.isAutoFit())
            {
                attrLayoutType.setValue("auto");
            }


            // margins
            // w:type="dxa"
            short marginCell = row.getCellMargin();
            // One margin value serves every side the row flags: top and bottom are added at once,
            // while left and right are only remembered.
            String marginStr = String.valueOf(marginCell);

            // top margin
            if (row.hasTopCellMargin())
            {
                addWidthElement(tblCellMar, "top", marginStr, true);
            }

            // left margin
            if (row.hasLeftCellMargin())
            {
                tableLeftMargin = marginCell;
            }

            // bottom margin
            if (row.hasBottomCellMargin())
            {
                addWidthElement(tblCellMar, "bottom", marginStr, true);
            }

            if (row.hasRightCellMargin())
            {
                // right margin
                tableRightMargin = marginCell;
            }

            short rowBandSize = row.getRowBandSize();
            // Band sizes of 0 are written; only negative values are skipped.
            if (rowBandSize >= 0)
            {
                addValueElement(this.tblPr, "tblStyleRowBandSize", String.valueOf(rowBandSize), true);
            }

            short colBandSize = row.getColBandSize();
            if (colBandSize >= 0)
            {
                addValueElement(this.tblPr, "tblStyleColBandSize", String.valueOf(colBandSize), true);
            }

            if (row.isOverlapForbidden())
            {
                addValueElement(this.tblPr, "tblOverlap", "never", true);
            }

            ShadingDescriptor shd = row.getTableShading();
            if (shd != null && !shd.isEmpty())
            {
                addShading(this.tblPr, shd);
            }


            // Each edge, the inside ones included, takes the row's explicit border and falls back
            // to the row's default border when that is null.
            this.topBorder = row.getTopBorder();

            if (this.topBorder == null)
            {
                this.topBorder = row.getDefaultTopBorder();
            }

            this.leftBorder = row.getLeftBorder();
            if (this.leftBorder == null)
            {
                this.leftBorder = row.getDefaultLeftBorder();
            }

            this.bottomBorder = row.getBottomBorder();
            if (this.bottomBorder == null)
            {
                this.bottomBorder = row.getDefaultBottomBorder();
            }

            this.rightBorder = row.getRightBorder();
            if (this.rightBorder == null)
            {
                this.rightBorder = row.getDefaultRightBorder();
            }

            this.insideHBorder = row.getInsideHBorder();
            if (this.insideHBorder == null)
            {
                this.insideHBorder = row.getDefaultInsideHBorder();
            }

            this.insideVBorder = row.getInsideVBorder();
            if (this.insideVBorder == null)
            {
                this.insideVBorder = row.getDefaultInsideVBorder();
            }

            // Anchor code 3 is skipped; any other code is mapped through the anchor tables into a
            // tblpPr attribute.
            if (row.getVerticalAnchor() != 3)
            {
                setAttribute(tblpPr, "w:vertAnchor", ValueMapper.lookup(row.getVerticalAnchor(), VERTICAL_ANCHORS));
            }
            if (row.getHorizontalAnchor() != 3)
            {
                setAttribute(tblpPr, "w:horzAnchor", ValueMapper.lookup(row.getHorizontalAnchor(), HORIZONTAL_ANCHORS));
            }

            // Distances from text are written only when non-zero.
            if (row.getLeftFromText() != 0)
            {
                setAttribute(tblpPr, "w:leftFromText", String.valueOf(row.getLeftFromText()));
            }
            if (row.getRightFromText() != 0)
            {
                setAttribute(tblpPr, "w:rightFromText", String.valueOf(row.getRightFromText()));
            }

            // from text vertical
            if (row.getTopFromText() != 0)
            {
                setAttribute(tblpPr, "w:topFromText", String.valueOf(row.getTopFromText()));
            }
            if (row.getBottomFromText() != 0)
            {
                setAttribute(tblpPr, "w:bottomFromText", String.valueOf(row.getBottomFromText()));
            }

            String xAlign = "";
            // The mask keeps the low 16 bits as an unsigned value, so a position of -4 becomes
            // 65532 and hits the center case. A position of 0 writes nothing.
            int xsp = row.getHorizontalPosition() & 0xffff;

            if (xsp != 0)
            {
                switch (xsp)
                {
                    case 65532:
                        xAlign = "center";
                        break;
                    case 65528:
                        xAlign = "right";
                        break;
                    case 65524:
                        xAlign = "inside";
                        break;
                    case 65520:
                        xAlign = "outside";
                        break;
                    // Any other value is an explicit offset, written unmasked as tblpX, with no
                    // tblpXSpec.
                    default:
                        setAttribute(tblpPr, "w:tblpX", String.valueOf(row.getHorizontalPosition()));
                        xAlign = "";
                        break;
                }

            }

            if (!xAlign.isEmpty())
            {
                setAttribute(tblpPr, "w:tblpXSpec", xAlign);
            }

            // The vertical position uses the same masking with its own keyword set; -4 gives 65532
            // and so top.
            int ysp = row.getVerticalPosition() & 0xffff;
            String yAlign = "";
            if (ysp != 0)
            {
                switch (ysp)
                {
                    case 65532:
                        yAlign = "top";
                        break;
                    case 65528:
                        yAlign = "center";
                        break;
                    case 65524:
                        yAlign = "bottom";
                        break;
                    case 65520:
                        yAlign = "inside";
                        break;
                    case 65516:
                        yAlign = "outside";
                        break;
                    default:
                        setAttribute(tblpPr, "w:tblpY", String.valueOf(row.getVerticalPosition()));
                        yAlign = "";
                        break;
                }
            }
            if (!yAlign.isEmpty())
            {
                setAttribute(tblpPr, "w:tblpYSpec", yAlign);
            }
        }

        // tblInd is written only for a non-zero indent, in dxa.
        if (tableIndent != 0)
        {
            XmlElement tblInd = new XmlElement("w:tblInd");
            tblInd.addAttribute(new XmlAttribute("w:w", String.valueOf(tableIndent)));
            tblInd.addAttribute(new XmlAttribute("w:type", "dxa"));
            tblPr.addChild(tblInd);
        }

        // tblpPr is added only if some position attribute was set, so tables with no position data
        // carry none.
        if (tblpPr.getAttributeCount() > 0)
        {
            this.tblPr.addChild(tblpPr);
        }

        if (this.topBorder != null)
        {
            XmlElement borderTop = new XmlElement("w:top");
            // Table-level borders pass no colour, unlike the cell writer, which passes per-cell
            // colours.
            fillBorder(this.topBorder, borderTop, null);
            addBorder(this.tblBorders, borderTop);
        }
        if (this.leftBorder != null)
        {
            XmlElement borderLeft = new XmlElement("w:left");
            fillBorder(this.leftBorder, borderLeft, null);
            addBorder(this.tblBorders, borderLeft);
        }


        if (this.bottomBorder != null)
        {
            XmlElement borderBottom = new XmlElement("w:bottom");
            fillBorder(this.bottomBorder, borderBottom, null);
            addBorder(this.tblBorders, borderBottom);
        }
        if (this.rightBorder != null)
        {
            XmlElement borderRight = new XmlElement("w:right");
            fillBorder(this.rightBorder, borderRight, null);
            addBorder(this.tblBorders, borderRight);
        }

        if (this.insideHBorder != null)
        {
            XmlElement insideH = new XmlElement("w:insideH");
            fillBorder(this.insideHBorder, insideH, null);
            addBorder(this.tblBorders, insideH);
        }

        if (this.insideVBorder != null)
        {
            XmlElement insideV = new XmlElement("w:insideV");
            fillBorder(this.insideVBorder, insideV, null);
            addBorder(this.tblBorders, insideV);
        }

        if (this.tblBorders.getChildCount() > 0)
        {
            this.tblPr.addChild(this.tblBorders);
        }

        tblLayout.addAttribute(attrLayoutType);
        this.tblPr.addChild(tblLayout);

        // A left margin of 0, whether unflagged or flagged with value 0, is replaced by the gap
        // half when that is non-zero. For example, gap half 108 and no left flag give left 108.
        // The right margin follows the same rule.
        if (tableLeftMargin == 0 && margin != 0)
        {
            addWidthElement(tblCellMar, "left", String.valueOf(margin), true);
        } else
        {
            addWidthElement(tblCellMar, "left", String.valueOf(tableLeftMargin), true);
        }
        if (tableRightMargin == 0 && margin != 0)
        {
            addWidthElement(tblCellMar, "right", String.valueOf(margin), true);
        } else
        {
            addWidthElement(tblCellMar, "right", String.valueOf(tableRightMargin), true);
        }

        // tblCellMar is always added, since left and right are always written.
        this.tblPr.addChild(tblCellMar);


        if (this.tblPr.getChildCount() > 0 || this.tblPr.getAttributeCount() > 0)
        {
            writer.writeRaw(this.tblPr.toXml());
        }

        // write table grid
        this.tblGrid = new XmlElement("w:tblGrid");
        // Writes one gridCol per width, truncated to an int, so 99.7 becomes 99. With no widths,
        // an empty tblGrid is still written.
        for (Float cellOffset : this.gridWidths)
        {
            XmlElement tcElement = new XmlElement("w:gridCol");
            tcElement.addAttribute(new XmlAttribute("w:w", String.valueOf(cellOffset.intValue())));
            tblGrid.addChild(tcElement);
        }

        writer.writeRaw(tblGrid.toXml());
    }
}
