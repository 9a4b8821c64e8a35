/*
 * Reads a chart shape's fill, line and geometry records, plus an optional frame and a text body,
 * and writes the fill and line as c:spPr. parse fails when any of types 4146, 4147, 4103, 4106 or
 * the closing 4148 is missing. The geometry is handed to the frame before it parses.
 */
package app.xls.sheet;

import app.office.xls.model.record.ShapeFill;
import app.office.xls.model.record.ShapeGeometry;
import app.office.xls.model.record.ShapeLine;
import app.office.excel.io.RecordInput;
import app.office.xls.stream.RecordStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ChartShapeProps extends ExcelPart
{	
	public ShapeFill fillProps;
	public ShapeLine lineProps;

	public ShapeGeometry geometry;
	public ChartFrame frame;
	public ChartTextBody label;


	//==============================================
	
	@Override
	public boolean parse(RecordStream strm)
	{
		RecordInput r=strm.readRecord(4146);
		if(r==null)
			return false;

		fillProps=new ShapeFill();
		fillProps.read(r);

		// The 4147 record is required, but its contents are not used.
		r=strm.readRecord(4147);
		if(r==null)
			return false;

		r=strm.readRecord(4103);
		if(r==null)
			return false;

		lineProps=new ShapeLine();
		lineProps.read(r);

		r=strm.readRecord(4106); // 形状属性
		if(r==null)
			return false;

		geometry=new ShapeGeometry();
		geometry.read(r);

		// Parsing goes on whether or not the frame and label are there; a frame without a GELFRAME is
		// filled as its AREAFORMAT says.
		frame=new ChartFrame();
		frame.area=geometry;
		// The frame is dropped when its parse fails; the label is kept whatever its parse returns.
		if(!frame.parse(strm))
			frame=null;
		
			label=new ChartTextBody();
			label.parse(strm);
			
		r=strm.readRecord(4148);
		if(r==null)
			return false;
		
 	return true;
	}



  @Override
	public int writeXml(Document xmlDoc,Element parent)
	{
		ShapeGeometry shapeProps=geometry;
		ShapeLine lineProps=this.lineProps;
		
		
   // Both sides need the geometry present and not hidden, so a frame alone does not turn on the
   // fill.
   boolean fillShape=((this.frame!=null && shapeProps!=null && !shapeProps.hidden))
   ||shapeProps!=null && !shapeProps.hidden;
   
   boolean fillLine=lineProps!=null && !lineProps.hidden;
   // When neither fill nor line is shown, not even the c:spPr element is written.
   if(!fillShape && !fillLine)
    return 0;
   
  Element picNode=xmlDoc.createElement("c:spPr");
		parent.appendChild(picNode);

		if(fillShape)
		{
			// A frame's GELFRAME wins over the AREAFORMAT.
			if(this.frame!=null)
				this.frame.writeXml(xmlDoc,picNode);
			else if(shapeProps!=null)
				shapeProps.writeXml(xmlDoc,picNode);
		}
		// 线型		
		if(this.lineProps!=null)
			if(fillLine)
				lineProps.writeXml(xmlDoc,picNode);

		return 0;
	}
	
}
