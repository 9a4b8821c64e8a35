/*
 * Holds one formula cell read from a BIFF record stream and writes it as a spreadsheet-XML "c"
 * element. parse reads a formula record and then optional array, data-table, shared-formula and
 * cached-value records. It either appends a new shared range to the vector shared with other cells
 * or finds the range that contains this cell. getCachedFormula builds a CellStyle2 from those
 * records on first call and keeps it. writeSax writes that CellStyle2 when it reports itself
 * modified, and otherwise builds c, f and v straight from the records; writeXml is the DOM form of
 * the same output.
 */
package app.xls.sheet;

import a.f.sheet.SheetContext;
import app.sheet.formula.CellStyle2;
import app.document.util.DocError;
import app.excel.sst.SheetTable;
import biff.style.CellRef;
import app.office.xls.model.area.SharedFormulaRange;
import app.office.xls.model.record.ArrayFormula;
import app.office.xls.model.record.CachedValue;
import app.office.xls.model.record.ChartLabel;
import app.office.xls.model.record.DataTableFormula;
import app.office.xls.model.record.FormulaRecord;
import app.office.xls.model.record.SharedFormula;
import app.office.excel.io.RecordInput;
import app.office.xls.stream.RecordStream;
import app.office.xls.xml.XmlAttributes;

import java.util.Vector;

import javax.xml.transform.sax.TransformerHandler;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
  一个公式单元的信息集合
*/
public class CellRecord extends ExcelPart
implements Cloneable
{
	CellRef cellPosition; // 单元位置

	public CachedValue cachedValue;
	Vector<ChartLabel> labels=new Vector<ChartLabel>();

	/**
	 * Built and kept by getCachedFormula; clone copies it through that method.
	 */
	CellStyle2 cachedFormula=null;

	
	SheetTable workbook;
	/**
	 * Shared by the cells of a sheet; a cell's sharedIndex is a position in this vector, so
	 * entries are only appended and their order must stay fixed.
	 */
	Vector<SharedFormulaRange> sharedFormulas;

	
	//======== for make cachedFormula. ========
	FormulaRecord formulaRecord;
	SharedFormula sharedFormula;
	ArrayFormula arrayFormula;
	DataTableFormula dataTableFormula;
	/**
	 * Stays -1 when the cell has no shared range; parse sets it to the slot of a newly added range
	 * or to the first range that contains the cell.
	 */
	private int sharedIndex=-1;




	//==============================================
  @Override
	public CellRecord clone() throws CloneNotSupportedException
	{
		// The formula record and its header are cloned to let the copy change its position alone;
		// getCachedFormula must not return null here or this throws.
		CellRecord p=(CellRecord)super.clone();

		p.cachedFormula=getCachedFormula().clone();
		p.formulaRecord=formulaRecord.clone();
		p.formulaRecord.cellHeader=formulaRecord.cellHeader.clone(); // 单元的位置
	 return p;
	}




	//==============================================

	public CellRecord(SheetTable o,Vector<SharedFormulaRange> v)
	{
		workbook=o; // workbook对象
		sharedFormulas=v; // 共享公式。由表格,sheet对象共享
	}

/**
 分析二进制流，如果成功返回true
 */
	@Override
	public boolean parse(RecordStream bs)
	{
		// The workbook passed to the constructor is replaced by the stream's workbook info.
		workbook=bs.getWorkbookInfo(); // 工作区信息
		bs.readRecord(94); // need skip some data...

		// Without a formula record the parse fails and nothing after it is read.
		RecordInput r=bs.readRecord(6); // 尝试分析公式记录
		if(r==null)
			return false;
		
		formulaRecord=new FormulaRecord(); // 分析公式
		formulaRecord.read(r);

		cellPosition=formulaRecord.getPosition(); // 单元位置
		// 分析数组公式
		ArrayFormula af=new ArrayFormula(cellPosition);
		// Both an array formula and a data table are tried; a SharedFormula record is looked for
		// only when neither was found.
		r=bs.readRecord(af.getRecordType()); // 一般可以是array formula
		if(r!=null)
		{
			af.read(r);
			arrayFormula=af;
		}
		
		DataTableFormula st=new DataTableFormula();
		r=bs.readRecord(st.getRecordType()); // 也可以是DataTableFormula
		if(r!=null)
		{
			st.read(r);
			dataTableFormula=st;
		}
		
		if(arrayFormula==null && dataTableFormula==null)
		{
			SharedFormula ss=new SharedFormula(cellPosition);
			r=bs.readRecord(ss.getRecordType());
			if(r!=null) // 针对SharedFormula分析简单的公式值范围引用
			{
				ss.read(r);
				sharedFormula=ss;
				// The index is taken before the add, so it names the new element: with 3 ranges
				// already stored, sharedIndex becomes 3.
				sharedIndex=sharedFormulas.size();
				sharedFormulas.add(sharedFormula.range); // 公式值范围
			}			
		}
		
		if(sharedFormula==null)
		{// 查找包含本单元的共享公式范围
			// A shared cell with no SharedFormula record of its own takes the lowest-indexed range
			// that contains its position; if none does, sharedIndex stays -1 and no shared
			// attributes are written for it.
			if(formulaRecord!=null && formulaRecord.isShared)
			{
				for(int i=0;i<sharedFormulas.size();i++) // 遍历sharedFormulas范围
				{
					SharedFormulaRange t=sharedFormulas.get(i);
					if(t.contains(cellPosition))
					{
						sharedIndex=i;
						break;
					}
				}
			}
		}
		
		// Chart labels (type-60 records) are read only when a cached value record is present.
		CachedValue o=new CachedValue();
		r=bs.readRecord(o.getRecordType()); // 缓存值
		if(r!=null)
		{
			o.read(r);
			cachedValue=o;
			
    Vector<RecordInput> v=bs.readRecords(60,0,0);
			if(v!=null&&!v.isEmpty())
			for(RecordInput rx : v)
			{
				ChartLabel label=new ChartLabel();
				label.read(rx);
				labels.add(label);
			}
		}
		
	 // Succeeds once the formula record is read, whatever optional records were missing.
	 return true;
	}

	//============================================================================================
	
	public CellStyle2 getCachedFormula()
	{
		// Returns null when no formula record was parsed. After the first call the same object is
		// returned, so later changes to the records do not reach it.
		if(formulaRecord==null)
			return null;
		if(cachedFormula!=null)
			return cachedFormula;
		cachedFormula=new CellStyle2();
		CellStyle2 cf=cachedFormula;

		int formulaType=-1;
		// Maps the record's result type to the CellStyle2 data type: 0→0, 1→1, 2→3, 4→2. Any other
		// type keeps -1; for example, result type 2 gives setResult(3, ...).
		switch(formulaRecord.result.getType())
		{
			case 0:formulaType=0;
			break;
			case 1:formulaType=1;
			break;
			case 2:formulaType=3;
			break;
			case 4:formulaType=2;
			break;
		}


		try
		{
			String formulaString=null;
			formulaString=formulaRecord.formula.toFormula(false);

			String formulaResult=formulaRecord.result.getText();
			// An empty result text falls back to the cached value's text.
			if(formulaResult.isEmpty() && cachedValue!=null)
				formulaResult=cachedValue.value.getText();

			cf.setResult(formulaType,formulaResult);// 设置数据类型和结果。

			if(this.sharedFormula!=null 
			|| (formulaRecord.isShared && this.sharedIndex>=0) )
			{
				if(this.sharedFormula!=null)
				{
					// Only the cell that owned the SharedFormula record takes this branch: it sets
					// the shared text as both formula and source, plus the range and the master
					// flag.
					String sharedString=sharedFormula.formula.toSharedFormula(false);
					cf.setFormula(sharedString); // SHAREDFORMULA
					cf.setSourceFormula(sharedString); // SHAREDFORMULA

					// 范围起点至少为本单元的位置
					if(this.sharedFormula.range.firstRow <this.cellPosition.row)
						this.sharedFormula.range.firstRow=this.cellPosition.row;
					if(this.sharedFormula.range.firstCol <this.cellPosition.col)
						this.sharedFormula.range.firstCol =this.cellPosition.col;
					// The range changed just above is the same object that parse appended to
					// sharedFormulas, so other cells see the new start too. For example, with
					// firstRow 2 and the cell on row 5, firstRow becomes 5.
					cf.setRef(this.sharedFormula.range.toRefString(true)); // 共享范围
					cf.setMaster(true);

				}
				
				// Both the master and the other cells of a shared range get type "shared" and the
				// index.
				cf.setType("shared");
				cf.setSharedIndex(String.valueOf(this.sharedIndex)); // 共享索引
			}


			// This runs after the shared branch, so a cell that matches both ends up with type
			// "array" and the array range.
			if(this.arrayFormula!=null)
			{
				cf.setType("array");
				cf.setRef(this.arrayFormula.range.toString()); // 数组范围
			}
			
			// A master cell keeps the shared text set above; every other cell gets its own decoded
			// formula.
			if(this.sharedFormula==null)			
				cf.setFormula(formulaString);

		}
		catch(Exception e){e.printStackTrace();}

		// An exception inside the try leaves a partly filled cachedFormula, which is still kept
		// and returned.
		return cachedFormula;
	}
	//============================================================================================

	public CellRef getCellPosition(){return cellPosition;}
	/**
	 单元节点的DOM序列化
	 */
  @Override
  @Deprecated
	public int writeXml(Document xmlDoc,Element parent)
	{
		FormulaRecord f=this.formulaRecord;
		SharedFormula ss=this.sharedFormula;
		ArrayFormula af=this.arrayFormula;
		DataTableFormula st=this.dataTableFormula;
		
		if(f==null
		&& ss==null
		&& af==null
		&& st==null)
			return 0;
		
		String cell_ref=f.cellHeader.getRef().toString();
		String formula="";
		String value="";
		
  Element c=xmlDoc.createElement("c");
		parent.appendChild(c);
		c.setAttribute("r",cell_ref);
		if(f!=null)
		{
			// Result types 0, 1 and 2 give t="str", "b" and "e"; any other type leaves t off.
			switch(f.result.getType())
			{
				case 0:
					c.setAttribute("t","str");
					break;
				case 1:
					c.setAttribute("t","b");
					break;
				case 2:
					c.setAttribute("t","e");
					break;
			}

			// s is written only when the XF index is above the style XF count, as the difference:
			// xfIndex 20 with 15 style XFs gives s="5".
			int style_index=f.cellHeader.xfIndex;
			int default_index=workbook.cellStyleXfCount;
			if(style_index>default_index){
				c.setAttribute("s",String.valueOf(style_index-default_index));
			}
		}

		
		
  Element formulaNode=xmlDoc.createElement("f");
		c.appendChild(formulaNode);			
		if(f!=null)
		{
			formula=f.formula.toFormula(false);
			value=f.result.getText();
		}
		
		// The master writes its shared formula text and range; other shared cells only add t and
		// si and keep their own formula text.
		if(ss!=null 
		|| (f!=null && f.isShared && sharedIndex>=0) 
		)
		{
			if(ss!=null)
			{
				formula=ss.formula.toFormula(false);
				formulaNode.setAttribute("ref",ss.range.toRefString(true));
			}
			formulaNode.setAttribute("t","shared");
			formulaNode.setAttribute("si",String.valueOf(sharedIndex));
		}
				
		// The array attributes come after any shared ones, and the array formula text replaces the
		// text chosen so far.
		if(af!=null)
		{
			formulaNode.setAttribute("ref",af.range.toString());
			formulaNode.setAttribute("t","array");
			formulaNode.setAttribute("ca","true");
			if(af.alwaysCalc)
				formulaNode.setAttribute("aca","true");

			formula=af.formula.toFormula();
		}
		
		//TODO dataTableFormula.
		if(!formula.isEmpty()){		formulaNode.setTextContent(formula);}
		
		// v uses the result text, or else the cached value; it is left out when both are empty.
		if(value.isEmpty() && cachedValue!=null)
			value=cachedValue.value.getText();
		if(!value.isEmpty())
		{
  Element v_value=xmlDoc.createElement("v");
			v_value.setTextContent(value);
			c.appendChild(v_value);
		}
		return 0;
	}
	//============================================================================================


	/**
	 单元的序列化，将其写入SAX流中。
	 */
	@Override
	public int writeSax(TransformerHandler hd)
	{
		FormulaRecord f=this.formulaRecord;
		SharedFormula ss=this.sharedFormula;
		ArrayFormula af=this.arrayFormula;
		DataTableFormula st=this.dataTableFormula;
		
		String cell_ref=f.cellHeader.getRef().toString();
		// The s value uses the index that workbook.getCellXfIndex gives for the raw XF index; it
		// is "" when there is no workbook.
		String style_index=workbook!=null ?String.valueOf(workbook.getCellXfIndex(f.cellHeader.xfIndex)) :"";

		// cachedFormula is set only if getCachedFormula ran earlier. When it did and it reports a
		// change, it writes the whole cell and the records below are not used.
		CellStyle2 cf=cachedFormula;
		if(cf!=null && cf.isModified()){
			try{
				cachedFormula.writeSax(hd,cell_ref,style_index);
			}
			catch(SAXException e){e.printStackTrace();}
			return 0;

		}


		if(f==null
		&& ss==null
		&& af==null
		&& st==null)
			return 0;

		try
		{
			String formula="";
			String value="";
			
			XmlAttributes attr=new XmlAttributes();
			attr.add("r",cell_ref);
			if(f!=null)
			{
				switch(f.result.getType())
				{
					case 0:
						attr.add("t","str");
						break;
					case 1:
						attr.add("t","b");
						break;
					case 2:
						attr.add("t","e");
						break;
				}


				// The raw XF index is compared with the style XF count, but the value written is
				// the mapped one from getCellXfIndex.
				if(f.cellHeader.xfIndex>workbook.cellStyleXfCount){
					attr.add("s",String.valueOf(workbook.getCellXfIndex(f.cellHeader.xfIndex)));
				}
			}

			hd.startElement("","","c",attr);
			// The inner try lets a failure inside the cell still reach endElement("c"), so the c
			// element is closed.
			try{
				// The same attribute object is cleared and reused for the f element.
				attr.clear();
				if(f!=null)
				{
					formula=f.formula.toFormula(false);
					value=f.result.getText();
				}
				
				if(ss!=null 
				|| (f!=null && f.isShared && sharedIndex>=0) 
				)
				{
					if(ss!=null)
					{
						formula=ss.formula.toFormula(false);
						attr.add("ref",ss.range.toRefString(true));
					}
					attr.add("t","shared");
					attr.add("si",String.valueOf(sharedIndex));
				}
						
				if(af!=null)
				{
					attr.add("ref",af.range.toString());
					attr.add("t","array");
					attr.add("ca","true");
					if(af.alwaysCalc)
						attr.add("aca","true");
		
					formula=af.formula.toFormula();
				}
				//TODO dataTableFormula.
				
  String tag="f";
				// The f element is always written, even when it is empty because there is no
				// formula text.
				hd.startElement("","",tag,attr);
					if(!formula.isEmpty()){
						hd.characters(formula.toCharArray(),0,formula.length());}
				hd.endElement("","",tag);

				if(value.isEmpty() && cachedValue!=null)
					value=cachedValue.value.getText();

				if(!value.isEmpty()){
					tag="v";
					hd.startElement("","",tag,null);
					hd.characters(value.toCharArray(),0,value.length());
					hd.endElement("","",tag);
				}

			}
			catch(Exception ex)
			{
					ex.printStackTrace();
					
					// Failures are printed and, when the workbook has a sheet context, reported to
					// it as serialize errors.
					SheetContext c=workbook.getContext();
					if(c!=null)
					c.reportError(DocError.SERIALIZE_ERROR,"FORMULA serialize exception(1)",ex);
			}

			hd.endElement("","","c");
			
		}
		catch(Exception e)
		{
			e.printStackTrace();

			SheetContext c=workbook.getContext();
			if(c!=null)
			c.reportError(DocError.SERIALIZE_ERROR,"FORMULA serialize exception(2)",e);
		}

		return 0;
	}
	
}
