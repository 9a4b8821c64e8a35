/*
 * Layout record for one line of a paragraph: the range of item indexes it covers, one x position
 * for each index plus a trailing entry in widths, its vertical metrics and the paragraph it
 * belongs to. After layout, setPositions moves the positions to spread the spare space according
 * to a justify mode. Serialization uses the default field-by-field form.
 */
package com.tencent.mttreader;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * \brief 行布局信息
 * */

public class TextLine implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public int startIndex = 0;		// 首字符起始索引（相对段落的字符下标）
	public int endIndex = 0;		// 行尾字符下标

	
	public ArrayList<Float> widths;	// 每个字符的水平起始位置
	public float topOffset;	
	public float top;
	public boolean hasHeader;
	public float bottom;			// 底线
	public float ascent;			// 上坡度
	
	public float left;
	public float right;
	public boolean visible;
	
	private static final int JUSTIFY_NONE = 0;
	private static final int JUSTIFY_LIGHTEN = 2;
	private static final int JUSTIFY_INTERVAL = 3;
	private static final int JUSTIFY_TAIL = 1;
	
	public ReaderParagraph paragraph;	// 行所属的段对象
	
	public boolean flagG;
	
	public boolean flagF;
	
	public TextLine() {
		ascent = 0;
		bottom = 0;
		visible = true;
	}
	
	/**
	 * Copies end - start + 1 positions, so the widths array must hold at least that many; start 2
	 * with end 5 copies 4 entries.
	 */
	public TextLine(int start,
					int end,
					float[] widths,
					ReaderParagraph paragraph,
					float bottom,
					float ascent) {
		this.startIndex = start;
		this.endIndex = end;
		
		if (this.widths == null) {
			this.widths = new ArrayList<Float>();
		} else {
			this.widths.clear();
		}
		for (int i = 0; i < end - start + 1; i++) {
			this.widths.add(widths[i]);
		}
		
		this.bottom = bottom;
		this.ascent = ascent;
		flagG = false;
		flagF = false;
		this.paragraph = paragraph;
		this.visible = true;
	}
	
	/**
	 * Also detaches the line from its paragraph, so the methods that read the paragraph cannot be
	 * used afterwards.
	 */
	public void clearWidths() {
		if (widths != null)
			this.widths.clear();
		this.paragraph = null;
	}
	
	/**
	 * len = endIndex - startIndex, and widths[len] is the trailing position; the constructor
	 * provides exactly len + 1 entries. Modes that are not listed leave the positions unchanged.
	 */
	public void setPositions(float leftOffset, float rightOffset, int justify) {
		int len = this.endIndex - this.startIndex;
		
		switch(justify) {
		case JUSTIFY_NONE:
			// A single item, or a line with flagF set, skips the spread, where len - 1 would be
			// zero. The spread shifts entry i by dist * i: with len 4, left 0 and right 6, dist is
			// 2, so the shifts are 0, 2 and 4, and the trailing entry becomes 6.
			if (flagF || len == 1) {
				// 最后一个字符位置直接设为leftOffset
				this.widths.set(len, leftOffset);
			} else {
				// 各字符按下标均匀偏移
				float dist = (rightOffset - leftOffset)/(len - 1);
				for (int i = 0; i <= len - 1; i++) {
					this.widths.set(i, widths.get(i) + dist * i);
				}
				// 最后一个字符位置设为rightOffset
				this.widths.set(len, rightOffset);
			}
			break;
			
		// Only the trailing entry moves, to leftOffset.
		case JUSTIFY_TAIL:
			// 最后一个字符位置直接设为leftOffset
			this.widths.set(len, leftOffset);
			break;
			
		// Every position moves by half the spare space, centring the line.
		case JUSTIFY_LIGHTEN:
			// 每个字符偏移两端差值的一半
			for (int i = 0; i <= len - 1; i++) {
				this.widths.set(i, this.widths.get(i) + (rightOffset - leftOffset)/2);
			}
			// 最后一个字符位于两端中点
			this.widths.set(len, leftOffset + (rightOffset - leftOffset)/2);
			break;
		
		// Every position moves by the full spare space, aligning the line to the right edge.
		case JUSTIFY_INTERVAL:
			// 每个字符偏移两端差值
			for (int i = 0; i <= len - 1; i++) {
				this.widths.set(i, this.widths.get(i) + (rightOffset - leftOffset));
			}
			// 最后一个字符位置设为rightOffset
			this.widths.set(len, rightOffset);
			break;
		
		default:
			break;
		}
	}
	
	/**
	 * Writes each item followed by a bracketed break value.
	 */
	public String toText() {
		StringBuilder sb = new StringBuilder();
		for (int i = this.startIndex; i < this.endIndex; i++)
		{
			int j = i - this.startIndex;
			sb.append(paragraph.getChars()[i].getChar());
			sb.append("[" + paragraph.getBreaks()[j] + "]");
		}
		
		return sb.toString();
	}
	
	/**
	 * True only for a line of exactly one item whose type is 5.
	 */
	public boolean isSingleImage() {
		if ((this.endIndex - this.startIndex) == 1
		 && paragraph.getChars()[this.startIndex].getType() == 5)	return true;	
		
		return false;
	}
	
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
	}
	
	private void readObject(ObjectInputStream in) throws IOException,ClassNotFoundException {
		in.defaultReadObject();
	}
}
