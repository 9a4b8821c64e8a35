/*
 * Reads one chart axis block and writes it as DrawingML axis children. parse needs an axis base, a
 * type-4194 record kept as the axis title, and a nested ChartSeries; scaling, label alignment and
 * data labels are optional. It fails early unless a 4194 or 4128 record lies ahead. Each axis that
 * parses takes the next id from the workbook's shared nextAxisId counter, so parse order decides
 * the ids. writeXml emits axId, scaling, delete, axPos, the series and title, crosses and label
 * alignment, in that order.
 */
package app.xls.sheet;

import app.office.xls.model.record.AxisBase;
import app.office.xls.model.record.AxisScaling;
import app.office.xls.model.record.AxisTitle;
import app.office.xls.model.record.LabelAlignment;
import app.office.excel.io.RecordInput;
import app.office.xls.stream.RecordStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ChartAxis extends ExcelPart
{	
	
	ChartSeries series;
  ChartDataLabels dataLabels;

	
	AxisBase axisBase;
	AxisScaling scaling;
	AxisTitle crossing;	
	LabelAlignment labelAlignment;
  public boolean reversed;// 是否反向
  public boolean crossesMax;
	int axisId=0;// 轴id，与其它轴有联系

	//==============================================

	@Override
	public boolean parse(RecordStream strm)
	{
		if(!strm.hasRecord(4194,4) 
		&& !strm.hasRecord(4128,4) )
			return false;
		
		
		RecordInput r=strm.readRecord(4125);
		if(r==null)
			return false;

		axisBase=new AxisBase();
		axisBase.read(r);
		strm.skipRecord(4147,true);

		r=strm.readRecord(4128);
		if(r!=null)
		{
			scaling=new AxisScaling();
			scaling.read(r);
		}
		
		// A missing 4194 record fails the parse even though axisBase was already read; fields set
		// so far stay set.
		r=strm.readRecord(4194);
		if(r==null)
			return false;

		crossing=new AxisTitle(); // axis title
		crossing.read(r);

		r=strm.readRecord(2134);
		if(r!=null){
			labelAlignment=new LabelAlignment();
			labelAlignment.read(r);
		}
		

		ChartSeries s=new ChartSeries();
		// The series is required; the data labels that follow are optional.
		if(!s.parse(strm))
			return false;
		series=s;
		
		
  ChartDataLabels s2=new ChartDataLabels();
  if(s2.parse(strm)){
   dataLabels=s2;
  }

		strm.readRecord(2206);
		
		strm.skipRecord(4148,true);

		// 分配新的轴id
		axisId=strm.getWorkbookInfo().nextAxisId++;
		
	 return true;
	}


  @Override
	public int writeXml(Document xmlDoc,Element parent)
	{
    AxisScaling ax=this.scaling;
		// writeXml needs a parse that succeeded, since axisBase and series are used without
		// checks. The number is the axis type plus one: 2 places the axis left (right when
		// reversed), and any other value places it bottom (top when reversed).
		int axId=this.axisBase.axisType+1;

  Element axKNode=xmlDoc.createElement("c:axId");
		parent.appendChild(axKNode);
		axKNode.setAttribute("val",String.valueOf(axisId));


  Element scalingNode=xmlDoc.createElement("c:scaling");
		parent.appendChild(scalingNode);
			// maxMin is written only when scaling asks for it; without scaling the orientation is
			// minMax.
			if(ax!=null && ax.maxMin)
			{
   Element kNode=xmlDoc.createElement("c:orientation");
				scalingNode.appendChild(kNode);
				kNode.setAttribute("val","maxMin");
			}
			else
			{
   Element kNode=xmlDoc.createElement("c:orientation");
				scalingNode.appendChild(kNode);
				kNode.setAttribute("val","minMax");
			}

  Element deleteNode=xmlDoc.createElement("c:delete");
		parent.appendChild(deleteNode);
		deleteNode.setAttribute("val","0");

  Element axPos=xmlDoc.createElement("c:axPos");
		parent.appendChild(axPos);
		if(axId==1){
			if(reversed)
			 axPos.setAttribute("val","t");
			else
			 axPos.setAttribute("val","b");
		}
		else
		if(axId==2){
			if(reversed)
			 axPos.setAttribute("val","r");
			else
			 axPos.setAttribute("val","l");
		}
		else{
			if(reversed)
			axPos.setAttribute("val","t");
			else
			axPos.setAttribute("val","b");
		}


		series.writeXml(xmlDoc,parent);
		if(crossing!=null)
		 crossing.writeXml(xmlDoc,parent);

		if(scaling!=null)
		{
  Element crossesNode=xmlDoc.createElement("c:crosses");
			parent.appendChild(crossesNode);
			// Crosses at "max" when scaling says so, else "autoZero".
			if(scaling.crossesAtMax)
			crossesNode.setAttribute("val","max");
			else
			crossesNode.setAttribute("val","autoZero");
		}


		if(labelAlignment!=null)
		{
  Element k0=xmlDoc.createElement("c:lblAlgn");
			parent.appendChild(k0);
			// Alignment 1 gives "l", 3 gives "r", and any other value gives "ctr".
			switch(labelAlignment.align)
			{
				case 1:
					k0.setAttribute("val","l");
					break;
				case 3:
					k0.setAttribute("val","r");
					break;
					
				default:
					k0.setAttribute("val","ctr");
					break;
			}
			
 Element k1=xmlDoc.createElement("c:lblOffset");
			parent.appendChild(k1);
			k1.setAttribute("val",String.valueOf(labelAlignment.offset));
		}
		
	 return 0;		
	}

	
	
}
