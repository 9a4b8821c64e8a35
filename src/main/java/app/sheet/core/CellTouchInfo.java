/*
 * Carries what is known about one touch on a sheet cell: where it landed, which gesture it was,
 * and the cell's address, bounds, content and flags. The touch type is fixed when the object is
 * built. The other values are public fields that are filled in afterwards.
 */
package app.sheet.core;

import app.sheet.address.CellAddress2;

import android.graphics.PointF;
import android.graphics.RectF;

public class CellTouchInfo {

	public static enum TouchType 
	{ 

		NONE(-1), 
		SINGLE_TAP(0), 
		DOUBLE_CLICK(1), 
		LONG_PRESSED(2), 
		PERF_ACTIVE_CELL(3),
		SIMULATE(4);

		private int code = 0;

		private TouchType(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}

		/**
		 * Maps a stored integer code back to a constant. Any code outside 0 to 4, including NONE's
		 * own -1, falls through to NONE, so a round trip through getCode gives back every
		 * constant.
		 */
		public static TouchType fromCode(int code) {
			switch (code) {
			case 0:
				return SINGLE_TAP;
			case 1:
				return DOUBLE_CLICK;
			case 2:
				return LONG_PRESSED;
			case 3:
				return PERF_ACTIVE_CELL;
			case 4:
				return SIMULATE;
			default:
				return NONE;
			}
		}
	}
	public PointF position = null;
	public CellAddress2 cellAddress = null;
	private TouchType touchType = TouchType.NONE;
	public boolean selected = false;
	public int row = -1;
	public int column = -1;
	public String tag = null;
	public RectF bounds = null;
	public String sheetName = null;
	public String hyperlink = null;
	/** The touched cell's sheet, style (xf) index, text and formula, for the edit panel. */
	public int sheetIndex = -1;
	public int xfIndex = -1;
	public String text = null;
	public boolean hasFormula = false;
	public String formula = null;
	public boolean multiSelect = false;
	public boolean hidden = false;
	public boolean locked = false;

	public CellTouchInfo(PointF pos, TouchType type) {
		this.position = pos;
		this.touchType = type;
	}

	public boolean isTouchType(TouchType type) {
		return this.touchType == type;
	}

	/**
	 * Reads the row from cellAddress, not from the public row field, so it returns -1 until an
	 * address is set even if row was assigned.
	 */
	public int getRow() {
		return cellAddress == null ? -1 : cellAddress.row;
	}

	public int getColumn() {
		return cellAddress == null ? -1 : cellAddress.column;
	}

	public TouchType getTouchType() {
		return touchType;
	}
}
