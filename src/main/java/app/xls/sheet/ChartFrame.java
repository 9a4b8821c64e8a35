package app.xls.sheet;

import app.document.log.Log2;
import app.office.xls.model.record.ChartLayout;
import app.office.excel.io.RecordInput;
import app.office.xls.stream.RecordStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ChartFrame extends ExcelPart
{
	
	ChartLayout layout;	
	ChartTitle titleText;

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
	


  @Override
	public int writeXml(Document xmlDoc,Element parent)
	{
		Log2.error("GELFRAME","TODO serialize method!!!");
		if(layout==null)
			return 0;
		return 0;
	}
	
}
