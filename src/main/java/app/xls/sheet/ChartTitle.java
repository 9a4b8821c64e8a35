package app.xls.sheet;

import app.office.excel.io.RecordInput;
import app.office.xls.stream.RecordStream;

/**
 * The PICF block after a GELFRAME: BEGIN, a PICF record (picture layout: 1 stretched,
 * 2 stacked, 3 stacked and scaled; then flags for the sides it covers), END.
 */
public class ChartTitle extends ExcelPart
{
	public int layout;
	public int sides;

	@Override
	public boolean parse(RecordStream strm)
	{
		// Nothing is read unless both checks pass, so a false return leaves the cursor where it
		// was.
		if(strm.peekType()!=RecordStream.BEGIN || !strm.hasRecord(4156,2))
			return false;
		strm.next();
		RecordInput r=strm.readRecord(4156);
		layout=r.readUShort();
		r.skip(2);
		// Only the low three bits, the side flags, are kept.
		sides=r.readUShort()&7;
		strm.readRecord(RecordStream.END);
		return true;
	}
}
