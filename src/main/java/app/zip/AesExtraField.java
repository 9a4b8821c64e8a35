package app.zip;

/** The WinZip AES extra field (id 0x9901) of a local header. */
public class AesExtraField {

	private long headerId;
	private int dataSize;
	private int versionNumber;
	private byte[] vendorId;
	/**
	 * CipherSource derives the key length from it as 8 + 8 * strength bytes: 16, 24 or 32.
	 */
	private int aesStrength;
	private int compressionMethod;

	public void setHeaderId(long headerId) {
		this.headerId = headerId;
	}

	public void setDataSize(int dataSize) {
		this.dataSize = dataSize;
	}

	public void setVersionNumber(int versionNumber) {
		this.versionNumber = versionNumber;
	}

	public void setVendorId(byte[] vendorId) {
		this.vendorId = vendorId;
	}

	/** 1, 2 or 3 for AES-128, AES-192 or AES-256. */
	public int getAesStrength() {
		return aesStrength;
	}

	public void setAesStrength(int aesStrength) {
		this.aesStrength = aesStrength;
	}

	/** The method the data was compressed with before it was encrypted. */
	public int getCompressionMethod() {
		return compressionMethod;
	}

	public void setCompressionMethod(int compressionMethod) {
		this.compressionMethod = compressionMethod;
	}
}
