/*
 * Describes one level of a multilevel list and computes the numbering text of paragraphs that use
 * it. Setters take raw string attribute values and parse the numbers; when parsing fails, the
 * previous value is kept. NumberingTable.setLevel links a level to its table, and the table keeps
 * paragraph order. Until that link exists, registering, removing and finding the previous
 * paragraph do nothing or return null. buildNumberText combines the previous paragraph's counters
 * with this level's settings and passes the filled pattern to the formatter.
 */
package app.text.style;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import app.document.util.ColorFormat;

public class NumberingLevel {
	private int level;                //多级列表索引
	private String styleName;
	private String numFmt;
	private String formatPattern;    //序号格式，其中的%n将被替换为各级序号
	private boolean legal;
	private int restartAfter;
	private String lvlText;
	private int startAt;        //列表编号起始值
	/**
	 * With no max level set, every level counts as below the maximum.
	 */
	private int maxLevel = Integer.MAX_VALUE;
	private ListNumberFormatter formatter;

	public NumberingLevel() {
	}

	public void setLevel(String v) {
		if (!TextUtils.isEmpty(v)) {
			try {
				level = Integer.parseInt(v);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	public int getLevel() {
		return level;
	}

	public boolean isLegal() {
		return legal;
	}

	public void setRestartAfter(String v) {
		if (!TextUtils.isEmpty(v)) {
			try {
				restartAfter = Integer.parseInt(v);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	public void setFormatPattern(String formatPattern) {
		this.formatPattern = formatPattern;
	}

	public void setLvlText(String lvlText) {
		this.lvlText = lvlText;
	}

	public void setMaxLevel(String v) {
		if (!TextUtils.isEmpty(v)) {
			try {
				maxLevel = Integer.parseInt(v);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	public void setStartAt(String v) {
		if (!TextUtils.isEmpty(v)) {
			try {
				startAt = Integer.parseInt(v);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	public void setNumFmt(String numFmt) {
		this.numFmt = numFmt;
	}

	public int getMaxLevel() {
		return maxLevel;
	}

	public int getStartAt() {
		return startAt;
	}

	public String getNumFmt() {
		return numFmt;
	}

	public void setLegal(String legalized) {
		legal = ColorFormat.isTrue(legalized);
	}

	public void setStyleName(String styleName) {
		this.styleName = styleName;
	}

	public int getRestartAfter() {
		return restartAfter;
	}

	public String getFormatPattern() {
		return formatPattern;
	}

	public String getStyleName() {
		return styleName;
	}

	public String getLvlText() {
		return lvlText;
	}

	private MeasureContext paragraphProperties;
	private RunProperties runProperties;

	public MeasureContext getParagraphProperties() {
		return this.paragraphProperties;
	}

	public RunProperties getRunProperties() {
		return runProperties;
	}

	public void registerParagraph(TextParagraph paragraph) {
		if (null != table) {
			table.addParagraph(paragraph);
		}
	}

	public void unregisterParagraph(TextParagraph paragraph) {
		if (null != table) {
			table.removeParagraph(paragraph);
		}
	}

	public void insertParagraphBefore(TextParagraph paragraph, TextParagraph next) {
		if (null != table) {
			table.insertParagraphBefore(paragraph, next);
		}
	}


	public void setFormatter(ListNumberFormatter formatter) {
		this.formatter = formatter;
	}

	public ListNumberFormatter getFormatter() {
		return formatter;
	}

	public void setParagraphProperties(MeasureContext paragraphProperties) {
		this.paragraphProperties = paragraphProperties;
	}

	public void setRunProperties(RunProperties runProperties) {
		this.runProperties = runProperties;
	}

	/**
	 * 根据前一段落的序号计算本段落的序号文本
	 */
	public String buildNumberText(TextParagraph previous, TextParagraph paragraph) {
		if (TextUtils.isEmpty(formatPattern)) return "";
		if (null == paragraph) return "";
		// The paragraph's counter list must already exist; TextParagraph.getText creates it before
		// calling here.
		ArrayList<Integer> counters = paragraph.getNumberCounters();
		counters.clear();//计算paragraph节点使用的序列号取值
		int lev = paragraph.getLevel();
		// Below maxLevel, a paragraph continues the previous count only when it is not deeper than
		// the previous paragraph. At or past maxLevel, it continues whenever the numId matches and
		// a counter exists.
		boolean continue0 = maxLevel > lev;
		int ownStart = startAt;
		// Placeholders are one or more % signs followed by digits, such as %1 or %2, taken in
		// pattern order.
		List<String> result = ColorFormat.findMatches(formatPattern, "\\%+\\d+");
		if (null != result) {
			if (null != previous) {
				ArrayList<Integer> previousCounters = previous.getNumberCounters();
				if (null != previousCounters) {
					counters.addAll(previousCounters);
					if (counters.size() > lev && paragraph.getNumId() == previous.getNumId()
							&& (!continue0 || lev <= previous.getLevel())) {
						int num = counters.get(lev) + 1;
						ownStart = num;
					}
				}
			}
			// Pads missing shallower levels with 1 so that index lev exists. Example: previous
			// counters [3], lev 1 and startAt 1 give [3,1], and the pattern %1.%2. yields 3.1.
			for (int i = 0, c = lev - counters.size() + 1; i < c; i++) {
				counters.add(1);
			}
			if (lev < counters.size()) {
				counters.set(lev, ownStart);
			}
			String value = formatPattern;
			// Placeholders are filled right to left against levels lev, lev-1 and so on. Example:
			// previous counters [3,2] at level 1 with the same numId become [3,3], giving 3.3. for
			// %1.%2.
			for (int i = result.size() - 1; i >= 0 && lev >= 0 && lev < counters.size(); i--, lev--) {
				value = value.replace(result.get(i), String.valueOf(counters.get(lev)));
			}
			if (null != formatter) {
				return formatter.formatNumber(value);
			}
		}
		// An empty pattern, a missing paragraph or a missing formatter all yield an empty string.
		return "";
	}

	private NumberingTable table;

	public void setTable(NumberingTable table) {
		this.table = table;
	}

	public TextParagraph getPrevious(TextParagraph paragraph) {
		if (null != table) {
			return table.getPreviousParagraph(paragraph);
		}
		return null;
	}
}
