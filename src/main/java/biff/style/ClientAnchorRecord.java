/*
 * Declares the client anchor art record, whose readBody consumes no bytes.
 */
package biff.style;

import app.office.excel.io.RecordInput;

public class ClientAnchorRecord extends ArtRecord {

	public ClientAnchorRecord() {
		super(0x0F, 0xF005);

	}

	@Override
	public void readBody(RecordInput reader) {

	}

}
