/*
 * Draws one line of text cut with an ellipsis to fit, either level and centred on a point, or
 * rotated 45 degrees with its end at that point. Call setTextSize before setText, because setText
 * measures the text with the size current at that moment. setText must also run before prepare or
 * isTruncated, since both read that measurement. prepare builds the layout and the reported width
 * and height, which draw then uses.
 */
package com.quaviza.cchart.component;

import office.chart.util.TextMeasure;
import app.drawing.text.TextMeasurement;

import android.graphics.Canvas;
import android.graphics.Point;
import android.text.BoringLayout;
import android.text.Layout;
import android.text.TextPaint;

public class TextLabel implements ChartComponent {

	private String text;
	private int textSize;
	private float maxWidth = 0f;
	private float maxHeight = 0f;
	private float layoutWidth = 0f;
	private float layoutHeight = 0f;
	private TextMeasurement metrics;
	private Point position = new Point(0,0);
	private int mode = TextLabel.MODE_DEFAULT;
	public static int MODE_DEFAULT = 0;
	public static int MODE_ROTATED = 1;
	public int textColor = 0xFF000000;

	private BoringLayout layout;

	public TextLabel() {
		textSize = 16;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public float getLayoutWidth() {
		return layoutWidth;
	}

	/**
	 * Compares the unrotated measured width with maxWidth, in either mode.
	 */
	public boolean isTruncated() {
		return metrics.width > maxWidth;
	}

	public void setText(String text) {
		this.text = text;
		metrics = TextMeasure.measure(this.text, textSize);
	}

	public void setMaxWidth(float maxWidth) {
		this.maxWidth = maxWidth;
	}

	public float getLayoutHeight() {
		return layoutHeight;
	}

	public void setMaxHeight(float maxHeight) {
		this.maxHeight = maxHeight;
	}

	public void setPosition(Point position) {
		this.position = position;
	}

	@Override
	public void prepare() {


		TextPaint textPaint = new TextPaint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(textColor);
		textPaint.setTextSize(textSize);

		if(this.mode == MODE_ROTATED){
			// A line rotated 45 degrees rises about 0.7 times its length, so a width of 1.4 ×
			// maxHeight stays about maxHeight tall; maxHeight 50 gives width 70.
			int width = (int)(this.maxHeight * 1.4);
			layout = new BoringLayout(this.text, textPaint, width, Layout.Alignment.ALIGN_NORMAL,
					1, 0, new BoringLayout.Metrics(), true, android.text.TextUtils.TruncateAt.END, width);
			layoutWidth = this.maxWidth;
			// Reports the rotated vertical extent: a 70 px line gives about 49.
			layoutHeight = layout.getLineWidth(0) * 0.7f;
		}
		else {
			int width = (int)(this.maxWidth);
			layout = new BoringLayout(this.text, textPaint, width, Layout.Alignment.ALIGN_NORMAL,
					1, 0, new BoringLayout.Metrics(), true, android.text.TextUtils.TruncateAt.END, width);
			layoutWidth = layout.getLineWidth(0);
			layoutHeight = metrics.height;
		}
	}

	public void draw(Canvas canvas) {
		canvas.save();

		if (this.mode == MODE_ROTATED) {
			// Moves to the point raised by half the rotated height, turns counterclockwise, then
			// shifts back by the full line width and height so the text ends at the pivot.
			canvas.translate(this.position.x, this.position.y - layoutHeight / 2);
			canvas.rotate(-45f);
			canvas.translate(-layout.getLineWidth(0), -layout.getHeight());
			layout.draw(canvas);
		} else {
			// Only the height is halved here, so the label is centred vertically on
			// position.y.
			canvas.translate(this.position.x - layoutWidth / 2, this.position.y - layoutHeight / 2);
			layout.draw(canvas);
		}

		canvas.restore();
	}

	@Override
	public void destroy() {

	}
}
