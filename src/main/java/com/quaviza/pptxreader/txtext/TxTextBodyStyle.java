/*
 * Plain settings for a text body (insets, anchor, rotation, line spacing scale, autofit and
 * spacing), read by TxTextBody when it lays out and draws.
 */
package com.quaviza.pptxreader.txtext;

public class TxTextBodyStyle {

	public static int ANCHOR_TOP = 1; // 本文アンカー上
	public static int ANCHOR_BOTTOM = 2; // 本文アンカー底辺
	/**
	 * TxTextBody's drawing centres any anchor other than top or bottom.
	 */
	public static int ANCHOR_MIDDLE = 3; // 本文アンカー中央

	public float spacingBefore = 0;
	public int rotation = 0; // 本文回転
	public float leftInset = 0; // マージン
	public float rightInset = 0;
	public float topInset = 0;
	public float bottomInset = 0;
	public int anchor = ANCHOR_TOP; // 本文アンカー
	public float lineSpacingScale = 1.0f; // 行間の倍率

	public boolean autoFit = false;
	public float spacingAfter = 0;
}
