/*
 * Reads the 8-byte header in front of each art record: one 16-bit word holding version and
 * instance, a 16-bit type and a 32-bit body length.
 */
package biff.style;

import app.document.log.Log2;
import app.office.excel.io.RecordInput;
import app.excel.sst.util.BitOps;

public class ArtRecordHeader extends Record {
	int version;
	public int instance;
	public int type;
	public long length;
	public int body;

	@Override
	public void read(RecordInput reader) {
		int versionAndInstance = reader.readUShort();
		type = reader.readUShort();
		length = reader.readUInt();
		// The cast to int makes unsigned lengths above Integer.MAX_VALUE negative.
		body = (int) length;
		version = BitOps.getBits(versionAndInstance, 0, 3);
		instance = BitOps.getBits(versionAndInstance, 4, 15);
		Log2.log("OfficeArtRecordHeader","Type:"+ArtRecord.getTypeName(type));
	}

	public int getSize() {
		return 8;
	}
}
