package app.zip;

/** One extra field of a central directory header: id, data size and data. */
public class ZipExtraField {

	private long headerId;
	/**
	 * Kept as set; getBytes takes the size from data.length instead.
	 */
	private int dataSize;
	private byte[] data = new byte[0];

	public long getHeaderId() {
		return headerId;
	}

	public void setHeaderId(long headerId) {
		this.headerId = headerId;
	}

	public void setDataSize(int dataSize) {
		this.dataSize = dataSize;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	/** The field as it stands in a header: id and size (16 bits each, little-endian), then the data. */
	byte[] getBytes() {
		// Four header bytes plus the data, so three data bytes give seven. The id and the size
		// keep only their low 16 bits.
		byte[] out = new byte[4 + data.length];
		out[0] = (byte) headerId;
		out[1] = (byte) (headerId >> 8);
		out[2] = (byte) data.length;
		out[3] = (byte) (data.length >> 8);
		System.arraycopy(data, 0, out, 4, data.length);
		return out;
	}
}
