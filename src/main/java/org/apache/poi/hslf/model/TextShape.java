package org.apache.poi.hslf.model;

import android.graphics.Canvas;
import android.graphics.RectF;

import org.apache.poi.ddf.EscherContainerRecord;
import org.apache.poi.external.net.pbdavey.awt.Graphics2D;

import app.document.util.AndroidHost;

/** A shape that can hold text: its text anchoring (135), wrapping (133) and alignment. */
public abstract class TextShape extends Shape {
	/**
	 * This is kept on the object only, unlike vertical alignment and wrapping, which go into the
	 * option record.
	 */
	protected int horizontalAlignment = 0;
	protected TextRun _txtrun;
	/** The text rectangle of the shape's preset geometry in its frame; null: the whole frame. */
	protected RectF textRect;

	protected TextShape(AndroidHost host, EscherContainerRecord escherRecord, Shape parent) {
		super(host, escherRecord, parent);
	}

	protected TextShape(EscherContainerRecord escherRecord, Shape parent) {
		this(null, escherRecord, parent);
	}

	public void setVerticalAlignment(int align) {
		// -1 removes the property.
		setEscherProperty((short) 135, align);
	}

	public void setHorizontalAlignment(int align) {
		horizontalAlignment = align;
	}

	public void setWordWrap(int wrap) {
		setEscherProperty((short) 133, wrap);
	}

	/** Gives a new text run the shape's default alignment and wrapping. */
	protected void setDefaultTextProperties(TextRun _txtrun) {
	}

	public abstract void draw(Graphics2D graphics);

	/** Draws the shape's text in its text rectangle or anchor (the canvas at the shape's place); a shape without a text run draws none. */
	public void drawText(Canvas canvas) {
		if (_txtrun == null || _txtrun.body == null)
			return;
		if (anchor == null)
			anchor = getLogicalAnchor2D();
		// textRect is in frame coordinates. Otherwise the whole anchor is used from (0, 0), since
		// the canvas already sits at the shape's place.
		RectF bounds = textRect != null ? textRect : new RectF(0, 0, (float) anchor.getWidth(), (float) anchor.getHeight());
		// restoreToCount undoes whatever layout and drawing leave on the canvas, nested saves
		// included.
		int saved = canvas.save();
		_txtrun.body.layoutText(bounds, -1);
		_txtrun.body.draw(canvas, bounds);
		canvas.restoreToCount(saved);
	}
}
