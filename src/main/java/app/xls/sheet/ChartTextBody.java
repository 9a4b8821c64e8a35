package app.xls.sheet;

import app.office.excel.io.RecordInput;
import app.office.xls.stream.RecordStream;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

/**
 * A SHAPEPROPS block: a SHAPEPROPSSTREAM record (after its 12-byte future-record header, the
 * object context, 2 unused bytes, a checksum and the byte count of a DrawingML spPr document),
 * then CONTINUEFRT12 records carrying the rest of that document.
 */
public class ChartTextBody extends ExcelPart
{
	public int context;
	public String xml="";

	@Override
	public boolean parse(RecordStream strm)
	{
		RecordInput r=strm.readRecord(2212);
		if(r==null)
			return false;
		r.skip(12);
		context=r.readUShort();
		r.skip(2);
		xml=readStream(r,strm);
		return true;
	}

	/** Reads the checksum, the count and the XML bytes, going on into CONTINUEFRT12 records. */
	static String readStream(RecordInput r,RecordStream strm)
	{
		// The checksum is read but not checked.
		r.readUInt();
		int cb=(int)r.readUInt();
		ByteArrayOutputStream out=new ByteArrayOutputStream();
		// Copying stops at cb bytes or when readInt() reaches 0; bytes past cb stay unread.
		while(r.readInt()>0 && out.size()<cb)
			out.write(r.readUByte());
		// Every following CONTINUEFRT12 is taken even once cb is reached; each one's 12-byte
		// header is skipped.
		Vector<RecordInput> more=strm.readRecords(2175,0,0);
		for(RecordInput c:more)
		{
			c.skip(12);
			while(c.readInt()>0 && out.size()<cb)
				out.write(c.readUByte());
		}
		return new String(out.toByteArray(),StandardCharsets.UTF_8);
	}
}
