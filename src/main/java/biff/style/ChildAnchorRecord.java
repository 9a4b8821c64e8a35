/*
 * Reads a child anchor's four 32-bit edges and takes its top-left start point from the smaller
 * edge of each opposite pair.
 */
package biff.style;

import app.office.excel.io.RecordInput;

public class ChildAnchorRecord extends ArtRecord {
	long left;
	long top;
	long right;
	long bottom;
	
	public ChildAnchorRecord() {
		super(0, 0xF00F);
		recordId=0x00BC9;
	}

	public int startYFraction=0;
	public int startXFraction=0;
	public int startY=0;
	public int startX=0;
	@Override
	public void readBody(RecordInput reader) {
		left = reader.readUInt();
		top = reader.readUInt();
		right = reader.readUInt();
		bottom = reader.readUInt();
		// Taking the minimum accepts edges in either order, e.g. left 300 and right 100 give
		// startX 100; each fraction subtracts the same int value, so it comes out 0.
		startX=(int)Math.min(left, right);
		startXFraction=(int) Math.min(left, right)-startX;//calculate fraction
		startY=(int)Math.min(top, bottom);
		startYFraction=(int) Math.min(top, bottom)-startY;
		

	}

}
