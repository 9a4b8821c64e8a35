/*
 * Reads a cell format's font and number-format indexes and its protection and layout flags; the
 * layout of the flags depends on the sheet table's version.
 */
package biff.style;

import app.office.excel.io.RecordInput;
import app.excel.sst.util.BitOps;

public class CellFormatRecord extends Record {
	public int fontIndex;
	int formatIndex;
	boolean locked;
	boolean hidden;
	boolean xfFormula;
	boolean textWrap;
	boolean shrinkToFit;
	public boolean mergeCells;
	boolean justifyLastLine;
	boolean indentation;
	 @Override
	    public void read(RecordInput reader)
	    {
		 // The four bytes before the font index are not kept.
		 reader.skip(4);
		 fontIndex = reader.readUShort();
		 formatIndex=reader.readUShort();
	        // lock and hide
		 if (reader.getSheetTable().version<0x600) {
			// Before version 0x600 the flags fit in one byte, so the merge, justify and indent
			// flags have no bits and are set to false.
			int ft= reader.readUByte();
			locked=BitOps.isBitSet(ft, 0);
			hidden=BitOps.isBitSet(ft, 2);
			xfFormula=BitOps.isBitSet(ft, 3);
			textWrap=BitOps.isBitSet(ft, 4);
			shrinkToFit=BitOps.isBitSet(ft, 7);
			mergeCells=false;
			justifyLastLine=false;
			indentation=false;
		}else{
			// From version 0x600 on, the flags come from a 16-bit word, and the 12 bytes after it
			// are skipped without being read.
			int st=reader.readUShort();
			reader.skip(12);
			locked=BitOps.isBitSet(st, 0);
			hidden=BitOps.isBitSet(st, 2);
			xfFormula=BitOps.isBitSet(st, 3);
			textWrap=BitOps.isBitSet(st, 4);
			shrinkToFit=BitOps.isBitSet(st, 7);
			mergeCells=BitOps.isBitSet(st, 8);
			justifyLastLine=BitOps.isBitSet(st, 9);
			indentation=BitOps.isBitSet(st, 12);
		}
		        
	 }

}
