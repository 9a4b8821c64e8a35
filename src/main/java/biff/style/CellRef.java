/*
 * Holds one cell reference as row, column, two relative flags and a quoted flag. It is filled from
 * text through BitOps.parseCellRef, from explicit numbers, or from binary input in readFrom. For
 * readFrom, rowType, colType and relMode decide how each word is read and how the column's top
 * bits become flags, and only the RgceKind constructor sets them. toString formats through
 * BitOps.formatRef.
 */
package biff.style;

import app.office.excel.io.RecordInput;
import app.excel.sst.util.BitOps;

public class CellRef extends Record
{
   /**
    * rel_Absent reads no flag bits and marks both coordinates relative; the other two modes take
    * flags from bits 15 and 14 of the column word.
    */
   public enum RelMode
   {
      rel_PresentQuoted,
      rel_Present,
      rel_Absent;
   }

   public enum WidthType
   {
      U_SHORT,
      SHORT;
   }

   public enum RgceKind
   {
      RgceLoc,
      RgceLocRel,
      RgceElfLocExtra,
      RgceElfLoc;
   }

   public int     row;
   public int     col;
   public boolean colRelative;
   public boolean rowRelative;
   private boolean quoted;

   /**
    * Filled on the first toString call; nothing in this class clears it, so later calls return the
    * text formed then.
    */
   private String cachedText         = "";

   WidthType      rowType;
   WidthType      colType;
   RelMode        relMode;

   public CellRef()
   {
      this.row = 0;
      this.col = 0;
      this.colRelative = true;
      this.rowRelative = true;
      this.quoted = false;
   }

   public CellRef(final String cellRef)
   {
      this.quoted = false;
      this.parse(cellRef);
   }

   /**
    * Sets the read layout only: every kind reads the row unsigned, RgceLocRel reads the column
    * signed, and RgceElfLoc takes the quoted mode. A kind matching no branch, null included,
    * leaves all three null.
    */
   public CellRef(final RgceKind kind)
   {
      if (RgceKind.RgceLoc == kind)
      {
         this.colType = (this.rowType = WidthType.U_SHORT);
         this.relMode = RelMode.rel_Present;
      }
      else if (RgceKind.RgceLocRel == kind)
      {
         this.rowType = WidthType.U_SHORT;
         this.colType = WidthType.SHORT;
         this.relMode = RelMode.rel_Present;
      }
      else if (RgceKind.RgceElfLocExtra == kind)
      {
         this.colType = (this.rowType = WidthType.U_SHORT);
         this.relMode = RelMode.rel_Present;
      }
      else if (RgceKind.RgceElfLoc == kind)
      {
         this.colType = (this.rowType = WidthType.U_SHORT);
         this.relMode = RelMode.rel_PresentQuoted;
      }
   }

   public CellRef(final RgceKind kind, final String cellRef)
   {
      this(kind);
      this.quoted = false;
      this.parse(cellRef);
   }

   /**
    * Leaves rowType, colType and relMode null, so readFrom on such an instance throws
    * NullPointerException at the relMode switch.
    */
   public CellRef(final int r, final int c, final boolean relCol, final boolean relRow)
   {
      this.row = r;
      this.col = c;
      this.colRelative = relCol;
      this.rowRelative = relRow;
   }

   void parse(final String cellRef)
   {
      BitOps.parseCellRef(cellRef, this);
   }

   /**
    * Row wraps to 16 bits and column to 8: row 65535 plus 1 gives 0, column 250 plus 10 gives 4.
    */
   public void applyOffset(final CellRef next)
   {
      this.row = (this.row + (this.colRelative ? next.getRow() : 0)) & 0xFFFF;
      this.col = (this.col + (this.rowRelative ? next.getCol() : 0)) & 0xFF;
   }

   public boolean isRowRelative()
   {
      return this.rowRelative;
   }

   public int getRow()
   {
      return this.row;
   }

   public boolean isColRelative()
   {
      return this.colRelative;
   }

   /**
    * Compares row and column only; relative and quoted flags are ignored.
    */
   @Override
   public boolean equals(final Object o)
   {
      if (o instanceof CellRef)
      {
         final CellRef ref = (CellRef)o;
         if (this.row == ref.row && this.col == ref.col)
         {
            return true;
         }
      }
      return false;
   }

   @Override
   public String toString()
   {
      if (this.cachedText.isEmpty())
      {
         this.cachedText = BitOps.formatRef(this.row, this.colRelative, this.col, this.rowRelative);
      }
      return this.cachedText;
   }

   public int getCol()
   {
      return this.col;
   }

   /**
    * When a width is null, the row reads as 0 and the column keeps its old value.
    */
   @Override
   public void readFrom(final RecordInput in)
   {
      int r;
      if (this.rowType == WidthType.U_SHORT)
      {
         r = in.readUShort();
      }
      else if (this.rowType == WidthType.SHORT)
      {
         r = in.readShort();
      }
      else
      {
         r = 0;
      }
      if (this.colType == WidthType.U_SHORT)
      {
         this.col = in.readUShort();
      }
      else if (this.colType == WidthType.SHORT)
      {
         this.col = in.readShort();
      }
      this.row = r;
      this.quoted = false;
      // the relative flags are taken from the high bits of the column word
      switch (this.relMode)
      {
      case rel_Absent:
         this.colRelative = true;
         this.rowRelative = true;
         break;
      case rel_Present:
         this.colRelative = ((this.col & 0x8000) != 0x0);
         this.rowRelative = ((this.col & 0x4000) != 0x0);
         // Drops the two flag bits and sign-extends the remaining 14 bits: word 0xC005 gives
         // column 5 with both flags set, and 0x3FFF gives -1.
         this.col = (short)(this.col << 2) >> 2;
         break;
      case rel_PresentQuoted:
         // One bit drives both relative flags here, while bit 14 marks quoted instead.
         final boolean rowRel = (this.col & 0x8000) != 0x0;
         this.colRelative = rowRel;
         this.rowRelative = rowRel;
         this.quoted = ((this.col & 0x4000) != 0x0);
         this.col = (short)(this.col << 2) >> 2;
         break;
      }
   }

}
