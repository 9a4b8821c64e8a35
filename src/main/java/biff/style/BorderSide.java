/*
 * Reads one border side: a Color2 from the stream, then a 16-bit style value.
 */
package biff.style;

import app.office.excel.io.RecordInput;

public class BorderSide extends Record {
	Color2 color;
	int style;

	@Override
	public void read(RecordInput reader) {

		color = new Color2();
		color.read(reader);
		style = reader.readUShort();
	}
}
