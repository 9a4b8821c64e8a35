/*
 * Holds one cell formatting record. readFrom first takes the SheetTable from the input, then
 * unpacks bit fields from one of two layouts chosen by its version into alignment, protection,
 * border style, border color index and fill pattern fields. applyRecords needs that context: it
 * overlays colors, rotation and indent from styleRecords and registers the border, pattern and
 * fill objects with the SheetTable, keeping the indices it returns. clone copies the three
 * attribute objects so a copy can be changed apart from its source.
 */
package biff.style;

import java.util.Vector;

import app.office.excel.biff.CellFormat;
import app.excel.sst.SheetTable;
import app.office.excel.io.RecordInput;
import app.excel.sst.util.BitOps;

public class XfRecord extends Record
{
   public boolean              locked;
   public boolean              hidden;
   public boolean              wrapText;
   public boolean              shrinkToFit;
   public boolean              justify;
   public int                  parentXf;
   public int                  horizontalAlign;
   public int                  textRotation;
   public int                  verticalAlign;
   public int                  rotationAngle;
   public int                  indent;
   public boolean              justifyLast;
   public boolean              patternLocked;
   public boolean              formulaHidden;
   public boolean              mergeCells;
   public boolean              reserved13;
   public boolean              reserved14;
   public Vector<PropEntry>    styleRecords;
   /**
    * Border styles and color indices from readFrom, plus per-side colors set by applyRecords;
    * passed to registerBorders.
    */
   public CellFormat.CellBorders borderAttrs                 = new CellFormat.CellBorders();
   /**
    * Pattern number and color indices from readFrom, plus fg and bg colors from applyRecords;
    * passed to registerPatterns.
    */
   public CellFormat.CellPatterns colorAttrs     = new CellFormat.CellPatterns();
   /**
    * Set only by type 13 entries in applyRecords and passed to registerColor together with
    * rotationAngle.
    */
   public CellFormat.CellColors   fillAttrs      = new CellFormat.CellColors();
   public int                  xfIndex;
   public int                  parentIndex;
   /**
    * Index returned by registerBorders.
    */
   public int                  parsedAttrs;
   /**
    * Index returned by registerPatterns.
    */
   public int                  parsedPattern;
   /**
    * Set by readFrom; applyRecords dereferences it, so applyRecords must run after readFrom.
    */
   public SheetTable           context;

   public XfRecord(final int index, final int parent)
   {
      this.xfIndex = index;
      this.parentIndex = parent;
   }

   /**
    * Type codes map as 4 pattern fg, 5 pattern bg, 7 to 10 left, right, top and bottom border
    * colors, 13 fill color, 14 rotation and 15 indent; other types are ignored. Entries apply in
    * list order, so a later entry of a type overwrites an earlier one. Registration runs even when
    * styleRecords is null, using the values readFrom left.
    */
   public void applyRecords()
   {
      if (this.styleRecords != null)
      {
         for (int i = 0; i < this.styleRecords.size(); ++i)
         {
            final PropEntry rec = this.styleRecords.get(i);
            switch (rec.type)
            {
            case 4:
            {
               this.colorAttrs.fgColor.set = true;
               this.colorAttrs.fgColor.red = rec.value.colors.red;
               this.colorAttrs.fgColor.green = rec.value.colors.green;
               this.colorAttrs.fgColor.blue = rec.value.colors.blue;
               this.colorAttrs.fgColor.tint = (int)rec.value.colors.tint;
               continue;
            }
            case 5:
            {
               this.colorAttrs.bgColor.set = true;
               this.colorAttrs.bgColor.red = rec.value.colors.red;
               this.colorAttrs.bgColor.green = rec.value.colors.green;
               this.colorAttrs.bgColor.blue = rec.value.colors.blue;
               this.colorAttrs.bgColor.tint = (int)rec.value.colors.tint;
               continue;
            }
            case 7:
            {
               this.borderAttrs.leftColor.set = true;
               this.borderAttrs.leftColor.red = rec.value.colors.red;
               this.borderAttrs.leftColor.green = rec.value.colors.green;
               this.borderAttrs.leftColor.blue = rec.value.colors.blue;
               this.borderAttrs.leftColor.tint = (int)rec.value.colors.tint;
               continue;
            }
            case 8:
            {
               this.borderAttrs.rightColor.set = true;
               this.borderAttrs.rightColor.red = rec.value.colors.red;
               this.borderAttrs.rightColor.green = rec.value.colors.green;
               this.borderAttrs.rightColor.blue = rec.value.colors.blue;
               this.borderAttrs.rightColor.tint = (int)rec.value.colors.tint;
               continue;
            }
            case 9:
            {
               this.borderAttrs.topColor.set = true;
               this.borderAttrs.topColor.red = rec.value.colors.red;
               this.borderAttrs.topColor.green = rec.value.colors.green;
               this.borderAttrs.topColor.blue = rec.value.colors.blue;
               this.borderAttrs.topColor.tint = (int)rec.value.colors.tint;
               continue;
            }
            case 10:
            {
               this.borderAttrs.bottomColor.set = true;
               this.borderAttrs.bottomColor.red = rec.value.colors.red;
               this.borderAttrs.bottomColor.green = rec.value.colors.green;
               this.borderAttrs.bottomColor.blue = rec.value.colors.blue;
               this.borderAttrs.bottomColor.tint = (int)rec.value.colors.tint;
               continue;
            }
            case 13:
            {
               this.fillAttrs.set = true;
               this.fillAttrs.red = rec.value.colors.red;
               this.fillAttrs.green = rec.value.colors.green;
               this.fillAttrs.blue = rec.value.colors.blue;
               this.fillAttrs.tint = (int)rec.value.colors.tint;
               continue;
            }
            case 14:
            {
               this.rotationAngle = rec.value.rotation;
               continue;
            }
            case 15:
            {
               this.indent = rec.value.indent;
               continue;
            }
            }
         }
      }
      this.parsedAttrs = this.context.registerBorders(this.borderAttrs);
      this.parsedPattern = this.context.registerPatterns(this.colorAttrs);
      this.context.registerColor(this.rotationAngle, this.fillAttrs);
   }

   /**
    * Replaces the three attribute objects with their own clones so a copy does not alter this
    * record's borders, patterns or fill; other fields, styleRecords and context among them, keep
    * what super.clone gives. Returns null, after printing the trace, if cloning is refused.
    */
   @Override
   public Object clone()
   {
      try
      {
         final XfRecord rec = (XfRecord)super.clone();
         rec.borderAttrs = this.borderAttrs.clone();
         rec.colorAttrs = this.colorAttrs.clone();
         rec.fillAttrs = this.fillAttrs.clone();
         return rec;
      }
      catch (CloneNotSupportedException e)
      {
         e.printStackTrace();
         return null;
      }
   }

   @Override
   public void readFrom(final RecordInput in)
   {
      // The table is read before any record field, and its version picks the layout.
      this.context = in.readSheetTable();
      // versions below 1536 use the shorter layout
      if (this.context.version < 1536)
      {
         // Short layout: a 16-bit word of alignment and protection bits, then colorData carrying
         // pattern, pattern colors and the bottom border, and borderData carrying the top, left
         // and right borders.
         final int wdata = in.readUShort();
         final long colorData = in.readLong();
         final long borderData = in.readLong();
         this.parentXf = BitOps.getBits(wdata, 0, 2);
         this.locked = BitOps.getBit(wdata, 3);
         this.horizontalAlign = BitOps.getBits(wdata, 0, 2);
         this.hidden = BitOps.getBit(wdata, 7);
         this.textRotation = 0;
         this.indent = 0;
         this.wrapText = BitOps.getBit(wdata, 3);
         this.verticalAlign = BitOps.getBits(wdata, 4, 6);
         // The two-bit code becomes degrees: 0 stays 0, 1 gives 255, 2 gives 90 and 3 gives 270,
         // so bits 8 and 9 both set give 270.
         switch (BitOps.getBits(wdata, 8, 9))
         {
         case 0:
            this.textRotation = 0;
            break;
         case 1:
            this.textRotation = 255;
            break;
         case 2:
            this.textRotation = 90;
            break;
         case 3:
            this.textRotation = 270;
            break;
         }
         this.patternLocked = BitOps.getBit(wdata, 10L);
         this.formulaHidden = BitOps.getBit(wdata, 11L);
         this.mergeCells = BitOps.getBit(wdata, 12L);
         this.justifyLast = BitOps.getBit(wdata, 13L);
         this.reserved13 = BitOps.getBit(wdata, 14L);
         this.reserved14 = BitOps.getBit(wdata, 15L);
         this.colorAttrs.pattern = BitOps.getBits(colorData, 16L, 21L);
         this.colorAttrs.fgColorIdx = BitOps.getBits(colorData, 0L, 6L);
         this.colorAttrs.bgColorIdx = BitOps.getBits(colorData, 7L, 13L);
         // Styles are three bits here; a side with style 0 gets color index 0 whatever its color
         // bits hold, so borderData with bits 0 to 2 clear yields topColorIdx 0.
         this.borderAttrs.topStyle = BitOps.getBits(borderData, 0L, 2L);
         this.borderAttrs.leftStyle = BitOps.getBits(borderData, 3L, 5L);
         this.borderAttrs.rightStyle = BitOps.getBits(borderData, 6L, 8L);
         this.borderAttrs.bottomStyle = BitOps.getBits(colorData, 22L, 24L);
         // The short layout has no diagonal border, and shrinkToFit, justify and diagDirection
         // keep their earlier values.
         this.borderAttrs.diagStyle = 0;
         this.borderAttrs.topColorIdx = ((this.borderAttrs.topStyle != 0) ? BitOps.getBits(borderData, 9L, 15L) : 0);
         this.borderAttrs.leftColorIdx = ((this.borderAttrs.leftStyle != 0) ? BitOps.getBits(borderData, 16L, 22L) : 0);
         this.borderAttrs.rightColorIdx = ((this.borderAttrs.rightStyle != 0) ? BitOps.getBits(borderData, 23L, 29L) : 0);
         this.borderAttrs.bottomColorIdx = ((this.borderAttrs.bottomStyle != 0) ? BitOps.getBits(colorData, 25L, 31L) : 0);
         this.borderAttrs.diagColorIdx = 0;
      }
      else
      {
         // Long layout: a long word of alignment and protection bits, two long words of border and
         // pattern data, then a 16-bit word with the pattern color indices and justify.
         final long wdata = in.readLong();
         final long colorData = in.readLong();
         final long borderData = in.readLong();
         final int wdata2 = in.readUShort();
         this.horizontalAlign = BitOps.getBits(wdata, 0L, 2L);
         this.wrapText = BitOps.getBit(wdata, 3L);
         this.verticalAlign = BitOps.getBits(wdata, 4L, 6L);
         this.hidden = BitOps.getBit(wdata, 7L);
         // Rotation is the full 8-bit field here, unlike the mapped two-bit code of the short
         // layout.
         this.textRotation = BitOps.getBits(wdata, 8L, 15L);
         this.indent = BitOps.getBits(wdata, 16L, 19L);
         this.shrinkToFit = BitOps.getBit(wdata, 20L);
         this.patternLocked = BitOps.getBit(wdata, 26L);
         this.formulaHidden = BitOps.getBit(wdata, 27L);
         this.mergeCells = BitOps.getBit(wdata, 28L);
         this.justifyLast = BitOps.getBit(wdata, 29L);
         this.reserved13 = BitOps.getBit(wdata, 30L);
         this.reserved14 = BitOps.getBit(wdata, 31L);
         // Styles are four bits; each color index is a 7-bit field and is zeroed when its style is
         // 0, as in the short layout.
         this.borderAttrs.leftStyle = BitOps.getBits(colorData, 0L, 3L);
         this.borderAttrs.rightStyle = BitOps.getBits(colorData, 4L, 7L);
         this.borderAttrs.topStyle = BitOps.getBits(colorData, 8L, 11L);
         this.borderAttrs.bottomStyle = BitOps.getBits(colorData, 12L, 15L);
         this.borderAttrs.diagStyle = BitOps.getBits(borderData, 21L, 24L);
         this.borderAttrs.leftColorIdx = ((this.borderAttrs.leftStyle != 0) ? BitOps.getBits(colorData, 16L, 22L) : 0);
         this.borderAttrs.rightColorIdx = ((this.borderAttrs.rightStyle != 0) ? BitOps.getBits(colorData, 23L, 29L) : 0);
         this.borderAttrs.topColorIdx = ((this.borderAttrs.topStyle != 0) ? BitOps.getBits(borderData, 0L, 6L) : 0);
         this.borderAttrs.bottomColorIdx = ((this.borderAttrs.bottomStyle != 0) ? BitOps.getBits(borderData, 7L, 13L) : 0);
         this.borderAttrs.diagColorIdx = ((this.borderAttrs.diagStyle != 0) ? BitOps.getBits(borderData, 14L, 20L) : 0);
         this.borderAttrs.diagDirection = BitOps.getBits(colorData, 30L, 31L);
         this.shrinkToFit = BitOps.getBit(wdata, 20L);
         // The pattern number comes from borderData bits 26 to 31.
         this.colorAttrs.pattern = BitOps.getBits(borderData, 26L, 31L);
         this.colorAttrs.fgColorIdx = BitOps.getBits(wdata2, 0, 6);
         this.colorAttrs.bgColorIdx = BitOps.getBits(wdata2, 7, 13);
         this.justify = BitOps.getBit(wdata2, 14);
      }
   }
}
