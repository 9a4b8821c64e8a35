/*
 * Lays out spreadsheet columns along the x axis and answers which columns cover a horizontal span.
 * Column ranges come in through addCol or addCols and are stored in call order. Queries turn x
 * positions into column numbers with findColIndex, then fetch each column with lookupColumn, which
 * builds default-width columns for numbers never added. Hidden ranges are kept apart so range
 * walks can jump past them, and clear resets the layout for reuse.
 */
package a.f.sheet;

import android.os.Bundle;
import android.text.TextUtils;

import app.document.log.Log2;
import app.document.util.DocException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ColumnLayout {
	/** hidden column ranges, first column to last column */
	HashMap<Integer, Integer> hiddenRanges = null;
	/** parsed columns */
	List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
	/** mapping from column number to index in columns */
	HashMap<Integer, Integer> colIndexByNumber = new HashMap<Integer, Integer>();
	/** last coordinate */
	private volatile float lastX = 0;
	/** max col number */
	private volatile int maxCol = 0;
	/** log tag */
	private static final String LOG_TAG = "ColGroupPrvd";
	SheetContext sheet = null;
	/** The width of a column the sheet does not size (its sheetFormatPr's, else the workbook's). */
	float defaultWidth;

	public class ColumnInfo {
		int index = 0;
		public float left = 0;
		public float right = 0;
		public float width = defaultWidth;
		boolean hidden = false;
		String styleIdText = null;

		ColumnInfo(int _index, float _left, float _right, String _style) {
			index = _index;
			left = _left;
			right = _right;
			styleIdText = _style;
		}

		/**
		 * Half-open span, so a zero-width column, as every hidden one is, contains no x at all.
		 */
		boolean containsX(float xAxis) {
			return xAxis >= left && xAxis < right;
		}

		boolean isBeyondEnd(float xAxis) {
			return xAxis >= right;
		}

		boolean isBeforeStart(float xAxis) {
			return xAxis < left;
		}

		public int getIndex() {
			return index;
		}

		public int getStyleId() {
			int styleId = -1;
			try {
				styleId = TextUtils.isEmpty(styleIdText) ? -1 : Integer
						.valueOf(styleIdText);
			} catch (NumberFormatException ex) {
				ex.printStackTrace();
			}
			return styleId;
		}
	}

	public ColumnLayout(SheetContext sheet) {
		this.sheet = sheet;
		this.defaultWidth = sheet.getDefaultColWidth();
	}

	/**
	 * Keyed by a range's first column, so a second hidden range starting at the same column
	 * replaces the earlier end.
	 */
	private void hideRange(int firstCol, int lastCol) {
		if (hiddenRanges == null) {
			hiddenRanges = new HashMap<Integer, Integer>();
		}
		hiddenRanges.put(firstCol, lastCol);
	}

	/**
	 * Returns the last column of the hidden range holding index, or index itself when none does;
	 * callers then step one past the returned value.
	 */
	private int skipHidden(int index) {
		if (hiddenRanges != null && !hiddenRanges.isEmpty()) {
			for (Map.Entry<Integer, Integer> e : hiddenRanges.entrySet()) {
				if (index >= e.getKey() && index <= e.getValue()) {
					return e.getValue();
				}
			}
		}
		return index;
	}

	/**
	 * Columns past maxCol are placed after lastX at default width, and others at (index - 1)
	 * widths from zero; e.g. with maxCol 3, lastX 200 and width 50, column 5 spans 250 to 300 and
	 * column 2 spans 50 to 100. The result is not stored.
	 */
	private ColumnInfo createDefaultCol(int index) {
		float width = defaultWidth;
		float leftX = index > maxCol ? lastX + (index - maxCol - 1) * width
				: (index - 1) * width;
		float rightX = leftX + width;
		return new ColumnInfo(index, leftX, rightX, null);
	}

	public void addCol(int firstCol, int lastCol, String sWidth, String sHidden,
			String sCustomWidth, String style) {
		Log2.debug(LOG_TAG, "addCol min:" + firstCol + " max:" + lastCol
				+ " sWidth:" + sWidth + " mLastX:" + lastX);
		// Hidden accepts 1, t or true in any case; a missing customWidth counts as custom, so only
		// an explicit 0, f or false drops the given width.
		boolean hidden = sHidden != null
				&& (sHidden.equalsIgnoreCase("1")
						|| sHidden.equalsIgnoreCase("t") || sHidden
							.equalsIgnoreCase("true"));
		boolean custom = sCustomWidth == null
				|| !(sCustomWidth.equalsIgnoreCase("0")
						|| sCustomWidth.equalsIgnoreCase("f") || sCustomWidth
							.equalsIgnoreCase("false"));
		float width = defaultWidth;
		if (sWidth != null && custom) {
			try {
				Float wf = Float.valueOf(sWidth);
				// A width text of 10 gives 10 * 8.4 + 5 = 89; unparsable text keeps the default
				// width.
				width = wf * 8.4f + 5;
			} catch (NumberFormatException ex) {
			}
		}
		float xLeft = 0;
		float xRight = 0;
		if (hidden) {
			hideRange(firstCol, lastCol);
		}
		for (int i = firstCol; i <= lastCol; i++) {
			// A column number already laid out keeps its first position and attributes.
			if (colIndexByNumber.containsKey(i))
				continue;
			// Each column starts at lastX, the right edge of the previous one, so positions follow
			// call order and left edges never decrease; hidden columns take no width and leave
			// lastX where it was.
			xLeft = lastX;
			if (hidden) {
				xRight = xLeft;
			} else {
				xRight = xLeft + width;
			}
			ColumnInfo info = new ColumnInfo(i, xLeft, xRight, style);
			info.width = width;
			info.hidden = hidden;
			columns.add(info);
			colIndexByNumber.put(i, columns.size() - 1);
			lastX = xRight;
			maxCol = i;
		}
	}

	/**
	 * Binary search works because left edges never decrease. The result is -1 when x lies in no
	 * column yet before lastX, and x left of the first column yields that column. checkCancelled
	 * may abort with a DocException.
	 */
	private int findColIndex(float xAxis) throws DocException {
		if (columns == null || columns.isEmpty()) {
			return estimateColIndex(xAxis);
		}
		int column = -1;
		int low = 0;
		int high = columns.size() - 1;
		while (low <= high) {
			int middle = low + (high - low) / 2;
			sheet.checkCancelled();
			ColumnInfo ci = columns.get(middle);
			if (ci.containsX(xAxis)) {
				column = ci.getIndex();
				break;
			} else if (ci.isBeforeStart(xAxis)) {
				if (middle == 0) {
					column = ci.getIndex();
					break;
				}
				high = middle - 1;
			} else {
				low = middle + 1;
			}
		}
		if (-1 == column && xAxis >= lastX) {
			// too far away
			column = estimateColIndex(xAxis);
			Log2.debug(LOG_TAG, "getColByXAxis, mMaxCol:" + maxCol + " mLastX:"
					+ lastX + " SheetPrvd.mDefaultColWidth:" + sheet.getDefaultColWidth());
		}
		return column;
	}

	/**
	 * With lastX 200, maxCol 3 and width 50, x = 260 gives 3 + (60 / 50 + 1) = 5.2, truncated to
	 * column 5; below lastX it is x / width + 1, and negative x gives -1.
	 */
	private int estimateColIndex(float xAxis) {
		int column;
		if (xAxis < 0)
			column = -1;
		else {
			if (xAxis >= lastX) {
				float colCount = xAxis - lastX;
				colCount = colCount / defaultWidth + 1;
				column = (int) (maxCol + colCount);
			} else {
				column = (int) (xAxis / defaultWidth + 1);
			}
		}
		return column;
	}

	/**
	 * Unknown numbers, and a stale index into the list, fall back to a freshly built default
	 * column.
	 */
	private ColumnInfo lookupColumn(int column) {
		ColumnInfo cg = null;
		if (columns != null && colIndexByNumber != null)
			try {
				Integer colIndex = colIndexByNumber.get(column);
				if (colIndex != null) {
					cg = columns.get(colIndex);
				} else {
					cg = createDefaultCol(column);
				}
			} catch (IndexOutOfBoundsException ex) {
				ex.printStackTrace();
				cg = createDefaultCol(column);
			}
		else {
			cg = createDefaultCol(column);
		}
		return cg;
	}

	public ArrayList<ColumnInfo> getColumnsInRange(float begin, float end)
			throws DocException {
		ArrayList<ColumnInfo> cols = new ArrayList<ColumnInfo>();
		int beginColIndex = findColIndex(begin);
		int endColIndex = findColIndex(end);
		// On a hidden column the index jumps to the end of its hidden range and the loop's
		// increment steps past it; if that end reaches endColIndex the walk stops.
		for (int index = beginColIndex; index <= endColIndex; index++) {
			ColumnInfo column = lookupColumn(index);
			if (column.hidden) {
				index = skipHidden(index);
				if (index >= endColIndex)
					return cols;
				continue;
			}
			cols.add(column);
		}
		return cols;
	}

	public ColumnInfo getColumn(int index) {
		return lookupColumn(index);
	}

	public Bundle getColumnBounds(int beginCol, int endCol) {
		ColumnInfo left = lookupColumn(beginCol);
		ColumnInfo right = lookupColumn(endCol);
		Bundle bounds = null;
		if (left != null && right != null) {
			bounds = new Bundle();
			bounds.putFloat("left", left.left);
			bounds.putFloat("right", right.right);
		}
		return bounds;
	}

	public ColumnInfo getColumnAt(float xAxis) throws DocException {
		return lookupColumn(findColIndex(xAxis));
	}

	/**
	 * Visits the same visible columns as getColumnsInRange; the visitor's result never stops the
	 * walk, and true is returned on every path.
	 */
	public boolean forEachColumn(float begin, float end, CellPredicate visitor)
			throws DocException {
		int beginColIndex = findColIndex(begin);
		int endColIndex = findColIndex(end);
		for (int index = beginColIndex; index <= endColIndex; index++) {
			ColumnInfo column = lookupColumn(index);
			if (column.hidden) {
				index = skipHidden(index);
				if (index >= endColIndex)
					return true;
				continue;
			}
			visitor.matches(column);
		}
		return true;
	}

	public TreeMap<Integer, ColumnInfo> getColumnMap(float startX, float endX)
			throws DocException {
		TreeMap<Integer, ColumnInfo> set = new TreeMap<Integer, ColumnInfo>();
		int beginColIndex = findColIndex(startX);
		int endColIndex = findColIndex(endX);
		for (int index = beginColIndex; index <= endColIndex; index++) {
			ColumnInfo column = lookupColumn(index);
			if (column.hidden) {
				index = skipHidden(index);
				if (index >= endColIndex)
					return set;
				continue;
			}
			set.put(index, column);
		}
		return set;
	}

	public void addCols(ArrayList<app.document.sheet.model.ColumnInfo> cols) {
		for (app.document.sheet.model.ColumnInfo col : cols) {
			addCol(col.min, col.max, col.width, col.hidden, col.customWidth, col.style);
		}
	}

	/**
	 * defaultWidth is kept, so addCol can be called again straight after.
	 */
	public void clear() {
		if (columns != null)
			columns.clear();
		if (colIndexByNumber != null)
			colIndexByNumber.clear();
		if (hiddenRanges != null)
			hiddenRanges.clear();
		lastX = 0;
		maxCol = 0;
	}

}
