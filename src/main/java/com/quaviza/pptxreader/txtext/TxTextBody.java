/*
 * Lays out, draws and edits a list of text paragraphs inside a shape's bounds, using the insets,
 * anchor and rotation from bodyProps. The layout methods copy body settings into each paragraph
 * and lay it out at the inset width. draw then sums the paragraph heights, places the block by its
 * anchor and records originX/originY. The hit-test, cursor and selection methods subtract that
 * origin from incoming shape coordinates and add it back to their results, so draw must have run
 * for those offsets to be current. Selection results persist in startPoint, endPoint, selectedText
 * and the two line-bottom values between calls.
 */
package com.quaviza.pptxreader.txtext;

import app.drawing.shape.ShapeListener;

import app.drawing.render.format.LayoutContext;
import app.drawing.render.format.RenderContext;
import app.graphics.PageCanvas;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TxTextBody {

	public TxTextBodyStyle bodyProps = new TxTextBodyStyle(); // 本文プロパティ
	public List<TxTextParagraph> paragraphs = new ArrayList<TxTextParagraph>(); // 段落

	/**
	 * Index last passed to setCursorPosition, -1 until then; addParagraph hands it to each new
	 * paragraph through setLevel.
	 */
	private int cursorPos = -1;

	/**
	 * Set once layoutText receives an index other than -1; no method here sets it back to false.
	 */
	private boolean selecting = false;
	/**
	 * Selection start and end; -1 in either axis means no selection, which is what getStartPoint
	 * and getEndPoint test.
	 */
	PointF startPoint = new PointF(-1, -1);
	PointF endPoint = new PointF(-1, -1);
	String selectedText = "";
	/**
	 * Despite the X in their names, these hold Y values: the bottom of the line at the selection
	 * start and end, taken from getLineBottomY.
	 */
	float selectStartX = 0;
	float selectEndX = 0;
	/**
	 * Offset of the text content from the shape, written by draw; local coordinates are shape
	 * coordinates minus these.
	 */
	float originX = 0, originY = 0;

	public boolean isSelecting() {
		return selecting;
	}

	public void refreshParagraphs() {
		for (TxTextParagraph tp : paragraphs) {
			tp.clearContent();
		}

	}

	// 選択を解除する
	public void clearSelection() {
		// Restores the -1 sentinel, so getStartPoint and getEndPoint report no selection
		// afterwards.
		startPoint.set(-1, -1);
		endPoint.set(-1, -1);
		selectedText = "";

		for (TxTextParagraph tp : paragraphs) {
			tp.clearCursor();
		}

	}

	// 段落のレイアウトを解放する
	public void relayoutParagraphs() {
		for (TxTextParagraph tp : paragraphs) {
			tp.releaseLayouts();

		}

	}

	// カーソルのY座標を取得する
	public float getBottomOfLastLine() {
		// -1 means no paragraph has a cursor; if several report one, the last paragraph wins. A
		// result of exactly 0 is returned without the origin shift.
		float y = -1;

		for (TxTextParagraph tp : paragraphs) {
			if (tp.hasCursor()) {
				y = tp.getCursorY(); // offset from top corner
			}
		}

		// return offset from bounds top
		if (y > 0) {
			y += originY;
		}

		return y;
	}

	// 選択終了位置の行の下端
	public float getSelectEndX() {
		return selectEndX;
	}

	// テキストを取得する
	public String getText() {
		String text = "";

		// すべての段落をスキャンする
		Iterator<TxTextParagraph> itp = paragraphs.iterator();

		while (itp.hasNext()) {
			TxTextParagraph para = itp.next();
			text += para.getText();
		}

		return text;
	}

	// 選択されたテキストを取得する
	public String getSelectedText() {
		return selectedText;
	}

	// 選択開始位置の行の下端
	public float getSelectStartX() {
		return selectStartX;
	}

	// 段落の高さを計算する
	public float getParagraphsHeight() {
		// Paragraphs for which hasBullet is true add nothing; the others contribute their layout
		// height queried with width 0.
		float height = 0;

		// すべての段落をスキャンする
		Iterator<TxTextParagraph> itp = paragraphs.iterator();

		while (itp.hasNext()) {
			TxTextParagraph para = itp.next();
			if (!para.hasBullet()) {
				height += para.getLayoutHeight(0);
			}

		}

		return height;
	}

	// すべての段落が空の場合
	public boolean allParagraphsEmpty() {
		// True only when the list is non-empty and every paragraph has hasBullet true; the loop
		// stops at the first paragraph that does not. An empty list gives false.
		boolean isEmpty = false;

		// すべての段落をスキャンする
		Iterator<TxTextParagraph> itp = paragraphs.iterator();

		while (itp.hasNext()) {
			TxTextParagraph para = itp.next();
			if (para.hasBullet()) {
				isEmpty = true;
			}
			else {
				isEmpty = false;
				break;
			}
		}

		return isEmpty;
	}

	// テキスト本文を再描画する必要があるかどうかを確認します
	public boolean needsRedraw() {

		// ORs every paragraph's dirty flag; all paragraphs are visited even after one reports
		// dirty.
		boolean isDirty = false;

		// すべての段落をスキャンする
		Iterator<TxTextParagraph> itp = paragraphs.iterator();

		while (itp.hasNext()) {
			TxTextParagraph para = itp.next();
			isDirty |= para.isDirty();
		}

		return isDirty;
	}

	// 余白をリセットする
	public void resetInsets() {
		bodyProps.leftInset = bodyProps.rightInset = bodyProps.topInset = bodyProps.bottomInset = 0;
	}

	// 編集カーソルの位置を設定する
	public void setCursorPosition(int index) {

		// 編集位置を保存
		cursorPos = index;

		// すべての段落に設定する
		Iterator<TxTextParagraph> itp = paragraphs.iterator();

		while (itp.hasNext()) {
			TxTextParagraph para = itp.next();
			// Every paragraph receives the same index as its level.
			para.setLevel(cursorPos);
		}

	}

	// 選択の開始点を取得する
	public boolean getStartPoint(PointF startPointPtr) {
		// @return
		// 選択されていない場合はfalse、startPointPtrは変更されない
		// 選択されている場合はtrue、startPointPtrに開始点をコピーする

		if (startPoint.x == -1 || startPoint.y == -1)
			return false;

		// Copies into the caller's point; the internal point is never handed out.
		startPointPtr.set(startPoint);
		return true;
	}

	// 本文に段落を加える
	public void addParagraph(TxTextParagraph para) {

		// New paragraphs take the current cursor index as their level, so adding after
		// setCursorPosition keeps them consistent.
		paragraphs.add(para);

		// 段落のレベルを記憶する
		para.setLevel(cursorPos);

	}

	// 指定の幅に応じて段落の高さを計算
	public float measureHeight(float boundsWidth) {

		// ボディのインセットを計算する
		float paraWidth = boundsWidth - bodyProps.leftInset
				- bodyProps.rightInset;
		// Example: width 200 with left and right insets of 10 lays paragraphs out at 180; two
		// paragraphs of height 30 plus top and bottom insets of 5 give 70. Unlike
		// getParagraphsHeight, paragraphs with hasBullet still count here.
		float paraHeight = 0;

		// compute total paragraphs height
		Iterator<TxTextParagraph> itp = paragraphs.iterator();
		while (itp.hasNext()) {
			TxTextParagraph para = itp.next();
			paraHeight += para.getLayoutHeight(paraWidth);
		}

		return paraHeight + bodyProps.topInset + bodyProps.bottomInset;

	}

	// タップ位置に対応する段落に編集カーソルを移動
	public void selectParagraphAt(float x, float y) {

		// すべての段落をスキャンする
		Iterator<TxTextParagraph> itp = paragraphs.iterator();
		TxTextParagraph lastPara = null;

		// 本文の原点からの相対位置
		float localX = x - originX;
		float localY = y - originY;

		boolean isEmptyParagraph = allParagraphsEmpty();
		boolean firstParagraph = true;

		TxTextParagraph targetPara = null;
		float paraTop = 0.0f;
		float paraBottom = 0.0f;
		float paraHeight = 0.f;

		// Paragraphs are stacked top-down by layout height, with hasBullet ones taking zero
		// height; paraTop and paraBottom bound the current band in local Y.
		while (itp.hasNext()) {

			TxTextParagraph para = itp.next();
			lastPara = para;

			// 要求された位置が負の場合
			// 段落の末尾にカーソルを移動
			if (x < 0 || y < 0) {
				// A negative x or y in shape coordinates puts the cursor at the end of the first
				// paragraph and ends the scan.
				targetPara = para;
				para.moveCursorToEnd();
				break;
			}

			// すべての段落が空の場合
			// 最初の段落の末尾にカーソルを移動
			if (firstParagraph & isEmptyParagraph) {
				// True only on the first pass and only when allParagraphsEmpty held; the first
				// paragraph then gets the cursor at its end.
				targetPara = para;
				para.moveCursorToEnd();
				break;
			}

			firstParagraph = false;

			if (!para.hasBullet()) {
				paraHeight = para.getLayoutHeight(0);
			}
			else {
				paraHeight = 0;
			}

			paraBottom += paraHeight;

			// clear any previous cursor
			para.clearCursor();

			// タップされた段落
			// 複数の段落が重なった場合、最後の１つだけを選択
			if (paraTop <= localY && localY <= paraBottom) {
				// Bands share their edges, so a Y exactly on a boundary matches both neighbours
				// and targetPara ends up as the later one. Example: heights 20 and 30 give bands
				// 0..20 and 20..50, and localY 20 hits both.
				para.setCursorAt(localX, localY);
				targetPara = para;
			}

			paraTop += paraHeight;

		} // for

		// カーソルがない場合
		// 既定で最後の段落に移動
		if (targetPara == null && lastPara != null) {
			// A tap that falls in no band puts the cursor in the last paragraph at the same local
			// point.
			lastPara.setCursorAt(localX, localY);
		}

	}

	// カーソルのパスを取得する
	public void fillPath(Path path) {

		Iterator<TxTextParagraph> itp = paragraphs.iterator();
		boolean isEmptyParagraph = allParagraphsEmpty();
		boolean firstParagraph = true;

		while (itp.hasNext()) {

			TxTextParagraph para = itp.next();

			if (firstParagraph & isEmptyParagraph) {
				// When allParagraphsEmpty holds, only the first paragraph supplies the cursor
				// path, through the two-argument overload, and the rest are skipped.
				para.getCursorPath(path, 0);
				break;
			}

			para.getCursorPath(path);
			firstParagraph = false;
		}

		// 本文の原点へ移動する
		if (!path.isEmpty()) {
			// Paragraph paths are in local coordinates; shifting them by the origin from draw puts
			// them in shape coordinates.
			Matrix matrix = new Matrix();
			matrix.postTranslate(originX, originY);
			path.transform(matrix);
		}

	}

	// カーソルの場所にテキストを挿入、削除、または完了する
	public void insertText(String str, boolean completing) {

		Iterator<TxTextParagraph> itp = paragraphs.iterator();
		TxTextParagraph lastPara = null;
		boolean isEmptyParagraph = allParagraphsEmpty();

		while (itp.hasNext()) {

			TxTextParagraph para = itp.next();

			if (para == null) {
				continue; // 段落なし
			}

			// すべての段落が空の場合は末尾にカーソルを移動
			if (isEmptyParagraph) {
				// When allParagraphsEmpty holds, each paragraph's cursor is moved to its end
				// before the edit.
				para.moveCursorToEnd();
			}

			// Every non-null paragraph receives the same string and completion flag, together with
			// the latest earlier paragraph without hasBullet (null for the first).
			para.editText(str, completing, lastPara, false);

			// 前の段落として保持する
			if (!para.hasBullet()) {
				lastPara = para;
			}
		} // while

	}

	// フォーマットの変更を適用
	public void applyFormat(RenderContext formatter) {

		// すべての段落をスキャンする
		Iterator<TxTextParagraph> itp = paragraphs.iterator();

		while (itp.hasNext()) {
			TxTextParagraph para = itp.next();
			// Paragraphs serialize into the formatter in list order.
			para.serialize(formatter);
		}
	}

	// 指定の座標内でテキストを選択
	public void selectRange(Path selectPath, float x1, float y1, float x2,
			float y2) {

		// すべての段落をスキャンする
		Iterator<TxTextParagraph> itp = paragraphs.iterator();

		// 相対座標を取得する
		x1 -= originX;
		// From here on, all coordinates are relative to the content origin set by draw.
		y1 -= originY;
		x2 -= originX;
		y2 -= originY;

		// 座標を並べ替える
		if (y1 > y2) {
			// After this step y1 >= y2, and (x1, y2) is the start while (x2, y1) is the end.
			// Example: local points (50,10) and (80,60) have y1 < y2, so the y values swap, giving
			// start (50,10) and end (80,60).
			float temp = x1;
			x1 = x2;
			x2 = temp;
		} else {
			float temp = y1;
			y1 = y2;
			y2 = temp;
		}

		String coord = "selectpoint:x1=" + x2 + ",y1=" + y1;
		coord = "selectpoint:x=" + x1 + ",y=" + y2;

		// 負の座標を補正
		if (y2 < 0)
			y2 = 0;

		// Because the swap leaves y1 >= y2, this returns only when the lower point lies above the
		// text top. The previous selection is then left untouched, since the reset below has not
		// yet run.
		if (y1 < y2 || y1 < 0) {
			return;
		}

		startPoint.set(-1, -1);
		endPoint.set(-1, -1);

		selectStartX = -1;
		selectEndX = -1;

		selectedText = "";
		selectPath.reset();

		// Number of paragraphs, used to flag the last paragraph when querying the end offset.
		int width = paragraphs.size();
		float paraTop = 0;
		float paraBottom = 0;

		int offsetX1 = -1;
		int offsetX2 = -1;
		int index = 0;
		while (itp.hasNext()) {

			TxTextParagraph para = itp.next();
			float paraHeight = para.hasBullet() ? 0 : para.getLayoutHeight(0);

			paraBottom += paraHeight;
			coord = "selectpoint:end=" + paraBottom + ",begin=" + paraTop;

			// 選択開始位置を含む段落
			if (paraTop <= y2 && y2 <= paraBottom) {
				// The paragraph whose band contains the start Y computes both offsets; only the
				// last paragraph queries the end offset with the true flag.
				offsetX1 = para.getOffsetAtPoint(x1, y2, false);

				offsetX2 = para.getOffsetAtPoint(x2, y1, (index == width - 1));
				// When both points map to the same valid offset, the end is moved with
				// getOffsetToSide(false). If that still gives the same offset, the start is moved
				// with getOffsetToSide(true), so the range is widened whenever a neighbouring
				// offset exists.
				if (offsetX1 == offsetX2 && offsetX1 != -1) {
					offsetX2 = para.getOffsetToSide(offsetX1, false);
					if (offsetX1 == offsetX2) {
						offsetX1 = para.getOffsetToSide(offsetX2, true);
					}
				}

				// 開始が終了を超えないようにする
				if (offsetX1 > offsetX2) {
					// A reversed pair collapses to an empty range at offsetX1.
					offsetX2 = offsetX1;
				}

				// 選択されたテキストパスを取得する
				para.getSelectionPath(selectPath, offsetX1, offsetX2);

				// 選択の開始点と終了点を取得する
				para.getPositionOf(startPoint, offsetX1, true);
				para.getPositionOf(endPoint, offsetX2, false);

				coord = "selectpoint:startx=" + startPoint.x + ",endx=" + endPoint.x + ",startOffset=" + offsetX1
						+ ",endOffset=" + offsetX2;

				// These are the bottom Y of the start and end lines, in paragraph-local terms
				// until the shift at the end.
				selectStartX = para.getLineBottomY(offsetX1);
				selectEndX = para.getLineBottomY(offsetX2);

				selectedText += para.getTextRange(offsetX1, offsetX2);

			} else {

				// 開始段落以降の段落は先頭から選択する
				if (offsetX1 >= 0) {
					// This runs only after the start paragraph has set offsetX1 >= 0, so bands
					// above the start are skipped. Each later paragraph is selected from offset 0
					// to its end-point offset, and endPoint, selectEndX and selectedText follow
					// the last of them.
					if (index == (width - 1))
						offsetX2 = para.getOffsetAtPoint(x2, y1, true);
					else
						offsetX2 = para.getOffsetAtPoint(x2, y1, false);

					para.getSelectionPath(selectPath, 0, offsetX2);

					para.getPositionOf(endPoint, offsetX2, false);

					if (offsetX2 > 0) {
						selectEndX = para.getLineBottomY(offsetX2);

						selectedText += para.getTextRange(0, offsetX2);
					}
				}

			}

			// hasBullet paragraphs have zero height, so they do not move the next band.
			paraTop += paraHeight;
			index++;

		}

		// local coordinates to shape coordinates
		if (!selectPath.isEmpty()) {
			// Results are shifted to shape coordinates only when a path was produced; otherwise
			// startPoint, endPoint and the line-bottom values stay local. The line-bottom values
			// get originY because they are Y values.
			Matrix matrix = new Matrix();
			matrix.postTranslate(originX, originY);

			selectPath.transform(matrix);

			// 選択範囲の座標を図形の座標に変換する
			startPoint.offset(originX, originY);
			endPoint.offset(originX, originY);
			selectStartX += originY;
			selectEndX += originY;

		}

	}

	/**
	 * Mirror of getStartPoint for the selection end.
	 */
	public boolean getEndPoint(PointF endPointPtr) {
		// @return
		// 選択されていない場合はfalse、endPointPtrは変更されない
		// 選択されている場合はtrue、endPointPtrに終了点をコピーする

		if (endPoint.x == -1 || endPoint.y == -1)
			return false;

		endPointPtr.set(endPoint);

		return true;
	}

	// テキスト本文を描く
	public void draw(Canvas cv, RectF bounds) {
		Iterator<TxTextParagraph> iter = paragraphs.iterator();

		float lineWidth = bounds.width() - bodyProps.leftInset
				- bodyProps.rightInset;

		// A positive rotation uses the bounds height as the line width and turns the canvas 90
		// degrees about the centre of the bounds size before drawing.
		if (bodyProps.rotation > 0) {
			lineWidth = bounds.height() - bodyProps.leftInset
					- bodyProps.rightInset;
			cv.rotate(90, bounds.width() / 2, bounds.height() / 2);
		}

		float blockHeight = 0;

		// テキスト全体の高さを計算
		while (iter.hasNext()) {
			TxTextParagraph para = iter.next();

			// Every paragraph is measured at lineWidth, but only those without hasBullet count
			// toward the block height.
			float height = para.getLayoutHeight(lineWidth);
			if (!para.hasBullet()) {
				blockHeight += height;
			}
		}

		float offsetX = bodyProps.leftInset;
		float offsetY = 0;

		// アンカーに応じて縦位置を決める
		if (bodyProps.anchor == TxTextBodyStyle.ANCHOR_BOTTOM) {
			// Example with bounds height 100, top and bottom insets of 10 and a block of 40:
			// bottom anchor gives 100-10-40=50, top anchor gives 10, and any other anchor gives
			// (100+10-40-10)/2=30.
			offsetY = bounds.height() - bodyProps.bottomInset - blockHeight;
		} else if (bodyProps.anchor == TxTextBodyStyle.ANCHOR_TOP) {
			offsetY = bodyProps.topInset;
		} else {
			offsetY = (bounds.height() + bodyProps.topInset - blockHeight - bodyProps.bottomInset) / 2;
		}

		// local origin to shape origin
		originX = bounds.left + bodyProps.leftInset;
		// These mirror the two translates below, so hit tests can map shape coordinates back into
		// content coordinates without the canvas.
		originY = bounds.top + offsetY;

		// 本文の外枠の原点へ移動
		cv.translate(bounds.left, bounds.top);

		// 本文の内容の原点へ移動
		cv.translate(bodyProps.leftInset, offsetY);

		// ひとつずつ段落を描く
		iter = paragraphs.iterator();
		boolean isFirst = true;
		boolean isLast = false;

		float paraOffset = 0;
		while (iter.hasNext()) {

			TxTextParagraph para = iter.next();

			// hasBulletの段落は描画しない
			if (para.hasBullet()) {
				continue;
			}

			// save/restore confines each paragraph's own canvas changes; the translate by its
			// height comes after restore so it accumulates down the page.
			cv.save(); // クリッピング保存

			if (!iter.hasNext()) {
				// isLast is set only when no element follows, so if the list ends with a hasBullet
				// paragraph, no drawn paragraph is flagged last.
				isLast = true;
			}

			float paraHeight = para.draw(cv, isFirst, isLast);
			if (cv instanceof PageCanvas) {
				para.markMatches((PageCanvas) cv);
			}

			// Records each drawn paragraph's running top offset in content coordinates.
			para.setOffset(paraOffset);
			paraOffset += paraHeight;

			cv.restore(); // クリッピングを戻す

			cv.translate(0, paraHeight); // 段落の高さを移動

			isFirst = false;
		}
	}

	/*
	 * Draw with listener.
	 */
	public void drawWithListener(Canvas cv, RectF bounds, ShapeListener listener)
	{
		Iterator<TxTextParagraph> iter = paragraphs.iterator();
		
		// Same placement arithmetic as draw, but with no rotation, no skipping of hasBullet
		// paragraphs (they add to the block height and are drawn), and no update of
		// originX/originY or paragraph offsets.
		float lineWidth = bounds.width() - bodyProps.leftInset - bodyProps.rightInset;
		
		float blockHeight = 0;

		//テキスト全体の高さを計算
		while (iter.hasNext())
		{
			TxTextParagraph para = iter.next();
			float height = para.getLayoutHeight(lineWidth);
			
			blockHeight += height;
		
		}
		
		float offsetX = bodyProps.leftInset;
		float offsetY;

		//アンカーに応じて縦位置を決める
		if (bodyProps.anchor == TxTextBodyStyle.ANCHOR_BOTTOM) {
			offsetY = bounds.height() - bodyProps.bottomInset - blockHeight;
		} else if (bodyProps.anchor == TxTextBodyStyle.ANCHOR_TOP) {
			offsetY = bodyProps.topInset;
		} else {
			offsetY = (bounds.height() + bodyProps.topInset - blockHeight - bodyProps.bottomInset) / 2;
		}
		
		// 本文の外枠の原点へ移動
		cv.translate(bounds.left, bounds.top);

		//本文の内容の原点へ移動
		cv.translate(bodyProps.leftInset, offsetY);

		//ひとつずつ段落を描く
		iter = paragraphs.iterator();
		boolean isFirst = true; 
		boolean isLast = false;

		while (iter.hasNext())
		{
		
			TxTextParagraph para = iter.next();
			if (!iter.hasNext())
			{
				isLast = true;
			}
			cv.save(); // クリッピング保存
			float paraHeight = para.draw(cv, isFirst, isLast);
			cv.restore(); // クリッピングを元に戻す
			cv.translate(0, paraHeight); // 段落の高さ移動
			isFirst = false;
			
		}
	
	}
	
	// 本文のテキストをレイアウトする
	public void layoutText(RectF bounds, int index) {

		Iterator<TxTextParagraph> iter = paragraphs.iterator();

		// This is the only layout path that serializes each paragraph into a LayoutContext and
		// applies the rotated line width.
		float lineWidth = bounds.width() - bodyProps.leftInset
				- bodyProps.rightInset;

		if (bodyProps.rotation > 0) {
			lineWidth = bounds.height() - bodyProps.leftInset
					- bodyProps.rightInset;
		}

		// レイアウト用のコンテキストを作成
		LayoutContext formatter = new LayoutContext(index);

		// インデックスが指定されていれば選択中とする
		if (index != -1) {
			// An index of -1 lays out without entering the selecting state.
			selecting = true;
		}

		boolean isFirst = true;
		boolean isLast = false;

		while (iter.hasNext()) {

			TxTextParagraph para = iter.next();

			para.serialize(formatter.getContext());

			// 本文の設定を段落に渡す
			para.scale = bodyProps.lineSpacingScale;
			para.autoWidth = bodyProps.autoFit;
			para.spacingRatio = bodyProps.spacingAfter;

			if (!iter.hasNext()) {
				isLast = true;
			}

			// 段落をレイアウトする
			para.layout(lineWidth, isFirst, isLast);

			isFirst = false;

		} // while


	}

	
	// 本文のテキストをレイアウトする
		public void layoutWithListener(RectF bounds, ShapeListener listener) {

			Iterator<TxTextParagraph> iter = paragraphs.iterator();

			// Same per-paragraph settings and first/last flags as layoutText, but with no
			// rotation, serialization or selection state.
			float lineWidth = bounds.width() - bodyProps.leftInset
					- bodyProps.rightInset;
			boolean isFirst = true;
			boolean isLast = false;

			while (iter.hasNext()) {

				TxTextParagraph para = iter.next();
				
				// 本文の設定を段落に渡す
				para.scale = bodyProps.lineSpacingScale;
				para.autoWidth = bodyProps.autoFit;
				para.spacingRatio = bodyProps.spacingAfter;

				if (!iter.hasNext()) {
					isLast = true;
				}

				// 段落をレイアウトする
				para.layout(lineWidth, isFirst, isLast);

				isFirst = false;

			} // while


		}
	
		
	/**
	 * Lays paragraphs out for an explicit width minus the left and right insets, with the same
	 * per-paragraph settings as layoutWithListener.
	 */
	public void layoutWithWidth(float width,
			ShapeListener listener) {

		Iterator<TxTextParagraph> iter = paragraphs.iterator();

		float lineWidth = width - bodyProps.leftInset
				- bodyProps.rightInset;
		boolean isFirst = true;
		boolean isLast = false;

		while (iter.hasNext()) {

			TxTextParagraph para = iter.next();
			
			// 本文の設定を段落に渡す
			para.scale = bodyProps.lineSpacingScale;
			para.autoWidth = bodyProps.autoFit;
			para.spacingRatio = bodyProps.spacingAfter;

			if (!iter.hasNext()) {
				isLast = true;
			}

			// 段落をレイアウトする
			para.layout(lineWidth, isFirst, isLast);

			isFirst = false;

		} // while


	}

}
