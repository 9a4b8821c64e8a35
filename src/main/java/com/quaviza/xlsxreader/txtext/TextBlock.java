/*
 * Lays out, draws and selects a vertical stack of paragraphs inside a frame whose margins and
 * vertical alignment come from frameStyle. The applyStyle methods push frame settings into each
 * paragraph and lay it out at the frame width minus the side margins. draw records originX and
 * originY, the canvas position of the text area, and each paragraph's top. selectRange, appendPath
 * and getLastParagraphHeight map between canvas and block coordinates through that origin, so they
 * give usable positions only after draw has run.
 */
package com.quaviza.xlsxreader.txtext;

import app.drawing.shape.DrawCallback;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TextBlock {
	public TextLayoutStyle frameStyle = new TextLayoutStyle();
	
	private List<TxTextParagraph> paragraphs = new ArrayList<TxTextParagraph>();
	
	/**
	 * (-1, -1) marks a missing selection point; getSelectStart and getSelectEnd return false while
	 * either coordinate is -1.
	 */
	PointF selectStart = new PointF(-1,-1);
	PointF selectEnd = new PointF(-1,-1);
	
	/**
	 * Canvas position of the text area's top-left corner, written by draw and zero until then.
	 */
	float originX = 0.0f;
	float originY = 0.0f;
	
	float selectStartY = 0.0f;
	float selectEndY = 0.0f;
	String selectedText = "";
	
	public float getSelectEndY() {
		return selectEndY;
	}
	
	public String getText(){
		String text = "";
		for(TxTextParagraph para : paragraphs){
			text+=para.getText();
		}
		return text;
	}
	
	public String getSelectedText() {
		return selectedText;
	}
	
	public float getSelectStartY() {
		return selectStartY;
	}

	/**
	 * 获取自身高度
	 */
	public float getTotalHeight(){
		float height = 0.0f;
		for(TxTextParagraph paragraph : paragraphs){
			height +=paragraph.measureHeight(0);
		}
			
		return height;
	}
		
	/**
	 * The new paragraph takes the block's current indent level, which is -1 until setIndentLevel
	 * is called.
	 */
	public void addParagraph(TxTextParagraph paragraph) {
		paragraphs.add(paragraph);
		paragraph.setIndentLevel(indentLevel);
	}

	public void invalidate(){
		for(TxTextParagraph paragraph : paragraphs){
			paragraph.invalidate();
		}
		
	}

	/** Lets the paragraphs' line layouts go; the next layout or measure builds them again. */
	public void release() {
		invalidate();
	}

	/**
	 * 获取当前文本块所占据的高度，根据宽度来计算
	 */
	public float measureHeight(float width){
		float height = 0.0f;
		// Example: width 200 with side margins 10 and 10 measures paragraphs at 180, and the top
		// and bottom margins are then added to their summed heights.
		float textWidth = width - frameStyle.marginLeft - frameStyle.marginRight;
		
		//需要计算每个段落的高度
		for(TxTextParagraph paragraph : paragraphs){
			height +=paragraph.measureHeight(textWidth);
		}
		
		return height + frameStyle.marginTop + frameStyle.marginBottom;
	}

	/**
	 * 把第一个段落的轮廓添加到Path中，并平移到文本块的原点
	 */
	public void appendPath( Path path ) {
		TxTextParagraph para = null;
		// Only the first paragraph is used; the loop breaks after one element and leaves para null
		// for an empty block.
		for(Iterator<TxTextParagraph> it=paragraphs.iterator(); it.hasNext();){
			para = it.next();
			break;
		}

		if(para !=null){
			para.appendPath(path,0);
		}
		
		// The whole path is shifted by the origin, including anything the caller had already put
		// in it.
		if(!path.isEmpty()){
			Matrix m = new Matrix();
			m.postTranslate(originX, originY);
			path.transform(m);
		}
		return ;
	}
	
	public void clearSelection() {
		selectStart.set( -1, -1 );
		selectEnd.set( -1, -1 );
		selectedText = "";
		for(TxTextParagraph paragraph : paragraphs){
			paragraph.clearSelection();
		}
	}
	
	public void selectRange(Path path,float x1, float y1, float x2, float y2) {
		Iterator<TxTextParagraph> itor = paragraphs.iterator();
		float x,y;
		x = x1 - originX;
		y = y1 - originY;
		x1 = x2 - originX;
		y1 = y2 - originY;
		// Swaps x only when the first point is below the second; otherwise y is
		// swapped and x kept.
		if(y>y1){
			float xx = x;
			x = x1;
			x1 = xx;
		}else{
			float yy = y;
			y = y1;
			y1 = yy;
		}
		String text1 = "selectpoint:x1="+x1+",y1="+y;
		String text2 = "selectpoint:x="+x+",y="+y1;
		// Either branch leaves (x, y1) as the upper point and (x1, y) as the lower one: points
		// (50, 120) and (10, 40) at origin zero give y 120, x1 50, y1 40, x 10. An upper point
		// above the block is clamped to 0, and when the lower point is above it too the method
		// returns before clearing, keeping the earlier selection.
		if (y1 < 0) {
		      y1 = 0.0F;
		}
		if (y < y1 || y < 0.0F) {
		      return;
		}
		selectStart.set( -1, -1 );
		selectEnd.set( -1, -1 );
		selectStartY = -1;
		selectEndY = -1;
		selectedText = "";
		path.reset();
		float begin = 0;
		float end = 0;
		// begin and end bracket the current paragraph's vertical span in block coordinates; python
		// holds its height.
		float python = 0;
		int startOffset = -1, endOffset = -1;
		int i = -1;		
		int size=paragraphs.size();

		while (itor.hasNext()) {
			i++;
			TxTextParagraph paragraph = itor.next();
			//只计算本段落的高度
			python = paragraph.measureHeight(0);
			//累加高度
			end += python;
			String text3 = "selectpoint:end="+end+",begin="+begin;
			//指定高度在区间内,对选区进行计算
			if( begin <= y1 && y1 <= end ) {
				
				// The paragraph holding the upper point gives both offsets; the lower point's
				// lookup gets the last-paragraph flag only for the final paragraph.
				startOffset = paragraph.getOffsetAt(x, y1, false);
				endOffset = paragraph.getOffsetAt(x1, y, i==size-1);
				// When both points hit the same valid offset, neighbouring offsets are tried,
				// first for the end and then for the start, to widen the range around it.
				if (startOffset == endOffset&&startOffset!=-1) {
					endOffset =paragraph.getNeighborOffset(startOffset,false);
					if (startOffset == endOffset) {
						startOffset =paragraph.getNeighborOffset(endOffset,true);
					}
				}
				// A reversed range is collapsed to an empty one at startOffset.
				if (startOffset > endOffset) {
					endOffset = startOffset;
				}
				//生成选区路径
				paragraph.appendSelectionPath(path, startOffset, endOffset);
				//得到选择起点和终点的位置
				paragraph.getOffsetPoint(selectStart, startOffset, true);
				paragraph.getOffsetPoint(selectEnd, endOffset, false);
				String text4 = "selectpoint:startx="+selectStart.x+",endx="+selectEnd.x+",startOffset="+startOffset+",endOffset="+endOffset;
				selectStartY = paragraph.getOffsetY(startOffset);
				selectEndY = paragraph.getOffsetY(endOffset);
				selectedText += paragraph.getSubText(startOffset, endOffset);
			}else{
				//如果选择开始点
				if(startOffset>=0){
					//将选择这部分的path起始点设置为0,所以这一步选择是用于多行的
					endOffset = paragraph.getOffsetAt(x1, y, !itor.hasNext());
					paragraph.appendSelectionPath(path, 0, endOffset);
					paragraph.getOffsetPoint(selectEnd, endOffset, false);
					if(endOffset>0){
						selectEndY = paragraph.getOffsetY(endOffset);
						selectedText += paragraph.getSubText(0, endOffset);
					}
				}
			}
			begin+= python;
		}
		// Results are shifted back to canvas coordinates only when some selection path was built.
		if(path.isEmpty()==false){
			Matrix m = new Matrix();
			m.postTranslate(originX, originY);
			path.transform(m);
			selectStart.offset(originX, originY);
			selectEnd.offset(originX, originY);
			selectStartY +=originY;
			selectEndY +=originY;
		}
	}
	
	public boolean getSelectStart( PointF out ) {
		if(selectStart.x !=-1&& selectStart.y !=-1){
			out.set(selectStart);
			return true;
		}
		return false;
	}

	public boolean getSelectEnd( PointF out ) {
		if(selectEnd.x !=-1&& selectEnd.y !=-1){
			out.set(selectEnd);
			return true;
		}
		return false;
	}
	
	/**
	 * 用于定位末尾的行高
	 */
	public float getLastParagraphHeight() {
		float height = -1.0f;
		for(TxTextParagraph paragraph : paragraphs){
			if(paragraph.hasTrailingLine()){
				height = paragraph.getTrailingLineHeight();
			}
		}

		//需要额外增加一个起始高度
		height = height > 0 ? height + originY : height;
		return height;
	}
	
	public void draw(Canvas canvas, RectF frame) {
		Iterator<TxTextParagraph> itor = paragraphs.iterator();
		//需要计算的是自身的高度
		float textWidth = frame.width() - frameStyle.marginLeft - frameStyle.marginRight;
		float height = 0.0f;
		float delta = 0.0f;
		while (itor.hasNext()) {
			TxTextParagraph paragraph = itor.next();
			height += paragraph.measureHeight(textWidth);
		}

		boolean firstline = true;
		float y = frameStyle.marginLeft;
		// Centre example: frame height 100, marginTop 10, marginBottom 6 and content height 40 put
		// the text at (100 + 10 - 40 - 6) / 2 = 32.
		if(frameStyle.verticalAlign == TextLayoutStyle.ALIGN_BOTTOM){
			y = frame.height() - frameStyle.marginBottom - height;
		}else if(frameStyle.verticalAlign == TextLayoutStyle.ALIGN_TOP){
			y = frameStyle.marginTop;
		}else{
			//居中对齐,注意margin的作用
			y = (frame.height()+frameStyle.marginTop - height- frameStyle.marginBottom)/2;
		}
		
		originX = frame.left + frameStyle.marginLeft;
		originY = frame.top + y;

		// These translations are not undone here, so the caller's canvas is left shifted to the
		// text origin plus the height of all paragraphs.
		canvas.translate(frame.left,frame.top);

		canvas.translate(frameStyle.marginLeft, y);
		
		delta = 0;	
		itor = paragraphs.iterator();
		while (itor.hasNext()) {
			TxTextParagraph paragraph = itor.next();
			// save and restore keep each paragraph's own canvas changes out of the next; only the
			// returned height moves the canvas down, and setTop records the offset from the text
			// origin.
			canvas.save();
			float h = paragraph.draw(canvas, firstline);
			//渲染完成后，设置下段落显示的位置
			paragraph.setTop(delta);
			//每段落累积起来
			delta += h;
			canvas.restore();
			canvas.translate(0,h);
			firstline = false;
		}
	}
	
	/**
	 * 与draw方法类似，但不记录文本块原点和段落位置
	 */
	public void drawWithCallback(Canvas canvas, RectF frame,DrawCallback callback) {
		Iterator<TxTextParagraph> itor = paragraphs.iterator();
		//需要计算的是自身的高度
		float textWidth = frame.width() - frameStyle.marginLeft - frameStyle.marginRight;
		float height = 0.0f;
		while (itor.hasNext()) {
			TxTextParagraph paragraph = itor.next();
			height += paragraph.measureHeight(textWidth);
		}
			
		boolean firstline = true;
		float y = frameStyle.marginLeft;
		if(frameStyle.verticalAlign == TextLayoutStyle.ALIGN_BOTTOM){
			y = frame.height() - frameStyle.marginBottom - height;
		}else if(frameStyle.verticalAlign == TextLayoutStyle.ALIGN_TOP){
			y = frameStyle.marginTop;
		}else{
			//居中对齐,注意margin的作用
			y = (frame.height()+frameStyle.marginTop - height- frameStyle.marginBottom)/2;
		}
		canvas.translate(frame.left,frame.top);

		canvas.translate(frameStyle.marginLeft, y);
		
		itor = paragraphs.iterator();
		while (itor.hasNext()) {
			TxTextParagraph paragraph = itor.next();

			canvas.save();
			float h = paragraph.draw(canvas, firstline);
			canvas.restore();
			canvas.translate(0,h);
			firstline = false;
		}
	}
	
	/**
	 * 把文本框的样式应用到每个段落，并按可用宽度重新排版
	 */
	public void applyStyle(RectF frame,int nAutoFilter) {
		Iterator<TxTextParagraph> itor = paragraphs.iterator();
		//需要计算的是自身的高度
		float textWidth = frame.width() - frameStyle.marginLeft - frameStyle.marginRight;
		
		boolean firstline = true;
		while (itor.hasNext()) {
			TxTextParagraph paragraph = itor.next();
			// Frame-level line scale, spacing after and auto-fit overwrite each paragraph's own
			// values before it is laid out at the width inside the side margins; only the first
			// paragraph gets firstline true.
			paragraph.lineScale = frameStyle.lineScale;
			paragraph.spacingAfter = frameStyle.spacingAfter;
			paragraph.autoFit = frameStyle.autoFit;
			paragraph.layout(textWidth,firstline);
			firstline = false;
		}
	}
	
	
	/**
	 * 把文本框的样式应用到每个段落，并按可用宽度重新排版
	 */
	public void applyStyleWithCallback(RectF frame,DrawCallback callback) {
		Iterator<TxTextParagraph> itor = paragraphs.iterator();
		//需要计算的是自身的高度
		float textWidth = frame.width() - frameStyle.marginLeft - frameStyle.marginRight;
		
		boolean firstline = true;
		while (itor.hasNext()) {
			TxTextParagraph paragraph = itor.next();
			paragraph.lineScale = frameStyle.lineScale;
			paragraph.autoFit = frameStyle.autoFit;
			paragraph.spacingAfter = frameStyle.spacingAfter;
			paragraph.layout(textWidth,firstline);
			firstline = false;
		}
	}
	
	/**
	 * 把文本框的样式应用到每个段落，并按指定宽度重新排版
	 */
	public void applyStyleForWidth(float width,DrawCallback callback) {
		Iterator<TxTextParagraph> itor = paragraphs.iterator();
		//需要计算的是自身的高度
		float textWidth = width - frameStyle.marginLeft - frameStyle.marginRight;
		
		boolean firstline = true;
		while (itor.hasNext()) {
			TxTextParagraph paragraph = itor.next();
			paragraph.lineScale = frameStyle.lineScale;
			paragraph.autoFit = frameStyle.autoFit;
			paragraph.spacingAfter = frameStyle.spacingAfter;
			
			paragraph.layout(textWidth,firstline);
			
			firstline = false;
		}
	}
	
	
	/**
	 * The level is kept for paragraphs added later and pushed to every current one.
	 */
	public void setIndentLevel(int level){
		this.indentLevel = level;
		Iterator<TxTextParagraph> itor = paragraphs.iterator();
		while (itor.hasNext()) {
			TxTextParagraph paragraph = itor.next();
			paragraph.setIndentLevel(indentLevel);
		}
	}
	
	private int indentLevel = -1;
}
