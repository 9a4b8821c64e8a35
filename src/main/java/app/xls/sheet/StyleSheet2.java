/*
 * Reads the workbook's XF records and their extension ranges from a BIFF stream and writes the
 * styles part: fonts, fills, borders, cellStyleXfs and cellXfs. parse splits XFs into style and
 * cell lists. It also stores their counts and each cell XF's position in the shared SheetTable,
 * which CellRecord uses to choose s indexes. linkRecords attaches range properties to XFs from the
 * lists parse fills. Fills and borders come from the lists the SheetTable collects, each placed
 * after the built-in entries.
 */
package app.xls.sheet;

import app.document.log.Log2;
import app.excel.sst.SheetTable;
import app.office.excel.biff.CellFormat;
import app.office.xls.model.record.CellXf;
import app.office.xls.model.record.FontRecord;
import app.office.xls.model.record.StyleHeader;
import app.office.xls.model.record.XfRange;
import app.office.excel.io.RecordInput;
import app.office.xls.stream.RecordStream;
import app.office.xls.xml.XmlAttributes;

import java.util.Vector;

import javax.xml.transform.sax.TransformerHandler;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class StyleSheet2 extends ExcelPart
{
	/**
	 单元格的XF记录，相当于Excel的cellXfs区段。不含样式XF。
	 */
	protected Vector<CellXf> cellXfList=new Vector<CellXf>(); // Except the Excel STYLE!!!

	/**
	 样式XF记录，相当于Excel的cellStyleXfs区段。
	 */
	protected Vector<CellXf> cellStyleXfList=new Vector<CellXf>(); // STYLE!!!

	/**
	 应用在XF上的扩展属性范围。
	 */
	protected Vector<XfRange> xfRanges=new Vector<XfRange>(); // 范围


	/** The workbook's FONT records, in file order, and its PALETTE's colours (null: the default palette). */
	public Vector<FontRecord> fonts=new Vector<FontRecord>();
	public int[] palette;

	public StyleHeader headerStyle;
	/**
	 * defaultFontId and defaultFillId are passed to every CellXf that parse creates, so they must
	 * be set before parse.
	 */
	public int defaultFontId;
	public int defaultFillId;



	//============================================================================================
	SheetTable workbookInfo;
	int reserved=0;


	@Override
	@Deprecated
	public int writeXml(Document xmlDoc,Element parent)
	{

  Element xmlStyleXfs=xmlDoc.createElement("cellStyleXfs");
		parent.appendChild(xmlStyleXfs);
		xmlStyleXfs.setAttribute("count",String.valueOf(cellStyleXfList.size()));
		for(CellXf xf : cellStyleXfList)
			xf.writeXml(xmlDoc,xmlStyleXfs);


  Element xmlCellXfs=xmlDoc.createElement("cellXfs");
		parent.appendChild(xmlCellXfs);
		xmlCellXfs.setAttribute("count",String.valueOf(cellXfList.size()));
		for(CellXf xf : cellXfList)
			xf.writeXml(xmlDoc,xmlCellXfs);


		return 0;
	}

	/**
	 将范围记录关联到对应的XF上。
	 */
	public void linkRecords(){
		int j,i;
		i=j=0;
		// j marks the first range not yet taken, so ranges are matched in rising xfIndex order.
		// For style XF i, the search stops at a range whose xfIndex is above i; a range equal to
		// the XF's index is attached and j moves past it.
		for(;i<cellStyleXfList.size();i++){
			CellXf xf=null;
			XfRange ts=null;
			
			xf=cellStyleXfList.get(i);
			for(int k=j;k<xfRanges.size();k++)		{
				ts=xfRanges.get(k);
				int n=ts.xfIndex;
				if(n>i)
					break;

				if(n==xf.index){
					xf.styleExt.rangeProps=ts.props;
					j=k+1;
					break;
				}
			}
			// update runs on every style XF, matched or not.
			xf.styleExt.update();
		}
		
		i=j=0;
		for(;i<cellXfList.size();i++){
			CellXf xf=null;
			XfRange ts=null;
			
			xf=cellXfList.get(i);
			// Cell XFs are searched only when ranges exist and the XF has extensions; here the
			// stop test uses the XF's own index.
			if(!xfRanges.isEmpty() && xf.cellExt.hasExt){
				for(int k=j;k<xfRanges.size();k++)		{
					ts=xfRanges.get(k);
					int n=ts.xfIndex;
					if(n>xf.index)
						break;

					if(n==xf.index){
						xf.cellExt.extProps=ts.props;
						j=k+1;
						break;
					}
				}
			}
			xf.cellExt.update();
			xf=null;		
		}

	}

	
	
	

	/**
	 样式表的输出，xf节点的序列化
	 */
	@Override
	public int writeSax(TransformerHandler hd)
	{
		try
		{
			XmlAttributes attr=new XmlAttributes();
			attr.add("count",String.valueOf(fonts.size()));
			hd.startElement("","","fonts",attr);
			for(FontRecord font : fonts)
				font.writeSax(hd,palette);
			hd.endElement("","","fonts");
			attr.clear();
			// the fills that the XFs registered (fillId 2 on), after the two that every workbook starts with
			java.util.List<CellFormat.CellPatterns> patterns=workbookInfo!=null ? workbookInfo.getPatterns() : new Vector<CellFormat.CellPatterns>();
			// Two fills come first, so the count is the registered ones plus 2: pattern 0 ("none")
			// and pattern 17 ("gray125" in PATTERNS).
			attr.add("count",String.valueOf(patterns.size()+2));
			hd.startElement("","","fills",attr);
			writeFill(hd,0,null);
			writeFill(hd,17,null);
			for(CellFormat.CellPatterns p : patterns)
				writeFill(hd,p.pattern,p.fgColor.set ? String.format("%02X%02X%02X",p.fgColor.red,p.fgColor.green,p.fgColor.blue)
						: FontRecord.color(p.fgColorIdx,palette));
			hd.endElement("","","fills");
			attr.clear();
			// the borders that the XFs registered (borderId 1 on), after the empty one
			java.util.List<CellFormat.CellBorders> borders=workbookInfo!=null ? workbookInfo.getBorders() : new Vector<CellFormat.CellBorders>();
			// A fresh CellBorders is the empty border at slot 0, hence the +1 in the count.
			attr.add("count",String.valueOf(borders.size()+1));
			hd.startElement("","","borders",attr);
			writeBorder(hd,new CellFormat.CellBorders());
			for(CellFormat.CellBorders b : borders)
				writeBorder(hd,b);
			hd.endElement("","","borders");
			attr.clear();
			
			attr.add("count",String.valueOf(cellStyleXfList.size()));
			hd.startElement("","","cellStyleXfs",attr); // 样式风格
				for(CellXf xf : cellStyleXfList)
					xf.writeSax(hd);
			hd.endElement("","","cellStyleXfs");

	
			attr.clear();
			attr.add("count",String.valueOf(cellXfList.size()));
			hd.startElement("","","cellXfs",attr);
				for(CellXf xf : cellXfList)
					xf.writeSax(hd);
			hd.endElement("","","cellXfs");
	
		}
		catch(SAXException e){e.printStackTrace();}

		return 0;
	}

	/** The BIFF fill patterns by number, as patternType names. */
	public static final String[] PATTERNS={"none","solid","mediumGray","darkGray","lightGray","darkHorizontal",
			"darkVertical","darkDown","darkUp","darkGrid","darkTrellis","lightHorizontal","lightVertical","lightDown",
			"lightUp","lightGrid","lightTrellis","gray125","gray0625"};

	/** The BIFF border line styles by number, as the style names of a border's sides. */
	public static final String[] BORDERS={"none","thin","medium","dashed","dotted","thick","double","hair","mediumDashed",
			"dashDot","mediumDashDot","dashDotDot","mediumDashDotDot","slantDashDot"};

	/** A border element: each side's style and colour (the XFEXT's RGB, else the palette's), and the diagonal's. */
	private void writeBorder(TransformerHandler hd,CellFormat.CellBorders b) throws SAXException
	{
		XmlAttributes attr=new XmlAttributes();
		// The direction attributes appear only when the diagonal has a style: bit 0 sets
		// diagonalDown and bit 1 sets diagonalUp, so 3 sets both.
		if(b.diagStyle!=0)
		{
			attr.add("diagonalDown",String.valueOf((b.diagDirection&1)!=0));
			attr.add("diagonalUp",String.valueOf((b.diagDirection&2)!=0));
		}
		hd.startElement("","","border",attr);
		String[] names={"left","right","top","bottom","diagonal"};
		int[] styles={b.leftStyle,b.rightStyle,b.topStyle,b.bottomStyle,b.diagStyle};
		int[] indexes={b.leftColorIdx,b.rightColorIdx,b.topColorIdx,b.bottomColorIdx,b.diagColorIdx};
		// The diagonal gets a new CellColors rather than an XFEXT colour.
		CellFormat.CellColors[] colors={b.leftColor,b.rightColor,b.topColor,b.bottomColor,new CellFormat.CellColors()};
		for(int i=0;i<names.length;i++)
		{
			attr=new XmlAttributes();
			// Style 0 or a number past the table writes no style; 5 gives "thick".
			if(styles[i]>0 && styles[i]<BORDERS.length)
				attr.add("style",BORDERS[styles[i]]);
			hd.startElement("","",names[i],attr);
			String rgb=colors[i].set ? String.format("%02X%02X%02X",colors[i].red,colors[i].green,colors[i].blue)
					: FontRecord.color(indexes[i],palette);
			// A color element is written only for a styled side with a colour found, as ARGB with
			// a full alpha prefix.
			if(styles[i]>0 && rgb!=null)
			{
				attr=new XmlAttributes();
				attr.add("rgb","FF"+rgb);
				hd.startElement("","","color",attr);
				hd.endElement("","","color");
			}
			hd.endElement("","",names[i]);
		}
		hd.endElement("","","border");
	}

	private void writeFill(TransformerHandler hd,int pattern,String rgb) throws SAXException
	{
		hd.startElement("","","fill",new XmlAttributes());
		XmlAttributes attr=new XmlAttributes();
		// A pattern past the table is written as "none"; 1 gives "solid".
		attr.add("patternType",pattern<PATTERNS.length ? PATTERNS[pattern] : "none");
		hd.startElement("","","patternFill",attr);
		if(rgb!=null)
		{
			attr=new XmlAttributes();
			attr.add("rgb","FF"+rgb);
			hd.startElement("","","fgColor",attr);
			hd.endElement("","","fgColor");
		}
		hd.endElement("","","patternFill");
		hd.endElement("","","fill");
	}

	//============================================================================================
	/**
	 二进制文件的分析
	 */
	@Override
	public boolean parse(RecordStream bs)
	{
		workbookInfo=bs.getWorkbookInfo();
		boolean hasRet=false;

  // i counts every XF in file order, style and cell alike, and becomes the XF's index.
  Vector<RecordInput> v=bs.readRecords(224,0,0);
		int xfs=0;
		int xfscnt=0;
		

		if(v!=null&&!v.isEmpty())
		{
			int i=0;
			for(RecordInput r : v)
			{
				CellXf xf=new CellXf(defaultFontId,defaultFillId);
				xf.read(r);
				xf.index=i++;
				

				if(xf.isStyle==true)
				{
					cellStyleXfList.add(xf);
					++xfs;
				}
				else
				{
					cellXfList.add(xf);
					++xfscnt;
					// Maps the file index to the position in cellXfList: with records [style,
					// style, cell], index 2 maps to 0.
					workbookInfo.mapXfIndex(xf.index,xfscnt-1);
				}
				
				hasRet=true; 
			}
			
		}
		// The counts are stored only when nonzero, so a workbook with no XF of a kind keeps its
		// earlier value.
		if(xfscnt>0)
			workbookInfo.cellXfCount=xfscnt;
		if(xfs>0)
			workbookInfo.cellStyleXfCount=xfs;
		


  RecordInput r=bs.readRecord(2172);
		if(r!=null)
		{
			headerStyle=new StyleHeader();
			headerStyle.read(r);

  Vector<RecordInput> r2=bs.readRecords(2173,0,4050);
			if(r2!=null&&!r2.isEmpty())
			for(RecordInput ri : r2)
			{
				XfRange o=new XfRange();
				o.read(ri);
				xfRanges.add(o);
			}

			// The parse succeeds when any XF or the style header was found.
			hasRet|=true;
		}

		return hasRet;
	}

	//============================================================================================

	public void addCellXf(CellXf xf)
	{
		cellXfList.add(xf);
		// Keeps the workbook count in step with the list; workbookInfo must already have been set
		// by parse.
		workbookInfo.cellXfCount++;
		
		Log2.info("XFS"
		,"[styleedit] onCreateXF, total:"
		+cellXfList.size()
		+" XLSConverter.getGlobalWorkbookInfo().cellXfs_count:"
		+workbookInfo.cellXfCount);
	}
	
}
