/*
 * Turns one byte range of the worksheet XML into row records with vertical positions, and answers
 * row lookups by number or by y position. Blocks form a chain: parse continues from the previous
 * block's bottomY and lastRowId, so a block must be parsed after the one before it, and only then
 * does state become PREPARSEDONE. The XML range is loaded lazily into a VTD document wrapped in
 * the sheet header and footer; recycle drops it and it can be reloaded. Edits go into the pending
 * recorder, are applied to rows after parsing and are serialized by writeBlock or toXmlString. The
 * bottom block also answers for rows past its last one, using the default row height.
 */
package a.f.sheet;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;

import app.document.log.Log2;
import app.sheet.cell.CellChange;
import app.sheet.cell.CellListener;
import app.document.sheet.cell.CellRecorder;
import app.sheet.formula.CellStyle2;
import app.document.sheet.model.RowInfo;
import app.sheet.core.SheetSplitter;
import app.document.util.DocError;
import app.document.util.DocException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * A block of rows parsed from a byte range of the worksheet XML.
 */
public class RowBlock implements WorksheetParser.RowListener {
	enum BlockState {
		INIT, PREPARSEDONE, PARSEFAILED,
	}
	private final String tag = "SheetRowBlock";
	/**
	 * Stays INIT until parse completes; until then coversY and coversRowId answer false, while
	 * isAboveY and isRowAbove answer true.
	 */
	public volatile BlockState state = BlockState.INIT;
	private com.ximpleware.VTDGen vtdNav = null;
	private com.ximpleware.VTDNav vtdDoc = null;
	/**
	 * Rows in parse order with tops never decreasing, which the binary search in getRowByYAxis
	 * relies on; rowIndexById maps a row number to its position in this list.
	 */
	protected ArrayList<CellContext> rows = new ArrayList<CellContext>();
	protected SparseArray<Integer> rowIndexById = new SparseArray<Integer>();
	public int blockIndex = -1;
	public int firstRowId = 0;
	public int lastRowId = 0;
	/**
	 * Last row number read from the XML itself; unlike lastRowId, blank rows added by onBlankRows
	 * leave it unchanged.
	 */
	public int latestRowId = 0;
	public float topY = 0;
	public float bottomY = 0;
	/**
	 * Byte range of the block within the sheet stream; -1 means not set.
	 */
	public int offsetBegin = -1;
	public int offsetEnd = -1;
	private SheetRowProvider owner = null;
	private RowBlock prevBlock = null;
	private RowBlock nextBlock = null;
	private boolean isTopBlock = true;
	public boolean isBottomBlock = false;
	private CellRecorder pending = null;
	protected SheetContext sheet = null;
	protected boolean listenerAdded = false;

	/** The default row height of the block's sheet (its provider's). */
	float getDefaultRowHeight() {
		return owner != null ? owner.getDefaultRowHeight() : sheet.getDefaultRowHeight();
	}

	public RowBlock(SheetContext context, int blockIndex, SheetRowProvider prvd,
			RowBlock prev) {
		this.sheet = context;
		this.blockIndex = blockIndex;
		this.owner = prvd;
		// A block with no predecessor is the top block and also answers for y above its top.
		if (prev != null) {
			isTopBlock = false;
		}
		this.prevBlock = prev;
		pending = new CellRecorder();
	}

	/**
	 * Loads at most once under the block's lock; on any failure vtdDoc stays null and false is
	 * returned, so a later call tries again.
	 */
	private boolean initVtd() {
		synchronized (this) {
			if (vtdDoc != null) {
				return true;
			}
			Log2.debug(tag, "initVTD ..." + blockIndex);
			if (owner == null)
				return false;

			try {
				InputStream is = owner.openSheetStream();
				if (null == is)
					return false;

				byte[] arrByte = readBlockBytes(is);
				is.close();
				if (arrByte == null)
					return false;

				vtdNav = new com.ximpleware.VTDGen();
				vtdNav.setDoc(arrByte);
				Log2.debug(tag, "VTDParse, arrByte:" + arrByte.length);
				// checkState may throw DocException, which is caught below and also yields false.
				sheet.checkState(); vtdNav.parse(true);
				vtdDoc = vtdNav.getNav();
				return true;
			} catch (IOException e) {
				e.printStackTrace();
			} catch (com.ximpleware.EncodingException e) {
				e.printStackTrace();
			} catch (com.ximpleware.EOFException e) {
				e.printStackTrace();
			} catch (com.ximpleware.EntityException e) {
				e.printStackTrace();
			} catch (com.ximpleware.ParseException e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			} catch (DocException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	public CellRecorder getPending() {
		return pending;
	}

	/**
	 * set start and end offset of the block
	 */
	public void setOffsets(int begin, int end) {
		this.offsetBegin = begin;
		this.offsetEnd = end;

	}

	/**
	 * get the row id at a y position
	 * 
	 * @param yAxis
	 *            Y axis, position in worksheet
	 * @return the row id, or -1 if no row of this block covers the position
	 */
	public int getRowByYAxis(float yAxis) {
		int rowId = -1;
		if (yAxis < this.topY)
			return -1;
		if (yAxis >= this.bottomY) {
			// Past the bottom only the bottom block estimates: with bottomY 400, lastRowId 20 and
			// height 20, y = 450 gives 20 + (50 / 20 + 1) = 23.5, truncated to row 23, which spans
			// 440 to 460.
			if (isBottomBlock) {
				float est = yAxis - this.bottomY;
				est = est / getDefaultRowHeight() + 1f;
				rowId = (int) (this.lastRowId + est);
			}
			return rowId;
		}
		int begin = 0;
		int end = rows.size() - 1;
		while (begin <= end) {
			int middle = begin + (end - begin) / 2;
			CellContext rbi = rows.get(middle);
			// A null entry is reported as an error and ends the search with -1.
			if (null == rbi) {
				rowId = -1;
				sheet.reportError(DocError.ERROR_CODE_90030,
						"SheetRowBlock::getRowByYAxis, axis:" + yAxis
								+ " middle:" + middle + " range size:"
								+ rows.size());
				break;
			} else if (rbi.containsY(yAxis)) {
				rowId = rbi.rowId;
				break;
			} else if (rbi.startsAfter(yAxis)) {
				end = middle - 1;
			} else {
				begin = middle + 1;
			}
		}
		return rowId;
	}

	/**
	 * get row by row id, if block is bottom block, create non-exist row if rowId > lastRowId
	 */
	public CellContext getRowByIdExtend(int rowId) {
		CellContext row = null;

		if (rowId < 0) {
			return null;
		}
		// Stores blank default-height rows up to rowId in this block, moving bottomY, so the
		// lookup below finds the row.
		if (isBottomBlock && rowId > lastRowId) {
			onBlankRows(lastRowId +1, rowId);
		}
		Integer index = rowIndexById.get(rowId);
		if (null != index) {
			row = rows.get(index);
		}
		return row;
	}

	public CellContext getRowById(int rowNum) {
		CellContext row = null;

		if (rowNum < 0) {
			return null;
		}
		if (isBottomBlock && rowNum > lastRowId) {
			// Unlike getRowByIdExtend, this hands back a new blank row that is not stored in the
			// block.
			return createRowAfter(rowNum);
		}
		Integer index = rowIndexById.get(rowNum);
		if (null != index) {
			row = rows.get(index);
		}
		return row;
	}

	public void markBottom() {
		this.isBottomBlock = true;
	}

	public CellContext getRowByRowId(int rowNum) {
		CellContext row = null;
		if (rowNum < 0) {
			return null;
		}
		// Any failure, including a stale index, is reported and gives null; rows past lastRowId
		// are never created here.
		try {
			Integer index = rowIndexById.get(rowNum);
			if (null != index) {
				row = rows.get(index);
			}
		} catch (Throwable justIgnore) {
			justIgnore.printStackTrace();
			sheet.reportError(DocError.ERROR_CODE_90030,
					"getRowByRowIdNoneExtend, rowid:" + String.valueOf(rowNum),
					justIgnore);
			return null;
		}
		return row;
	}

	/**
	 * check whether this block covers a y position
	 * 
	 * @param yAxis
	 *            absolute y offset compared with first block
	 * @return whether this block covers the line specified by yAxis
	 */
	boolean coversY(float yAxis) {
		if (state != BlockState.PREPARSEDONE)
			return false;

		if (Float.compare(yAxis, topY) >= 0
				&& Float.compare(yAxis, bottomY) < 0) {
			return true;
		}

		// the bottom block also covers everything below its last row
		if (isBottomBlock && Float.compare(yAxis, bottomY) >= 0) {
			return true;
		}
		// The top block also answers for y above its own top.
		if (isTopBlock && Float.compare(yAxis, topY) < 0) {
			return true;
		}
		return false;
	}

	/**
	 * link the block that follows this one
	 */
	public void linkNext(RowBlock p) {
		if (p != null) {
			this.nextBlock = p;
			// The next block's offsetBegin must be set first, since the end offset is derived from
			// it as one byte before.
			this.offsetEnd = p.offsetBegin - 1;
			this.isBottomBlock = false;
		}
	}

	public void setVtdDoc(com.ximpleware.VTDNav doc) {
		this.vtdDoc = doc;
	}

	boolean isAboveY(float yAxis) {
		if (state != BlockState.PREPARSEDONE) {
			return true;
		}
		return Float.compare(yAxis, topY) < 0;
	}

	/**
	 * Changes for rows past lastRowId in the bottom block first create the blank rows up to them;
	 * changes whose row is not in this block stay unapplied.
	 */
	public void applyPending() {
		// attach recorded changes to their rows
		pending.forEach(new CellRecorder.Listener() {

			@Override
			public void onChange(CellChange f) {
				CellContext row = getRowByIdExtend(f.cell.rowId);
				if (row != null) {
					f.cell.setRow(row);
					f.cell.apply();
				}
			}

		});
	}

	public void recycle() {
		Log2.debug(tag, "recycle ..." + blockIndex + " " + sheet.getName());
		// Only the parsed document is released; rows stay, and getVtdDoc reloads the bytes when
		// next needed.
		if (vtdNav != null) {
			vtdNav.clear();
			vtdNav = null;
			vtdDoc = null;
		}
	}

	boolean isRowAbove(int rowNum) {
		if (state != BlockState.PREPARSEDONE) {
			return true;
		}
		return rowNum < firstRowId;
	}

	boolean coversRowId(int rowNum) {
		if (state != BlockState.PREPARSEDONE)
			return false;
		if (rowNum >= firstRowId && rowNum <= lastRowId) {
			return true;
		}
		return isBottomBlock && rowNum > lastRowId;
	}

	public void forEachRow(int rowNum, RowVisitor visitor) throws DocException {
		// rowNum is used as a position in rows, not as a row number; the walk stops at the list
		// end, at a row whose isEnd is true, or when the visitor returns false.
		for (int r = rowNum; r < rows.size()
				&& !((BaseRow) rows.get(r)).isEnd()
				&& visitor.visit(rows.get(r)); r++) {
		}
	}

	private byte[] readBlockBytes(InputStream is) {
		byte[] arrByte = null;
		if (is == null)
			return null;

		try {
			Log2.debug(tag, "mOffsetBegin:" + offsetBegin + " mOffsetEnd："
					+ offsetEnd + " mIsBottomBlock:" + isBottomBlock
					+ " mIsTopBlock:" + isTopBlock + " len:" + is.available());
			byte[] header = SheetRowProvider.worksheetHeader.getBytes();
			byte[] footer = SheetRowProvider.worksheetFooter.getBytes();

			// A null range still yields a document made of the header and footer alone; any
			// exception ends with null.
			arrByte = SheetSplitter.readRange(is, offsetBegin, offsetEnd);

			// with header and tail
			if (arrByte == null) {
				arrByte = new byte[header.length + footer.length];
				System.arraycopy(header, 0, arrByte, 0, header.length);
				System.arraycopy(footer, 0, arrByte, header.length,
						footer.length);
			} else {
				byte[] temp = new byte[header.length + arrByte.length
						+ footer.length];
				System.arraycopy(header, 0, temp, 0, header.length);
				System.arraycopy(arrByte, 0, temp, header.length, arrByte.length);
				System.arraycopy(footer, 0, temp, header.length
						+ arrByte.length, footer.length);
				arrByte = temp;
			}

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return arrByte;

	}

	public com.ximpleware.VTDNav getVtdDoc() {
		if (initVtd()) {
			return vtdDoc;
		}
		return null;
	}

	public CellContext createRowAfter(int firstId) {
		// With bottomY 400, lastRowId 20 and height 20, row 23 gets bottom 400 + 3 * 20 = 460 and
		// top 440, the same span getRowByYAxis estimates.
		float row = this.bottomY + (firstId -this.lastRowId) * getDefaultRowHeight();
		CellContext rbi = new CellContext(sheet,
				firstId, row -getDefaultRowHeight(), row, getDefaultRowHeight(), null, false, null,
				-1);
		rbi.setBlock(this);
		rbi.setBlank(true);
		rbi.loaded = true;
		return rbi;
	}

	public void parse() throws DocException {
		Log2.debug(tag, "[Parse Service]onParse block ...bytes:" + (offsetEnd - offsetBegin));
		boolean valid = initVtd();
		if (!valid) {
			Log2.debug(tag, "[Parse Service]onParse block ...setOptions vtd failed!");
			return;
		}

		try {
			int startIndex = 0;
			float offset = 0;
			// Positions and numbering continue from the previous block, so that block must already
			// be parsed; the first block starts at y 0.
			if (prevBlock != null) {
				offset = prevBlock.bottomY;
				this.bottomY = this.topY = offset;
				startIndex = prevBlock.lastRowId;
			} else {
				this.bottomY = this.topY = 0f;
			}

			// The parse exceptions caught below are swallowed and leave state INIT; a DocException
			// passes to the caller.
			sheet.checkCancelled();
			synchronized (vtdDoc) {
				WorksheetParser.parseRows(sheet, this, vtdDoc, startIndex,
						offset);
			}
			applyPending();
			state = BlockState.PREPARSEDONE;

			owner.updateBounds(lastRowId, bottomY);
			Log2.debug(tag, "[Parse Service]Parse block done, row:["
					+ firstRowId + ", " + lastRowId + "]" + ", pos:["+ topY
					+ ", " + bottomY + "]");
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (com.ximpleware.XPathEvalException e) {
			e.printStackTrace();
		} catch (com.ximpleware.XPathParseException e) {
			e.printStackTrace();
		} catch (com.ximpleware.NavException e) {
			e.printStackTrace();
		}
	}

	public void registerListener(final MergeRegions merges) {
		// Runs once per block: each merge range is attached to every row of it that this block
		// holds.
		if (merges != null && listenerAdded == false) {
			if (merges != null) {
				merges.forEachRange(new MergeRegions.RegionVisitor() {

					@Override
					public void visit(MergeRegions.MergeRange r) {
						for (int i = r.firstRow; i <= r.lastRow; i++) {
							Integer rowIndex = rowIndexById.get(i);
							if (null != rowIndex) {
								rows.get(rowIndex).addMerge(r);
							}
						}
					}

				});
			}
			listenerAdded = true;
		}

	}

	@Override
	public void onBlankRows(int firstRow, int lastRow) {
		// A firstRowId of zero or less means no row has been recorded yet.
		if (firstRowId <= 0) {
			firstRowId = firstRow;
		}
		// With bottomY 100 and height 20, rows 5 and 6 span 100 to 120 and 120 to 140, leaving
		// bottomY at 140; row numbers already present are skipped.
		for (int number = firstRow; number <= lastRow; number++) {
			if (null != rowIndexById.get(number)) {
				continue;
			}

			float row = this.bottomY + getDefaultRowHeight();
			CellContext rbi = new CellContext(sheet, number,
					this.bottomY, row, getDefaultRowHeight(), null, false, null, -1);
			bottomY = row;
			rbi.setBlock(this);
			rbi.setBlank(true);
			rbi.loaded = true;
			rows.add(rbi);
			rowIndexById.put(number, rows.size() - 1);
			lastRowId = number;
		}
	}

	@Override
	public void onError(int rowNum, String error, Exception ex) {

	}

	public Bundle getRowBounds(int rowNum) {
		Bundle bundle = null;
		if (rowNum < 0) {
			return null;
		}
		if (isBottomBlock && rowNum > lastRowId) {
			// With lastRowId 20 and height 20, row 23 gives top (23 - 20 - 1) * 20 = 40 and bottom
			// 60.
			float top = (rowNum - lastRowId -1) * getDefaultRowHeight();
			bundle = new Bundle();
			bundle.putFloat("top", top);
			bundle.putFloat("bottom", top + getDefaultRowHeight());
			return bundle;
		}
		Integer index = rowIndexById.get(rowNum);
		CellContext rbi = null;
		if (null != index) {
			rbi = rows.get(index);
		}
		if (rbi != null) {
			bundle = new Bundle();
			bundle.putFloat("top", rbi.getTop());
			bundle.putFloat("bottom", rbi.getBottom());
		}
		return bundle;
	}

	@Override
	public void onRow(RowInfo ri) {
		String row = ri.rowNumber;
		if (row == null)
			return;

		// A non-numeric row number throws NumberFormatException, which parse catches.
		int number = Integer.valueOf(row);
		CellContext rbi = null;
		Integer index = rowIndexById.get(number);
		if (null != index) {
			// A repeat of the last row only refreshes its style, spans, hidden flag and format,
			// and only when the current element has a c child; other repeats are ignored.
			if (lastRowId == number) {
				try {
					if (vtdDoc.toElement(2, "c")) {
						vtdDoc.toElement(1);
						rbi = rows.get(index);
						rbi.styleId = ri.styleId;
						rbi.spans = ri.spans;
						rbi.hidden = ri.isHidden();
						rbi.customFormat = ri.customFormat;
					}
				} catch (com.ximpleware.NavException e) {
					e.printStackTrace();
				}
			}
			return;
		}
		if (firstRowId <= 0) {
			firstRowId = number;
		}
		boolean hidden = ri.isHidden();
		float height = ri.getHeight(getDefaultRowHeight());
		float rowTop = this.bottomY;
		// A hidden row keeps its height value but takes no vertical space, so the next row starts
		// at the same y.
		if (!hidden) {
			this.bottomY = rowTop + height;
		}
		rbi = new CellContext(sheet, number,
				rowTop, this.bottomY, height, ri.spans, hidden,
				ri.customFormat, ri.styleId);
		rbi.setBlock(this);
		rows.add(rbi);
		rowIndexById.put(number, rows.size() - 1);
		lastRowId = number;
		latestRowId = number;

	}

	public void writeBlock(OutputStream ops, CellListener container)
			throws com.ximpleware.ModifyException, com.ximpleware.XPathEvalException, com.ximpleware.XPathParseException,
			com.ximpleware.NavException, com.ximpleware.TranscodeException, IOException {
		// Writes nothing without changes, and does not load the document itself, so getVtdDoc or
		// parse must have run first.
		if (pending.hasChanges()) {
			synchronized (vtdDoc) {
				com.ximpleware.AutoPilot handler = new com.ximpleware.AutoPilot(vtdDoc);
				pending.writeTo(ops, vtdDoc, handler, container);
			}
		}
	}

	public String toXmlString(CellListener container)
			throws com.ximpleware.ModifyException, com.ximpleware.XPathEvalException, com.ximpleware.XPathParseException,
			com.ximpleware.NavException, com.ximpleware.TranscodeException, IOException {
		String block = null;
		if (pending.hasChanges()) {
			if (!initVtd()) {
				throw new IOException("block bytes could not be loaded: " + blockIndex);
			}
			ByteArrayOutputStream ops = new ByteArrayOutputStream();
			synchronized (vtdDoc) {
				com.ximpleware.AutoPilot handler = new com.ximpleware.AutoPilot(vtdDoc);
				pending.writeTo(ops, vtdDoc, handler, container);
			}
			block = ops.toString();
			// Keeps only the text between the sheetData tags; 11 is the length of the opening tag.
			int begin = block.indexOf("<sheetData>");
			int end = block.indexOf("</sheetData>");
			block = block.substring(begin + 11, end);
		} else {
			InputStream in = owner.openSheetStream();
			byte[] rows = SheetSplitter.readRange(in, offsetBegin, offsetEnd);
			in.close();
			// Without changes the raw range is returned, decoded with the platform default
			// charset.
			block = (rows != null ? new String(rows) : null);
		}
		return block;
	}

	/**
	 * collect the cells of this block whose text contains the search key,
	 * continuing after the last visited row and checking at most 100 rows
	 * 
	 * @param search
	 *            search state, also receives the matches
	 * @param ncr
	 *            formatter for the cell text
	 */
	public void collectMatches(final TextSearchRecorder.SearchState search,
			final CellFormatter ncr) {
		try {
			// Resumes after the row position stored for this block; at most 100 rows are checked
			// per call, and the position is saved before hidden or null rows are skipped, so they
			// count too.
			int index = search.getRowMatch(blockIndex);
			if (hasAllRows(search))
				return;

			int maxCount = 100;
			for (index += 1; index < rows.size(); index++) {
				if (maxCount-- == 0)
					break;
				CellContext row = rows.get(index);
				search.putRowMatch(blockIndex, index);
				if (row == null || row.hidden)
					continue;
				if (!row.loaded) {
					row.loadCells(0, Integer.MAX_VALUE);
				}
				final ArrayList<Integer> matches = new ArrayList<Integer>();
				row.forEachCell(sheet, new CellContext.CellVisitor() {
					@Override
					public void visitCell(SheetCell cell) {
						if (ncr.isColumnHidden(cell.getColumnIndex()))
							return;
						String text = ncr.format(ncr.getDefaultFormat(), cell,
								null);
						if (TextUtils.isEmpty(text)) {
							return;
						}
						// Plain case-sensitive substring match; cells in hidden columns and empty
						// texts never match.
						if (text.indexOf((search.key)) >= 0) {
							matches.add(cell.getColumnIndex());
						}
					}
				});
				if (!matches.isEmpty()) {
					search.addMatches(row.rowId, matches);
				}
			}
		} catch (DocException e) {
			e.printStackTrace();
		}
	}

	/**
	 * returns if all corresponding rows have been visited
	 */
	public boolean hasAllRows(TextSearchRecorder.SearchState searchState) {
		if (this.rows.isEmpty()) {
			return true;
		}
		// True once the stored position reaches the last list index, e.g. 9 for a block of 10
		// rows.
		return searchState.getRowMatch(this.blockIndex) >= (this.rows.size() - 1);
	}

	/** A formula cell read from one of the block's rows (SheetRowProvider.shareFormula). */
	void shareFormula(SheetCell cell) throws DocException {
		if (owner != null) {
			owner.shareFormula(cell);
		}
	}

	public void applyRowOptions(int startRow, CellStyle2 options) {
		owner.addSheetItem(startRow, options);
	}

	public void addFilter(FormatApplier filter) {
		pending.addFilter(filter);
	}

	public void addChange(CellChange rc) {
		pending.add(rc);
		owner.pushModification(this);
	}

}
