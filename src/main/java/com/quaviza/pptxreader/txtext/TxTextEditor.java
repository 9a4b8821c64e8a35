/*
 * Keeps an editable copy of a text run with undo support. setText stores the starting text.
 * insertText and deleteCharAt change displayText under a lock, push an UndoEntry and lock the
 * attached paragraph. undo reads the newest entry, applies its text by kind, then unlocks the
 * paragraph and places its cursor at the affected offset. commitInput chooses between insert and
 * delete from the committed string, then forwards the editor and the paragraph's level to
 * TextInputHelper.
 */
package com.quaviza.pptxreader.txtext;

import android.text.TextUtils;

import app.document.util.AndroidHost;

import app.drawing.edit.TextInputHelper;
import app.drawing.edit.UndoEntry;
import app.drawing.edit.Undoable;
import app.drawing.edit.history.UndoStack;

public class TxTextEditor implements Undoable {
	
	
	/**
	 * rawText is the text as set, remapped for finished styles; displayText starts as a copy of it
	 * and is the only text that edits change.
	 */
	private String rawText = ""; //入力テキスト
	private String displayText = ""; //テキスト表示	
	private int cursorPos = 0; //編集カーソルの位置
	
	private TxTextParagraph paragraph = null; //編集段落
	
	/**
	 * Guards displayText and the undo stack in the edit and undo methods; setText does not take
	 * it.
	 */
	private final Object lock = new Object();
		
	public TxTextCharStyle charStyle = new TxTextCharStyle();
	public UndoStack undoStack = new UndoStack();
	
	public boolean modified = false;

	public void setParagraph(TxTextParagraph p) {
		paragraph = p;
	}
	
	public String getDisplayText() {
		return displayText;
	}
	
	public int getLength() {
		return displayText.length();
	}
	
	public boolean canUndo() {
		return undoStack.hasEntries();
	}
	
	// 文字スタイル設定
	public void setCharStyle(TxTextCharStyle src) {
		
		charStyle.bold = src.bold;
		charStyle.italic = src.italic;
		charStyle.underline = src.underline;
		charStyle.strikeout = src.strikeout;
		
		charStyle.color = src.color;
		charStyle.fontSize = src.fontSize;
		
		charStyle.baseline = src.baseline;
		charStyle.spacing = src.spacing;
		
		// フォント設定
		charStyle.font = src.font;
		
	}
	
	// テキストの内容
	public void setText(String txt) {
		
		if (txt == null) txt = "";
		// Example with a finished style: 'A' (0x41) becomes 0xF041; characters above 0xFF pass
		// through unchanged.
		if (charStyle.isFinished()) {

			// 0x00FF以下の文字を0xF000台へ変換する
			char[] chars = txt.toCharArray();
			int charsLen = chars.length;
			
			for (int i=0; i<charsLen; i++) {
				char ch = chars[i];
				if (ch <= 0x00FF) {
					int mask = ch & 0x0000FF;
					mask |= 0x00F000;
					chars[i] = (char)mask;
				}
			}			
			rawText = new String(chars);
		} else {
			rawText = txt;
		}
		
		displayText = new String(rawText);
	}
	
	// テキストを挿入する
	public void insertText(String text, int offset) {
		
		synchronized(lock) {
			
			UndoEntry action = new UndoEntry();
			action.position = offset;
			// Example: inserting "ab" at offset 3 records the span 3 to 5.
			action.endPosition = offset + text.length();
			action.text = text;
			
			action.prepareInsert();
			
			// offset must lie within 0..length; otherwise substring throws before the stack is
			// touched.
			String text1 = displayText.substring(0, offset);
			String text2 = displayText.substring(offset, displayText.length());
			
			displayText = text1 + text;
			displayText += text2;
			
			undoStack.push(action);
			
			if (paragraph != null) {
				paragraph.lock();
			}
		}		
	}
	
	/**
	 * 指定位置の直前の一文字を削除する
	 */
	public void deleteCharAt(int offset) {
		
		synchronized(lock) {
			
			if (TextUtils.isEmpty(displayText)) {
				return;
			}
			// There is no char before offset 0, so nothing is deleted there.
			if (offset > displayText.length()) return;
			// Offsets outside 1..length are ignored, and no undo entry is pushed.
			if (offset < 1) return;
			
			UndoEntry action = new UndoEntry();
			// Example: offset 3 removes the character at index 2 and records the span 2 to 3
			// together with that character.
			action.position = offset - 1;
			action.endPosition = offset;
			action.text = displayText.substring(offset - 1, offset);
			
			action.prepareDelete();
			undoStack.push(action);
			
			String text1 = null;
			String text2 = null;
			
			text1 = displayText.substring(0, offset - 1);
			text2 = displayText.substring(offset, displayText.length());
			displayText = text1 + text2;
			
			if (paragraph != null) {
				paragraph.lock();
			}
		}		
	}
	
	/**
	 * 直前の操作を元に戻す
	 */
	@Override
	public void undo() {
		
		synchronized(lock) {
			
			if (undoStack.hasEntries()) {
				
				UndoEntry action = undoStack.get(undoStack.size() - 1);
				
				String text1 = null, text2 = null;
				
				int offset = 0;
				
				// An insert-kind entry puts its text back at its position, and the cursor goes
				// after it. Example of the other kind: "abcd" with span 1 to 3 becomes "ad", with
				// the cursor at 1.
				if (action.isInsert()) {
					text1 = displayText.substring(0, action.position);
					text2 = displayText.substring(action.position, displayText.length());
					displayText = text1 + action.text;
					displayText += text2;
					
					offset += action.position;
					offset += action.text.length();
					
				} else {
					// Expect delete method
					text1 = displayText.substring(0, action.position);
					text2 = displayText.substring(action.endPosition, displayText.length());
					displayText = text1;
					displayText += text2;
					
					offset += action.position;					
				}
				
				// Without an attached paragraph the text still changes, but no cursor is placed.
				if (paragraph != null) {
					paragraph.unlock();
					paragraph.setRunCursor(true, this, offset);
				}
			}
		}
	}
	
	public void commitInput(AndroidHost host, String str, int offset, boolean completing) {
		
		// 文字列が空なら削除、それ以外は挿入
		if (TextUtils.isEmpty(str)) {
			// An empty or null string deletes the character before offset; anything else is
			// inserted at offset.
			deleteCharAt(offset);
		} else {
			insertText(str, offset);
		}
		
		// Issue following input method manager command
		int level = -1;
		// level stays -1 when no paragraph is attached.
		if (paragraph!=null) {
			level = paragraph.getLevel();
		}
		
		TextInputHelper.commit(host, this, completing, level);
	}

}
