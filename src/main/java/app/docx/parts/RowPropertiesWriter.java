/*
 * Writes the w:trPr block for one table row from its RowSpec, using a character run of the row to
 * detect a deleted revision. Properties are added to a single trPr element, which is written raw
 * only when it holds something, so one instance serves one row.
 */
package app.docx.parts;

import app.office.convert.docx.xml.XmlAttribute;
import app.office.convert.docx.xml.XmlElement;
import app.xml.writer.XmlWriter;
import org.apache.poi.hwpf.usermodel.CharacterRun;
import app.office.word.reader.model.layout.table.RowSpec;

public class RowPropertiesWriter extends ElementWriter
{

    private XmlElement trPr;
    private CharacterRun run;

    public RowPropertiesWriter(XmlWriter writer, CharacterRun run)
    {
        super(writer);
        this.trPr = new XmlElement("w:trPr");
        this.run = run;
    }

    public void writeRowProperties(RowSpec row)
    {
        if (row == null)
        {
            return;
        }

        // The revision state comes from the run given to the constructor; an empty w:del is added
        // only for a non-null run in Deleted mode.
        RevisionSettings revision = new RevisionSettings(this.run);

        if (run != null && revision.mode == RevisionSettings.RevisionMode.Deleted)
        {
            XmlElement del = new XmlElement("w:del");
            this.trPr.addChild(del);
        }

        // table row header
        if (row.isHeaderRow())
        {
            XmlElement cnfStyle = new XmlElement("w:tblHeader");
            this.trPr.addChild(cnfStyle);
        }

        // preferred table width after the row
        if (row.getWidthAfterUnit() == 3)
        {
            // Unit 3 is the index of dxa in the WIDTH_TYPES tables of the cell and table writers,
            // matching the type written here. Unlike wBefore, wAfter is written even for a zero
            // width.
            XmlElement tableCellSpace = new XmlElement("w:wAfter");
            tableCellSpace.addAttribute(new XmlAttribute("w:w", String.valueOf(row.getWidthAfter())));
            tableCellSpace.addAttribute(new XmlAttribute("w:type", "dxa"));
            this.trPr.insertChild(tableCellSpace, true);
        }

        // preferred table width before the row
        if (row.getWidthBeforeUnit() == 3)
        {
            // wBefore is skipped when its width is zero.
            short wWidthBefore = row.getWidthBefore();
            if (wWidthBefore != 0)
            {
                XmlElement tableCellSpace = new XmlElement("w:wBefore");
                tableCellSpace.addAttribute(new XmlAttribute("w:w", String.valueOf(wWidthBefore)));
                tableCellSpace.addAttribute(new XmlAttribute("w:type", "dxa"));
                this.trPr.insertChild(tableCellSpace, true);
            }
        }

        XmlElement rowHeight = new XmlElement("w:trHeight");
        XmlAttribute heightAttribute = new XmlAttribute("w:val");
        XmlAttribute ruleAttribute = new XmlAttribute("w:hRule");

        // The sign selects the rule: 400 gives atLeast 400, -400 gives exact 400, and 0 writes no
        // trHeight at all.
        short height = row.getRowHeight();

        if (height != 0)
        {
            if (height > 0)
            {
                ruleAttribute.setValue("atLeast");
                heightAttribute.setValue(String.valueOf(height));
            } else
            {
                ruleAttribute.setValue("exact");
                heightAttribute.setValue(String.valueOf(-height));
            }

            rowHeight.addAttribute(heightAttribute);
            rowHeight.addAttribute(ruleAttribute);
            this.trPr.addChild(rowHeight);
        }

        // cant split
        if (row.isCantSplit())
        {
            addOnOffElement(this.trPr, true, "cantSplit", true);
        }

        // html table div ID
        if (row.getDivId() != 0)
        {
            addValueElement(this.trPr, "divId", String.valueOf(row.getDivId()), true);
        }

        // A row with no properties writes nothing, not even an empty trPr.
        if (this.trPr.getChildCount() > 0 || this.trPr.getAttributeCount() > 0)
        {
            this.writer.writeRaw(this.trPr.toXml());
        }

    }

}
