/*
 * Holds the fields of an end of central directory record as plain values, each set separately;
 * getters exist only for the signature, the two disk numbers, the total entry count and the
 * directory offset.
 */
package app.zip;

/** The end of central directory record. */
public class EndRecord {

	private long signature;
	private int diskNumber;
	private int centralDirDisk;
	private int entriesOnDisk;
	private int totalEntries;
	private int centralDirSize;
	/**
	 * A long, unlike the int counts and size, so an offset past 2^31 - 1 is held without going
	 * negative.
	 */
	private long centralDirOffset;
	private int commentLength;
	private String comment;

	public long getSignature() {
		return signature;
	}

	public void setSignature(long signature) {
		this.signature = signature;
	}

	public int getDiskNumber() {
		return diskNumber;
	}

	public void setDiskNumber(int diskNumber) {
		this.diskNumber = diskNumber;
	}

	/**
	 * Gives the value stored by setCentralDirDisk, under a different name.
	 */
	public int getDiskWithCentralDir() {
		return centralDirDisk;
	}

	public void setCentralDirDisk(int disk) {
		this.centralDirDisk = disk;
	}

	public void setEntriesOnDisk(int entriesOnDisk) {
		this.entriesOnDisk = entriesOnDisk;
	}

	public int getTotalEntries() {
		return totalEntries;
	}

	public void setTotalEntries(int totalEntries) {
		this.totalEntries = totalEntries;
	}

	public void setCentralDirSize(int centralDirSize) {
		this.centralDirSize = centralDirSize;
	}

	public long getCentralDirOffset() {
		return centralDirOffset;
	}

	public void setCentralDirOffset(long centralDirOffset) {
		this.centralDirOffset = centralDirOffset;
	}

	public void setCommentLength(int commentLength) {
		this.commentLength = commentLength;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
}
