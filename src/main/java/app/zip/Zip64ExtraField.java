/*
 * Plain holder for the decoded values of a Zip64 extra field: the sizes and header offset are
 * 64-bit, the starting disk number is an int, and the class has setters only.
 */
package app.zip;

/** The values of a Zip64 extended information extra field (id 0x0001). */
public class Zip64ExtraField {

	private long uncompressedSize;
	private long compressedSize;
	private long localHeaderOffset;
	private int diskNumberStart;

	public void setUncompressedSize(long uncompressedSize) {
		this.uncompressedSize = uncompressedSize;
	}

	public void setCompressedSize(long compressedSize) {
		this.compressedSize = compressedSize;
	}

	public void setLocalHeaderOffset(long localHeaderOffset) {
		this.localHeaderOffset = localHeaderOffset;
	}

	public void setDiskNumberStart(int diskNumberStart) {
		this.diskNumberStart = diskNumberStart;
	}
}
