/*
 * Reads an embedded image. The outer art header and fixed entry fields are passed over, and then
 * the inner header's type sets the file extension and the number of identifier bytes that follow.
 * Metafile types (emf, wmf, pict) read a PictureHeader and copy their bytes through readPicture.
 * Bitmap types step back over their identifiers and copy the rest of the body from a computed
 * offset. For an unknown type the reader steps back over the inner header and data stays null.
 */
package biff.style;

import app.office.excel.io.RecordInput;

public class ImageBlip extends Record {

	int recordType;
	String uid;
	String secondUid;
	int instanceFlags;
	public int dataSize;
	public String extension;
	public char[] data;
	boolean compressed;

	@Override
	public void read(RecordInput reader) {
		ArtRecordHeader rh = new ArtRecordHeader();
		rh.read(reader);
		// These fixed fields are consumed only to move past them, and their values are discarded.
		reader.skip(18);
		reader.readUShort();
		reader.readUInt();
		reader.readUInt();
		reader.readUInt();

		reader.skip(1);
		// This byte gives the length of a name that is skipped after two more bytes, so the inner
		// header starts right after the name.
		char btWin32 = (char) reader.readUByte();
		reader.skip(2);
		reader.skip(btWin32);
		// Reusing rh overwrites the outer header's fields, and from here on only the inner type
		// and instance are used.
		rh.read(reader);
		recordType = rh.type;
		// set once the picture data was already read through the picture header
		boolean pictureRead = false;
		int startIndex = 0;
		switch (rh.type) {
		case 0xF01A: // emf
			extension = ".emf";
			// The instance decides whether one or two 16-byte identifiers come before the picture
			// header.
			if (rh.instance == 0x3D4) { // single
				uid = readUid(reader);
			} else {
				uid = readUid(reader);
				secondUid = readUid(reader);
			}
			PictureHeader ph = new PictureHeader();
			ph.read(reader);
			// Only compression 0 copies through readPicture; any other value leaves startIndex at
			// 0, so the code below copies rh.length bytes from just past the picture header.
			if (ph.compression == 0) {
				readPicture(reader, ph);
				pictureRead = true;
			} else {
				startIndex = 0;
			}

			break;
		case 0xF01B: // wmf
			extension = ".wmf";
			if (rh.instance == 0x216) { // single
				uid = readUid(reader);
			} else {
				uid = readUid(reader);
				secondUid = readUid(reader);
			}
			ph = new PictureHeader();
			ph.read(reader);
			if (ph.compression == 0) {
				readPicture(reader, ph);
				pictureRead = true;
			} else {
				startIndex = 0;
			}

			break;
		case 0xF01C: // pict
			extension = ".pcz";
			if (rh.instance == 0x542) { // single
				uid = readUid(reader);
			} else {
				uid = readUid(reader);
				secondUid = readUid(reader);
			}
			 ph = new PictureHeader();
				ph.read(reader);
				if (ph.compression == 0) {
					readPicture(reader, ph);
					pictureRead = true;
				} else {
					startIndex = 0;
				}

			break;
		case 0xF01D: // jpg
			extension = ".jpeg";
			switch (rh.instance) {
			case 0x46A:
			case 0x6E2:
				uid = readUid(reader);
				// The identifier is kept but the reader is moved back over it, so startIndex
				// counts from the body start: 16 identifier bytes plus one byte gives 17.
				reader.rewind(16); // m_rgbUidPrimary
				startIndex = 17;
				break;
			default:
				uid = readUid(reader);
				secondUid = readUid(reader);
				// With two identifiers the skip becomes 32 + 1 = 33 bytes.
				reader.rewind(32); // m_rgbUidPrimary m_rgbUidSecondary
				startIndex = 33;
				break;
			}
			break;
		case 0xF01F: // dib
			extension = "dib_data";
			switch (rh.instance) {
			case 0x7A8:
				uid = readUid(reader);
				reader.rewind(16); // m_rgbUidPrimary
				startIndex = 17;
				break;
			default:
				uid = readUid(reader);
				secondUid = readUid(reader);
				reader.rewind(32); // 2 uid
				startIndex = 33;
				break;
			}
			break;
		case 0xF01E: // png
			extension = ".png";
			switch (rh.instance) {
			case 0x6E0:
				uid = readUid(reader);
				reader.rewind(16); // m_rgbUidPrimary
				startIndex = 17;
				break;
			default:
				uid = readUid(reader);
				secondUid = readUid(reader);
				reader.rewind(32); // m_rgbUidPrimary m_rgbUidSecondary
				startIndex = 33;
				break;
			}
			break;
		case 0xF020: // tiff
			extension = ".tiff";
			switch (rh.instance) {
			case 0x6E4:
				uid = readUid(reader);
				reader.rewind(16); // m_rgbUidPrimary
				startIndex = 17;
				break;
			default:
				uid = readUid(reader);
				secondUid = readUid(reader);
				reader.rewind(32);
				startIndex = 33;
				break;
			}
			break;

		default:
			// Stepping back 8 bytes leaves the reader where the inner header began.
			reader.rewind(rh.getSize());
			return;

		}
		if (pictureRead == false) {
			reader.skip(startIndex);
			// E.g. a png body with rh.length 1000 and one identifier gives dataSize 1000 - 17 =
			// 983.
			dataSize = (int) (rh.length - startIndex);
			// A negative size, or a size larger than the bytes left, leaves data null.
			if (dataSize < 0 || dataSize > reader.getLength()-reader.getPosition()) {
				return;
			}
			compressed = true;
			data = new char[dataSize];
			for (int i = 0; i < dataSize; i++) {
				data[i] = (char) reader.readByte();
			}
		}
	}

	/**
	 * Each byte is turned into hex without zero padding, so 0x0A becomes "a" and the string length
	 * varies.
	 */
	String readUid(RecordInput reader) {
		StringBuilder result=new StringBuilder();
		for (int i=0;i<16;i++){
			result.append(Integer.toHexString(reader.readUByte()));
		}
		return result.toString();
	}

	/**
	 * Copies header.size bytes as unsigned values but sets dataSize from the uncompressed size, so
	 * dataSize can differ from data.length.
	 */
	void readPicture(RecordInput reader,PictureHeader header){
		// If the stated size is more than the bytes left, the method returns and data stays unset.
		if (header.size>reader.getLength()-reader.getPosition()){
			// not data is provided
			return;
		}
		// Rejecting sizes outside 0..Integer.MAX_VALUE keeps the int cast for dataSize from
		// wrapping.
		if (header.uncompressedSize<0||header.uncompressedSize>Integer.MAX_VALUE){
			return;
		}
		compressed=true;
		data=new char[(int) header.size];
		for (int i=0;i<header.size;i++){
			data[i]=(char)reader.readUByte();
		}
		dataSize= (int) header.uncompressedSize;
		
	}
}
