package app.xls.sheet;

import app.office.excel.io.RecordInput;
import app.office.xls.model.record.ShapeGeometry;
import app.office.xls.model.record.ShapeLine;
import app.office.xls.stream.RecordStream;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * An axis's AXS block, all parts optional: IFMTRECORD (number format index), TICK (major and
 * minor tick kinds, label position), FONTX, up to four AXISLINE + LINEFORMAT pairs,
 * AREAFORMAT, a GELFRAME and up to four SHAPEPROPS.
 */
public class ChartSeries extends ExcelPart
{
	public int numberFormat=-1;
	public int majorTick=2;
	public int minorTick=0;
	public int labelPosition=3;
	public int font=-1;
	public List<ShapeLine> lines=new ArrayList<ShapeLine>();
	/** Each line's AXISLINEFORMAT id: 0 the axis line, 1 major gridlines, 2 minor gridlines, 3 walls or floor. */
	public List<Integer> lineKinds=new ArrayList<Integer>();
	public ShapeGeometry area;
	public ChartFrame frame;
	public List<ChartTextBody> shapes=new ArrayList<ChartTextBody>();

	private static final String[] TICKS={"none","in","out","cross"};
	private static final String[] LABELS={"none","low","high","nextTo"};

	@Override
	public boolean parse(RecordStream strm)
	{
		// Every record here is optional and read in this order; a missing one keeps the default
		// above, such as majorTick 2 and labelPosition 3.
		RecordInput r=strm.readRecord(4174);
		if(r!=null)
			numberFormat=r.readUShort();
		r=strm.readRecord(4126);
		if(r!=null)
		{
			majorTick=r.readUByte();
			minorTick=r.readUByte();
			labelPosition=r.readUByte();
		}
		r=strm.readRecord(4134);
		if(r!=null)
			font=r.readUShort();
		// Each AXISLINE must be followed by its LINEFORMAT; without it the parse fails.
		for(int i=0;i<4 && (r=strm.readRecord(4129))!=null;i++)
		{
			lineKinds.add(r.readUShort());
			r=strm.readRecord(4103);
			if(r==null)
				return false;
			ShapeLine line=new ShapeLine();
			line.read(r);
			lines.add(line);
		}
		r=strm.readRecord(4106);
		if(r!=null)
		{
			area=new ShapeGeometry();
			area.read(r);
		}
		ChartFrame f=new ChartFrame();
		if(f.parse(strm))
			frame=f;
		// Stops at the first absent SHAPEPROPS, so at most four are kept.
		for(int i=0;i<4;i++)
		{
			ChartTextBody s=new ChartTextBody();
			if(!s.parse(strm))
				break;
			shapes.add(s);
		}
		return true;
	}

	/**
	 * Writes c:majorGridlines and c:minorGridlines from their lines, then c:majorTickMark,
	 * c:minorTickMark and c:tickLblPos from the TICK record.
	 */
	@Override
	public int writeXml(Document xmlDoc,Element parent)
	{
		// All major gridlines are written before any minor ones, whatever order the lines came in;
		// hidden lines and kinds 0 and 3 write nothing.
		for(int kind=1;kind<=2;kind++)
			for(int i=0;i<lines.size();i++)
				if(lineKinds.get(i)==kind && !lines.get(i).hidden)
				{
					Element spPr=xmlDoc.createElement("c:spPr");
					Element grid=xmlDoc.createElement(kind==1 ? "c:majorGridlines" : "c:minorGridlines");
					parent.appendChild(grid);
					grid.appendChild(spPr);
					lines.get(i).writeXml(xmlDoc,spPr);
				}
		// The mask keeps the index inside the four names: a stored 5 reads as 5 & 3 = 1, "in".
		add(xmlDoc,parent,"c:majorTickMark",TICKS[majorTick&3]);
		add(xmlDoc,parent,"c:minorTickMark",TICKS[minorTick&3]);
		add(xmlDoc,parent,"c:tickLblPos",LABELS[labelPosition&3]);
		return 0;
	}

	private static void add(Document xmlDoc,Element parent,String name,String val)
	{
		Element e=xmlDoc.createElement(name);
		parent.appendChild(e);
		e.setAttribute("val",val);
	}
}
