package app.xls.sheet;

import app.office.excel.io.RecordInput;
import app.office.xls.stream.RecordStream;

/**
 * A TEXTPROPSSTREAM record (after its 12-byte future-record header, a checksum and the byte
 * count of a DrawingML txPr document) and the CONTINUEFRT12 records that carry the rest.
 */
public class ChartDataLabels extends ExcelPart
{
	public String xml="";

	@Override
	public boolean parse(RecordStream strm)
	{
		RecordInput r=strm.readRecord(2213);
		// Without the record, xml stays empty and the part reports false.
		if(r==null)
			return false;
		// After the 12-byte header, readStream starts at the checksum.
		r.skip(12);
		xml=ChartTextBody.readStream(r,strm);
		return true;
	}
}
