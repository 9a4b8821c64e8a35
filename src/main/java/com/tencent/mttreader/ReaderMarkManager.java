/*
 * Keeps two lists of ReaderMark: notes in marks and hot points in hotMarks. They are filled from
 * IReaderNote and IReaderHotNotePoint arrays, and each offset is turned into a position with
 * reader.positionAt. Entries whose start or end position is not valid are logged and dropped.
 * Lookups return marks covering a position, marks matching or crossing a selection, and hot points
 * inside a range. filterMarks stops at the first mark that starts after the position, so it
 * depends on the order in which insertMark places entries.
 */
package com.tencent.mttreader;

import android.text.TextUtils;

import com.tencent.mtt.external.reader.IReaderHotNotePoint;
import com.tencent.mtt.external.reader.IReaderNote;

import java.util.ArrayList;

/**
 * 1 维护两个ReaderMark的列表
 * 2 更新两个列表的内容
 * 3 提供对两个列表的搜索功能
 */

public class ReaderMarkManager {
	private final String tag = "ReaderMarkManager";
	
	/*
	 * 两个mark数组
	 * 一个包含所有mark（mark）
	 * 一个仅包含热点（hotMark）
	 * */
	private ArrayList<ReaderMark> marks;
	private ArrayList<ReaderMark> hotMarks;

	/**
	 * Reused by every getHotMarksInRange call. A caller holding the returned list sees it
	 * overwritten by the next call.
	 */
	private ArrayList<ReaderMark> rangeResults = new ArrayList<ReaderMark>();
	private LoadState reader;
	
	
	private void logMessage(String tag,String msg)
	{
		reader.logger.log(tag, msg);
	}
	
	public ReaderMarkManager(LoadState reader)
	{
		this.reader=reader;
		marks = new ArrayList<ReaderMark>();
		hotMarks = new ArrayList<ReaderMark>();
	}
	
	public ReaderMark findMarkById(String uuid) {
		for (ReaderMark mark: this.marks) {
			if (TextUtils.equals(mark.getKey(), uuid)) return mark;
		}
		return null;
	}
	
	public void clearAll() {
		// 清除所有标记
		marks.clear();
		hotMarks.clear();
	}

	public void updateHotNotePoints(IReaderHotNotePoint[] hotNotePoints) {
		for (IReaderHotNotePoint point : hotNotePoints) {
			logMessage(tag, "updateHotNotePointList rmId:" + point.getId() + ", NavId:" + point.getNavId());
			
			addHotNotePoint(point.getId(), point.getNavId(), point.getOffset(), point.getLength(), point.getCount());
		}
	}
	
	/**
	 * State 0 adds, 1 changes the type and 2 deletes. Any other state is logged as ADD, but the
	 * switch matches no case, so the note is ignored.
	 */
	public void updateNotes(IReaderNote[] rmArray) {
		for (IReaderNote note : rmArray) {
			logMessage(tag, "updateMarkList rmId:" + note.getId() + ", NavId:" + note.getNavId() + ", state:" + (note.getState() == 1 ? "MODIFY" : (note.getState() == 2 ? "DELETE" : "ADD")));
			switch (note.getState()) {
			case 0: // 添加
				addMark(note.getId(), note.getNavId(), note.getOffset(), note.getLength(), (byte) note.getType(), note.getContent());
				break;
			case 1: // 更新
				updateMarkType(note.getId(), (byte) note.getType());
				break;
			case 2: // 删除
				removeMark(note.getId());
				break;
			}
		}
	}

	/**
	 * Only the first mark with a matching key is changed. Hot points are not searched.
	 */
	public void updateMarkType(String uuid, byte type) {
		// 更新 marks 中的 type
		for (int i = 0; i < marks.size(); i++) {
			if (TextUtils.equals(marks.get(i).getKey(), uuid)) {
				marks.get(i).setType(type);
				break;
			}
		}
	}

	public void removeMark(String uuid) {
		for (int i = 0; i < marks.size(); i++) {
			if (TextUtils.equals(marks.get(i).getKey(), uuid)) {
				marks.remove(i);
				break;
			}
		}
	}
	
	/**
	 * The end position is the last covered character: offset 10 with length 3 covers 10, 11 and
	 * 12, so the end is at 12. Returns null and inserts nothing when either position is not valid.
	 */
	public ReaderMark addMark(String uuid, int paralIndex, int cIndex, int markLen, byte type, String markStr) {
		ReaderMark m = new ReaderMark(uuid, paralIndex, cIndex, markLen, type, markStr, 0);
		
		m.setStartPos(reader.positionAt(paralIndex, cIndex));
		m.setEndPos(reader.positionAt(paralIndex, cIndex + markLen - 1));

		if (m.getStartPos().isValid() && m.getEndPos().isValid()) {
			insertMark(marks, m);
		} else {
			logMessage(tag, "ReaderMark pos invalidate");
			m = null;
		}
		
		return m;
	}
	
	public void addHotNotePoint(String uuid, int paralIndex, int cIndex, int markLen, int count) {
		ReaderMark m = new ReaderMark(uuid, paralIndex, cIndex,
				markLen, (byte) -1, "", count);
		m.setStartPos(reader.positionAt(paralIndex, cIndex));
		// Unlike addMark, the end is offset + length, one past the last character: offset 10 with
		// length 3 gives an end at 13.
		m.setEndPos(reader.positionAt(paralIndex, cIndex + markLen));
		if (m.getStartPos().isValid() && m.getEndPos().isValid()) {
			insertMark(hotMarks, m);
		} else {
			logMessage(tag, "ReaderMark pos invalidate");
		}
	}
	
	/**
	 * Skips every entry that overlaps the new mark and stops at the first entry that does not. The
	 * new mark goes in before that entry unless the two share a key, in which case nothing is
	 * added. If all entries overlap, the loop ends with i == size and the mark is appended.
	 */
	private void insertMark(ArrayList<ReaderMark> set, ReaderMark mark) {
		if (set.size() == 0) {
			set.add(mark);
		} else {
			int i = 0;
			for (i = 0; i < set.size(); i++) {
				ReaderMark m = set.get(i);

				if (m.overlaps(mark)) continue;

				if (!TextUtils.equals(m.getKey(), mark.getKey())) {
					set.add(i, mark);
				}
				break;
			}
			// 到尾部了
			if (i == set.size()) {
				set.add(mark);
			}
		}
	}

	/**
	 * With null, a new list is built and returned. Otherwise the given list is cleared, filled and
	 * returned, so the caller's list is reused. A mark is kept when p lies within its start and
	 * end, and scanning stops at the first mark that starts after p.
	 */
	public ArrayList<ReaderMark> filterMarks(ArrayList<ReaderMark> marks, CharPosition p) {

		ArrayList<ReaderMark> result;
		if (marks == null)
			result = new ArrayList<ReaderMark>();
		else
			result = marks;

		if (marks == null) {
			// 1 找到所有的mark
			for (ReaderMark mark : this.marks) {
				if (p.isBefore(mark.getStartPos()))
					return result;
				else if (p.isBeforeOrEqual(mark.getEndPos()))
					result.add(mark);
			}
		} else {
			result.clear();
			for (ReaderMark mark : this.marks) {
				if (p.isBefore(mark.getStartPos()))
					break;
				else if (p.isBeforeOrEqual(mark.getEndPos()))
					result.add(mark);
			}
		}

		return result;
	}

	/**
	 * found is the last mark whose bounds equal the selection exactly. sDeleteIds gets the keys of
	 * exact matches of type 0 or 2, appended with no separator. sReplaceIds gets the
	 * comma-separated keys of marks whose type is not 0 and that touch the selection [p, e].
	 */
	public ReaderMark findMarkAt(CharPosition p, CharPosition e, StringBuilder sReplaceIds, StringBuilder sDeleteIds) {

		ReaderMark found = null;
		for (ReaderMark mark : this.marks) {
			CharPosition pa = mark.getStartPos(), pb = mark.getEndPos();
			if (pa.equals(p) && pb.equals(e)) {
				found = mark;
			}
			
			// 检测与选择区间相同的标记
			if ((mark.getType() == 0 || mark.getType() == 2) && pa.equals(p) && pb.equals(e)) {
				sDeleteIds.append(mark.getKey());
			}
			
			// 检测与选择区间相交的标记
			if (mark.getType() != 0 && p.isBeforeOrEqual(pb) && !e.isBefore(pa)) {
				sReplaceIds.append(mark.getKey() + ",");
			}
		}
		
		// Removes the comma written after the last key.
		if (sReplaceIds.length() > 0)
			sReplaceIds.deleteCharAt(sReplaceIds.length() - 1);
		
		return found;
	}
	
	public ArrayList<ReaderMark> getHotMarksInRange(CharPosition pStart, CharPosition pEnd) {
		rangeResults.clear();
		
		for (ReaderMark mHot : hotMarks) {
			CharPosition _p = mHot.getStartPos();
			
			// 检测选择区间中的hot点
			if (pStart.isBeforeOrEqual(_p) && _p.isBefore(pEnd)) {
				rangeResults.add(mHot);
			}
		}
			
		return rangeResults;
	}

}
