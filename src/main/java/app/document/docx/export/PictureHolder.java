package app.document.docx.export;

import org.apache.poi.hwpf.usermodel.PictureType;
import org.apache.poi.poifs.filesystem.NDocumentInputStream;

/** A picture of the document to store in the package: its type and its bytes (or its stream). */
public class PictureHolder {
	public final PictureType type;
	public final byte[] data;
	public final NDocumentInputStream stream;

	/**
	 * The constructor checks nothing, so data and stream may each be null.
	 */
	public PictureHolder(PictureType type, byte[] data, NDocumentInputStream stream) {
		this.type = type;
		this.data = data;
		this.stream = stream;
	}
}
