/*
 * Reads one style block from the record stream: a StyleXf record, then optional font, fill and
 * border records, each kept in its own public field. parse returns false only when no type-24
 * record comes back; a missing font, fill or border record leaves that field null and the parse
 * still succeeds.
 */
package app.xls.sheet;

import app.office.xls.model.record.BorderStyle;
import app.office.xls.model.record.FillStyle;
import app.office.xls.model.record.FontStyle;
import app.office.xls.model.record.StyleXf;
import app.office.excel.io.RecordInput;
import app.office.xls.stream.RecordStream;

public class CellProperties extends ExcelPart
{	
	//index & properties.
	public StyleXf styleXf=null; // styleIndex
	public FontStyle font=null;
	public FillStyle fill=null;
	public BorderStyle border=null;

	public boolean hasFormatting=false;

	//==============================================

	@Override
	public boolean parse(RecordStream strm)
	{
		boolean ret=false;			
		do
		{
			RecordInput r=strm.readRecord(24);
			if(r==null)
				break;
			
			styleXf=new StyleXf();
			styleXf.read(r);
			// A style with no name, or an empty one, has its nameText reset.
			if( (styleXf.hasName ? styleXf.name : "").isEmpty() ) 
				styleXf.nameText.reset();


			// Each of types 2196, 2201 and 2195 is read here once and its result dropped, so the
			// fields below take a second record of each type, if there is one.
			strm.readRecord(2196);
			strm.readRecord(2201);
			strm.readRecord(2195);

			r=strm.readRecord(2196);
			if(r!=null)
			{
				font=new FontStyle();
				font.read(r);
			}
			
			r=strm.readRecord(2201);
			if(r!=null)
			{
				fill=new FillStyle();
				fill.read(r);
			}
			
			r=strm.readRecord(2195);
			if(r!=null)
			{
				border=new BorderStyle();
				border.read(r);
			}

			ret=true;
		
		}while(false);
	 return ret;
	}
	
}
