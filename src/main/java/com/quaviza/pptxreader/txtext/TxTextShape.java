/*
 * Plain data for a text shape: fill-kind constants, outline, shadow and glow line styles, position
 * offset and angle, layer, opacity, state flags, a name, a character style and an optional text
 * run.
 */
package com.quaviza.pptxreader.txtext;

public class TxTextShape {

	public static int FILL_NONE = 1;
	public static int FILL_SOLID = 2;
	public static int FILL_GRADIENT = 3;
	public static int FILL_PICTURE = 4;
	public static int FILL_PATTERN = 5;

	public int shapeKind;

	public LineStyle outlineStyle = new LineStyle();
	public LineStyle shadowStyle = new LineStyle();
	public LineStyle glowStyle = new LineStyle();

	public float offsetX = 0;
	public float offsetY = 0;
	public float offsetAngle = 0;

	// レイヤ
	public int layer = 0;

	// 不透明
	public float opacity = 0;

	public boolean visible = false;

	public boolean locked = false;

	public boolean selected = false;

	public boolean dirty = false;

	public float padding = 0;

	// 名前
	public String name = "";

	// 文字スタイル
	public TxTextCharStyle charStyle = new TxTextCharStyle();

	/**
	 * Null until a run is assigned.
	 */
	public TxTextRun textRun = null;

}
