/*
 * One paragraph's items: a chars array of ReaderItem, with a breaks array of the same length
 * holding a break flag for each item. Text is split into items by a line breaker, and drawn items
 * are added one at a time. lines and laidOut hold the layout result, which release clears.
 * startOffset and endOffset locate the paragraph's bytes in the chapter's content source; loadText
 * reads them lazily, and write and read persist only these offsets and flagK2. lock guards setText
 * and release.
 */
package com.tencent.mttreader;

import android.view.View;

import com.tencent.mtt.external.reader.NamespaceConstants;
import com.tencent.mttreader.c0.CharElement;
import com.tencent.mttreader.c0.TableElement;
import com.tencent.mttreader.c0.ViewElement;
import com.tencent.mttreader.d0.a.i.TextStyle;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 段落，保存字符、断行标志和排版后的行
 */
public class ReaderParagraph {
	
	public int startOffset;	
	public int endOffset;	
	public boolean flagK2;
	// kept laid out when the chapter is reset
	public boolean retained;
	
	private boolean laidOut;
	private TextStyle renderer;
	
	private String rawText;
	private String text;
	private int length; 		// 字符数
	private ReaderItem[] chars; 
	
	/**
	 * Index i matches chars[i]. appendChar and updateHeight set 1 for each single item they add.
	 */
	private byte[] breaks; // 断行标志

	public static final byte STATE_NONE = ParagraphState.NONE;
	public static final byte STATE_ACTIVE = ParagraphState.ACTIVE;
	public static final byte STATE_DONE = ParagraphState.DONE;
	public static final byte STATE_ERROR = 3;
	
	public static final String PARAGRAPH_TAG = "ReaderParagraph";
	
	private byte state;
	private byte align;
	private TextLine[] lines;
	private float[] widths;
	public TextChapter layoutHost;
	public int startX;
	public int startY;
	public ReentrantLock lock = new ReentrantLock();
	
	public ReaderParagraph() {
		chars = null;
		length = 0;
		startOffset = endOffset = 0;
		breaks = null;
		flagK2 = false;
	}
	
	public ReaderParagraph(TextChapter layoutHost, String rawText, int startOffset, int endOffset) {
		
		length = 0;
		this.startOffset = startOffset;
		this.endOffset = endOffset;
		
		state = STATE_NONE;
		this.rawText = null;
		this.layoutHost = layoutHost;
		
		this.align = 0;
		
		// When the host has marks, the text is only stored and chars stays null until setText or
		// loadText runs. Otherwise items are built now, using the owner's line-0 style as the
		// renderer.
		if (layoutHost.hasMarks) {
			this.rawText = rawText;
		} else {
			renderer = layoutHost.getOwner().getLine0();
			this.appendText(rawText, 0);
		}
		
	}
		
	public byte[] getBreaks() {
		return breaks;
	}
	
	public int getEndOffset() {
		// Derived from the item count, not from the endOffset field: 10 items give 12.
		return getLength() + 2;
	}
	
	public ReaderItem[] getChars() {
		return this.chars;
	}
	
	public int getLength() {
		return length;
	}
	
	// 没排版时返回0
	public int getLineCount() {
		// lines can stay non-null while laidOut is false, and the count is 0 then.
		return laidOut ? lines.length : 0;
	}
	
	public TextLine[] getLines() {
		return lines;
	}
	
	public TextStyle getRenderer() {
		return renderer;
	}
	
	public int getState() {
		return state;
	}

	/**
	 * getText returns rawText, or "" when it is null. getRawText returns the separate text field
	 * set by setRawText.
	 */
	public String getText() {
		return rawText == null ? "" : rawText;
	}
	
	public String getRawText() {
		return text;
	}
	
	public byte getAlign() {
		return align;
	}
	
	public boolean isLaidOut() {
		return laidOut;
	}
	
	public boolean hasState() {
		return state > STATE_NONE;
	}

	
	public void setLines(TextLine[] lines) {
		this.lines = lines;
	}
	
	/**
	 * Acts only on ACTIVE paragraphs whose host is special and has a listener. It first pushes the
	 * host's metadata to that listener.
	 */
	public void updateHeight() {
		if (state != STATE_ACTIVE) return; 
		
		if (layoutHost.readerListener != null && layoutHost.isSpecial()) {
			NamespaceConstants listener = layoutHost.readerListener;
			listener.setContent(layoutHost.author, 
					   layoutHost.tailText, 
					   layoutHost.hasDotSegment ? layoutHost.language : null, 
					   layoutHost.hasDotSegment ? layoutHost.coverPath : null, 
					   layoutHost.hasBitmap ? layoutHost.sourceName : null, 
					   layoutHost.hasBitmap ? layoutHost.pageIndex : 0,
					   layoutHost.hasEllipsis);
			 // Keeps the paragraph as exactly one ViewElement bound to the listener. An existing
			 // single ViewElement is rebound; any other content is replaced by one item with a
			 // break flag of 1.
			 if (length == 1 && chars[0] instanceof ViewElement) { // 保持一个段落中只有一个PVE
				((ViewElement) chars[0]).setHost(listener);
			 } else {
				length = 1;
				chars = new ReaderItem[length];
				breaks = new byte[length];
				breaks[0] = 1;
				chars[0] = new ViewElement(listener);
			 }
			 // The listener is cast to View, so it must be one. With a height of 300 and an ascent
			 // of 20, the first line's bottom becomes 280.
			 if (laidOut) {
				 TextLine line = getLine(0);
				 line.bottom = ((View)listener).getHeight() - line.ascent;
			 }
		}
	
	}
	
	@Override
	public String toString() {		
		StringBuilder sb = new StringBuilder();
		// Only items of type 3 contribute characters.
		for (int i = 0; i < length; i++)
			if (this.chars[i].getType() == 3)
				sb.append(this.chars[i].getChar());
		return sb.toString();
	}
	
	
	public void setLaidOut(boolean laidOut) {
		this.laidOut = laidOut;
	}

	public void setAlign(byte align) {
		this.align = align;
	}
	
	
	
	/**
	 * \brief 在段落后面添加一段文字
	 * @param text 文字内容
	 * @param index 该文字的起始字符在字符缓冲区的索引
	 */
	public void appendText(String text, int index) {
		int oldLen = length;
		ReaderItem[] oldCs = this.chars;
		byte[] oldBs = this.breaks;
		
		if (text == null) return;

		ReaderLineBreaker breaker = UrlDecoder.getLineBreaker();
		
		length += text.length();
		chars = new ReaderItem[length];
		breaks = new byte[length];
		
		if(oldLen == 0) {
			char[] chars = new char[text.length()];
			text.getChars(0, text.length(), chars, 0);
			breaker.breakLines(chars, 0, text.length(), breaks);
		} else {
			// 复制旧的
			System.arraycopy(oldCs, 0, this.chars, 0, oldLen);
			System.arraycopy(oldBs, 0, this.breaks, 0, oldLen);
			
			// 分割新的，把新的的换行符放到老breaks后面
			byte[] breaks = new byte[text.length()];
			
			char[] chars = new char[text.length()];
			text.getChars(0, text.length(), chars, 0);
			breaker.breakLines(chars, 0, text.length(), breaks);
			System.arraycopy(breaks, 0, this.breaks, oldLen, text.length());
		}

		// 设置字符项
		for (int i = oldLen; i < text.length() + oldLen; i++) {
			// Every new item carries the same index, the one that was passed in.
			this.chars[i] = new CharElement(text.charAt(i - oldLen), index);
		}
	}
	
	/**
	 * \brief 设置段下字符的内容（替换）
	 * \param string 字符串内容
	 * \param charsStartIndex 字符在字符缓冲区的起始索引
	 * */
	public void setText(String rawText, int charsStartIndex) {
		// Clears and rebuilds under the lock. Errors are printed and swallowed, and finally always
		// releases the lock.
		lock.lock();
		try {
			chars = null;
			breaks = null;
			length = 0;
			
			this.rawText = rawText;
			appendText(this.rawText, charsStartIndex);
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			lock.unlock();
		}
		
	}
	
	/**
	 * Copies only chars, breaks, length and the two offsets. The arrays are new, but their items
	 * are shared with other. State, lines, renderer and host keep their defaults, and the lock is
	 * a new instance.
	 */
	public ReaderParagraph(ReaderParagraph other) {
		
		this.chars = (other.chars != null) ? Arrays.copyOf(other.chars, other.length) : null;
		this.breaks = (other.breaks != null) ? Arrays.copyOf(other.breaks, other.length) : null;
		this.length = other.length;
		this.startOffset = other.startOffset;
		this.endOffset = other.endOffset;
	}
	
	/**
	 * \brief 设置段落的每个字符的所在内容文件的索引值
	 * \param index 起始位置
	 * */
	public void setCharsSize(int index) {
		// Gives every item the same index. chars must not be null here.
		for (ReaderItem i : this.chars)
			i.setIndex(index);
	}
	
	
	/**
	 * Makes the image (or another drawn item, such as a rule) the paragraph's next item, with a break allowed at it.
	 */
	public void setImage(ReaderItem image) {
		appendChar(image);
	}

	/**
	 * Grows the arrays by one. The new item gets a break flag of 1, and a null item is ignored.
	 */
	public void appendChar(ReaderItem elem) {
		int oldLen = length;
		ReaderItem[] oldCs = this.chars;
		byte[] oldBs = this.breaks;
		
		if (elem == null) return;

		length += 1;
		
		chars = new ReaderItem[length];
		breaks = new byte[length];
		
		if(oldLen == 0) {
			breaks[0] = 1;
		} else {
			// 复制旧的
			System.arraycopy(oldCs, 0, this.chars, 0, oldLen);
			System.arraycopy(oldBs, 0, this.breaks, 0, oldLen);

			breaks[oldLen] = 1;
		}

		// 设置字符项
		for (int i = oldLen; i < length; i++) {
			this.chars[i] = elem;
		}
	}
	
	

	/**
	 * read must consume the fields in the same order: int, int, boolean.
	 */
	public void write(DataOutputStream stream) throws IOException {
		stream.writeInt(this.startOffset);
		stream.writeInt(this.endOffset);
		stream.writeBoolean(this.flagK2);
	}

	public void read(DataInputStream stream) throws IOException {
		this.startOffset = stream.readInt();
		this.endOffset = stream.readInt();
		this.flagK2 = stream.readBoolean();
	}
	
	/**
	 * Drops the layout but keeps the items. When align is 1, table items also get their cells
	 * reset.
	 */
	public void release() {
		lock.lock();
		try {
			laidOut = false;
			lines = null;
			if (this.getAlign() == 1) {
				for (ReaderItem e: this.chars) {
					if (e instanceof TableElement)
						((TableElement) e).resetCells();
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			lock.unlock();
		}
		
	}
	
	/**
	 * \brief 设置段落的渲染样式
	 * */
	public void setRenderer(TextStyle renderer) {
		this.renderer = renderer;
	}	
	
	/**
	 * renderer must be set. Returns true when the renderer is fixed, or when the paragraph is a
	 * single type-1 item whose line style in rc, looked up by the item's index, is fixed.
	 */
	public boolean canRender(ReaderPageContext rc) {
		if (renderer.isFixed())
			return true;
		else {
			if (chars != null && chars.length == 1 && chars[0] != null) {
				switch (chars[0].getType()) {
					case 1:
						return rc.getLine(chars[0].getIndex()).isFixed();
				}
			}
		}
		return false;
	}
	
	/**
	 * Runs only while chars is null. It reads endOffset - startOffset bytes from startOffset (for
	 * example, 100 to 160 reads 60 bytes) and decodes them with the chapter's charset. A short
	 * read leaves the paragraph empty.
	 */
	public void loadText(TextChapter chapter) {
		try {
			if (this.chars == null)
			{
				int length = this.endOffset - this.startOffset;
				byte[] buffer = new byte[length];
				if (chapter.contentSource.readBytes(buffer, this.startOffset, length) == length) {
					this.setText(new String(buffer, chapter.charsetName), 0);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * \brief 取得段落某一行的状态
	 * */
	public TextLine getLine(int lineindex) {
		// Returns null unless the paragraph is laid out and the index is inside lines.
		if (laidOut && lineindex >= 0 && lineindex < this.lines.length) {
			return this.lines[lineindex];
		} else return null;
	}
	
	/**
	 * \brief 取得段落中的某段字符串
	 * \count 字符串长度
	 * */
	public String getTextRange(int start, int count) {
		// A count of -1 becomes the full length, so with start 0 the whole paragraph is returned.
		if (count == -1) count = length;
		String text = "";
		for (int i = 0; i < count; i++) {
			ReaderItem item = chars[start + i];
			text += item.getChar();
		}
		return text;
	}
	
	public void setState(byte state) {
		this.state = state;
	}
	
	public void setRawText(String text) {
		this.text = text;
	}
	
	
	/**
	 * NONE, ACTIVE and DONE back the STATE_ constants, and STATE_ERROR adds 3. hasState is true
	 * for any state above NONE.
	 */
	public interface ParagraphState {
		public static final byte NONE = 0;
		public static final byte ACTIVE = 1;
		public static final byte DONE = 2;
	}
}
