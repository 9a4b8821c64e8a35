/*
 * Logs the reader's description, then reads a 16-bit id into the header, a 16-bit count and an
 * 8-byte double value.
 */
package biff.style;

import app.document.log.Log2;
import app.office.excel.io.RecordInput;

public class RawRecord extends Record {
	RecordInfo header;
	int count;
	ExtraInfo extra;
	int index;
	double value;

	@Override
	public void read(RecordInput reader) {
		Log2.log("BiffRecord", RawRecord.class.getSimpleName() + "->" + reader.describe());
		header.id = reader.readShort();
		count = reader.readShort();
		value = reader.readDouble();
	}
}
