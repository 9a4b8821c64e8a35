package app.xls.sheet;

import app.office.xls.model.record.ChartLayout;
import app.office.xls.model.record.ShapeGeometry;
import app.office.excel.io.RecordInput;
import app.office.xls.stream.RecordStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ChartFrame extends ExcelPart
{
	
	ChartLayout layout;	
	ChartTitle titleText;
	/** The frame's AREAFORMAT, whose colour stands for a fill colour given as an index. */
	ShapeGeometry area;

	//==============================================
	@Override
	public boolean parse(RecordStream strm)
	{
		RecordInput r=strm.readRecord(4198);
		if(r==null)
			return false;

		layout=new ChartLayout();
		layout.read(r);
		
		// A second layout record, if present, is read and dropped.
		r=strm.readRecord(4198);
		if(r!=null){
			new ChartLayout().read(r);
		}
			
		// 针对文本项分析
		strm.readRecords(60,0,0);

		titleText=new ChartTitle();
		titleText.parse(strm);
	 return true;
	}
	


  /**
	 * Writes the GELFRAME's fill: a:noFill where it is not filled (fFilled off), else a:solidFill in
	 * its fill colour (fillColor, an OfficeArtCOLORREF), or where that is a palette or scheme index
	 * or absent, in the frame's AREAFORMAT foreground.
	 */
  @Override
	public int writeXml(Document xmlDoc,Element parent)
	{
		if(layout==null)
			return 0;
		long color=-1;
		boolean filled=true;
		for(int i=0;i<layout.ids.length;i++)
		{
			if(layout.ids[i]==0x0181)
				color=layout.values[i];
			else if(layout.ids[i]==0x01BF && (layout.values[i]&0x100000)!=0)
				filled=(layout.values[i]&0x10)!=0;
		}
		if(!filled)
		{
			parent.appendChild(xmlDoc.createElement("a:noFill"));
			return 0;
		}
		int rgb=area!=null ? area.foreground : 0xFFFFFF;
		if(color>=0 && (color>>24&0x09)==0)
			rgb=(int)((color&0xFF)<<16|(color>>8&0xFF)<<8|(color>>16&0xFF));
		Element fill=xmlDoc.createElement("a:solidFill");
		parent.appendChild(fill);
		Element clr=xmlDoc.createElement("a:srgbClr");
		fill.appendChild(clr);
		clr.setAttribute("val",String.format("%06X",rgb));
		return 0;
	}
	
}
