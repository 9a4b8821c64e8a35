package org.apache.poi.hslf.model;

import android.graphics.Canvas;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.WeakHashMap;

import org.apache.poi.ddf.EscherChildAnchorRecord;
import org.apache.poi.ddf.EscherClientAnchorRecord;
import org.apache.poi.ddf.EscherContainerRecord;
import org.apache.poi.ddf.EscherOptRecord;
import org.apache.poi.ddf.EscherProperty;
import org.apache.poi.ddf.EscherRecord;
import org.apache.poi.ddf.EscherSimpleProperty;
import org.apache.poi.ddf.EscherSpRecord;
import org.apache.poi.external.and.awt.Color;
import org.apache.poi.external.and.awt.geom.Rectangle2D;

import app.document.util.AndroidHost;

/**
 * A shape of a legacy (binary) presentation: its Escher shape container (shape record, options,
 * anchor) and the sheet it lies on. Coordinates are in points; the file stores them in master
 * units (576 per inch).
 */
public abstract class Shape {
	/**
	 * 576 master units per inch over 72 points per inch is 8 per point, so 576 master units are 72
	 * pt.
	 */
	private static final float MASTER_PER_POINT = 576f / 72f;
	/**
	 * Weak keys let option records be dropped with their documents. All access goes through the
	 * set's own lock.
	 */
	private static final Set<EscherOptRecord> TOUCHED =
			Collections.newSetFromMap(new WeakHashMap<EscherOptRecord, Boolean>());

	protected AndroidHost host;
	protected EscherContainerRecord _escherContainer;
	protected Shape _parent;
	protected Sheet _sheet;
	/** Position and size in points; read from the anchor record when first needed. */
	protected Rectangle2D anchor;

	protected Shape(AndroidHost host, EscherContainerRecord escherRecord, Shape parent) {
		this.host = host;
		this._escherContainer = escherRecord;
		this._parent = parent;
	}

	/** A new shape container: the shape record, an empty option record and an anchor record. */
	protected EscherContainerRecord createSpContainer(boolean isChild) {
		EscherContainerRecord spContainer = new EscherContainerRecord();
		spContainer.setRecordId(EscherContainerRecord.SP_CONTAINER);
		// 15 (0xF) is the version that marks a container in Escher records.
		spContainer.setOptions((short) 15);
		EscherSpRecord sp = new EscherSpRecord();
		// The child flag also decides below which anchor record kind is written.
		int flags = EscherSpRecord.FLAG_HAVEANCHOR | EscherSpRecord.FLAG_HASSHAPETYPE;
		if (isChild)
			flags |= EscherSpRecord.FLAG_CHILD;
		sp.setFlags(flags);
		spContainer.addChildRecord(sp);
		EscherOptRecord opt = new EscherOptRecord();
		opt.setRecordId(EscherOptRecord.RECORD_ID);
		spContainer.addChildRecord(opt);
		EscherRecord anchorRecord;
		// Group members get a child anchor and top-level shapes a client anchor.
		// getLogicalAnchor2D looks for the child anchor first.
		if (isChild) {
			anchorRecord = new EscherChildAnchorRecord();
		} else {
			anchorRecord = new EscherClientAnchorRecord();
			// A client anchor is written whole (eight shorts), whatever its values.
			((EscherClientAnchorRecord) anchorRecord).setRemainingData(new byte[0]);
		}
		spContainer.addChildRecord(anchorRecord);
		return spContainer;
	}

	public EscherContainerRecord getSpContainer() {
		return _escherContainer;
	}

	public int getShapeType() {
		EscherSpRecord sp = (EscherSpRecord) getEscherChild(_escherContainer, EscherSpRecord.RECORD_ID);
		// 0 when the container has no shape record.
		return sp == null ? 0 : sp.getShapeType();
	}

	public void setShapeType(int type) {
		EscherSpRecord sp = (EscherSpRecord) getEscherChild(_escherContainer, EscherSpRecord.RECORD_ID);
		// The container must hold a shape record.
		sp.setShapeType((short) type);
		sp.setVersion((short) 2);
	}

	public int getShapeFlags() {
		EscherSpRecord sp = (EscherSpRecord) getEscherChild(_escherContainer, EscherSpRecord.RECORD_ID);
		return sp == null ? 0 : sp.getFlags();
	}

	public Sheet getSheet() {
		return _sheet;
	}

	public void setSheet(Sheet sheet) {
		_sheet = sheet;
	}

	public SlideShow getSlideShow() {
		return _sheet == null ? null : _sheet.getSlideShow();
	}

	/** The anchor in points, from the child anchor (in a group) or the client anchor. */
	public Rectangle2D getLogicalAnchor2D() {
		EscherChildAnchorRecord child = (EscherChildAnchorRecord) getEscherChild(_escherContainer, EscherChildAnchorRecord.RECORD_ID);
		if (child != null) {
			// For example, dx1 576 and dx2 1152 give x 72 pt and width 72 pt.
			return points(child.getDx1(), child.getDy1(), child.getDx2(), child.getDy2());
		}
		EscherClientAnchorRecord client = (EscherClientAnchorRecord) getEscherChild(_escherContainer, EscherClientAnchorRecord.RECORD_ID);
		if (client != null) {
			// Legacy slides keep the edges in flag (top), col1 (left), dx1 (right), row1 (bottom).
			return points(client.getCol1(), client.getFlag(), client.getDx1(), client.getRow1());
		}
		// With no anchor record the result is an empty rectangle at the origin.
		return new Rectangle2D.Float();
	}

	private static Rectangle2D points(int left, int top, int right, int bottom) {
		// Width and height are differences of edges, so reversed edges give a negative size.
		return new Rectangle2D.Float(left / MASTER_PER_POINT, top / MASTER_PER_POINT,
				(right - left) / MASTER_PER_POINT, (bottom - top) / MASTER_PER_POINT);
	}

	/** Writes the anchor (in points) into the shape's anchor record. */
	public void setAnchor(Rectangle2D r) {
		// Each edge is rounded on its own, not the width, so shapes sharing an edge keep it
		// shared. For example, x 10.06 pt becomes 80.48 and rounds to 80.
		int left = Math.round((float) r.getX() * MASTER_PER_POINT);
		int top = Math.round((float) r.getY() * MASTER_PER_POINT);
		int right = Math.round((float) (r.getX() + r.getWidth()) * MASTER_PER_POINT);
		int bottom = Math.round((float) (r.getY() + r.getHeight()) * MASTER_PER_POINT);
		EscherChildAnchorRecord child = (EscherChildAnchorRecord) getEscherChild(_escherContainer, EscherChildAnchorRecord.RECORD_ID);
		if (child != null) {
			child.setDx1(left);
			child.setDy1(top);
			child.setDx2(right);
			child.setDy2(bottom);
		} else {
			EscherClientAnchorRecord client = (EscherClientAnchorRecord) getEscherChild(_escherContainer, EscherClientAnchorRecord.RECORD_ID);
			// The client anchor fields are shorts; edges past 32767 master units (4096 pt) wrap.
			client.setCol1((short) left);
			client.setFlag((short) top);
			client.setDx1((short) right);
			client.setRow1((short) bottom);
		}
		// The cached anchor is cleared so the next draw reads the new edges.
		anchor = null;
	}

	/**
	 * Only direct children are searched, and the first with the id is returned; a null owner gives
	 * null.
	 */
	public static EscherRecord getEscherChild(EscherContainerRecord owner, int recordId) {
		if (owner == null)
			return null;
		for (Iterator<EscherRecord> it = owner.getChildIterator(); it.hasNext(); ) {
			EscherRecord r = it.next();
			if (r.getRecordId() == recordId)
				return r;
		}
		return null;
	}

	public static EscherProperty getEscherProperty(EscherOptRecord opt, int propId) {
		if (opt == null)
			return null;
		for (EscherProperty p : opt.getEscherProperties()) {
			if (p.getPropertyNumber() == propId)
				return p;
		}
		return null;
	}

	/** Sets a simple property; -1 removes it. */
	public static void setEscherProperty(EscherOptRecord opt, short propId, int value) {
		// Masking with 0x3FFF drops the two flag bits of the id so removal matches by property
		// number.
		opt.removeEscherProperty(propId & 0x3FFF);
		if (value != -1) {
			opt.addEscherProperty(new EscherSimpleProperty(propId, value));
			// Sorting keeps the properties in id order after the append.
			opt.sortProperties();
		}
	}

	public static void setEscherProperty(EscherOptRecord opt, EscherProperty p) {
		opt.removeEscherProperty(p.getPropertyNumber());
		opt.addEscherProperty(p);
		opt.sortProperties();
	}

	public void setEscherProperty(short propId, int value) {
		setEscherProperty(getOpt(), propId, value);
	}

	/** The value of a simple property, 0 when it is absent. */
	public int getEscherProperty(short propId) {
		EscherSimpleProperty p = getEscherSimpleProperty(propId);
		return p == null ? 0 : p.getPropertyValue();
	}

	public EscherSimpleProperty getEscherSimpleProperty(short propId) {
		// propId must name a simple property, or the cast fails.
		return (EscherSimpleProperty) getEscherProperty(getOpt(), propId);
	}

	private EscherOptRecord getOpt() {
		return (EscherOptRecord) getEscherChild(_escherContainer, EscherOptRecord.RECORD_ID);
	}

	/** Whether the theme defaults were merged into this option record already (see touch). */
	protected static boolean isTouched(EscherOptRecord opt) {
		synchronized (TOUCHED) {
			return TOUCHED.contains(opt);
		}
	}

	protected static void touch(EscherOptRecord opt) {
		synchronized (TOUCHED) {
			TOUCHED.add(opt);
		}
	}

	/**
	 * A colour property (BGR, or an index into the sheet's colour scheme when bit 0x08000000 is
	 * set) with its opacity property (16.16 fixed point, 0 meaning none). A missing colour gives
	 * defaultColor, or null when that is -1.
	 */
	public Color getColor(short colorProperty, short opacityProperty, int defaultColor, boolean unused1, boolean unused2) {
		EscherSimpleProperty p = getEscherSimpleProperty(colorProperty);
		if (p == null && defaultColor == -1)
			return null;
		int val = p == null ? defaultColor : p.getPropertyValue();
		int rgb;
		if ((val & 0x08000000) != 0) {
			// The low byte is the scheme index. For example, 0x08000004 gives index 4, which is
			// 0xBBE0E3 in the default scheme.
			rgb = Sheet.schemeColor(_sheet, val & 0xFF);
		} else {
			// BGR to RGB: 0x00336699 becomes 0x996633.
			rgb = ((val & 0xFF) << 16) | (val & 0xFF00) | ((val >> 16) & 0xFF);
		}
		int alpha = 255;
		EscherSimpleProperty op = opacityProperty == 0 ? null : getEscherSimpleProperty(opacityProperty);
		if (op != null)
			alpha = Math.max(0, Math.min(255, Math.round(op.getPropertyValue() / 65536f * 255)));
		return new Color((rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF, alpha);
	}

	/** The line colour (448, opacity 449), or null when the line is off (511 bit 0x8 clear). */
	public Color getLineColor() {
		EscherSimpleProperty p = getEscherSimpleProperty((short) 511);
		// The line is off only when 511 is present with bit 0x8 clear; an absent 511 means the
		// line is on.
		if (p != null && (p.getPropertyValue() & 0x8) == 0)
			return null;
		Color c = getColor((short) 448, (short) 449, -1, false, false);
		// A line that is on but has no colour is black.
		return c == null ? Color.black : c;
	}

	/** The line width in points (459 in EMU), 0.75 when absent. */
	public double getLineWidth() {
		EscherSimpleProperty p = getEscherSimpleProperty((short) 459);
		// There are 12700 EMU per point, so 9525 gives 0.75.
		return p == null ? 0.75 : p.getPropertyValue() / 12700.0;
	}

	public int getLineDashing() {
		return getEscherProperty((short) 462);
	}

	public int getLineStyle() {
		return getEscherProperty((short) 461);
	}

	/** The arrow head at the start (464), -1 when none is set. */
	public int getStartArrowType() {
		EscherSimpleProperty p = getEscherSimpleProperty((short) 464);
		// -1 keeps an absent property apart from 0. hasEndArrow needs a value above 0.
		return p == null ? -1 : p.getPropertyValue();
	}

	public int getEndArrowType() {
		EscherSimpleProperty p = getEscherSimpleProperty((short) 465);
		return p == null ? -1 : p.getPropertyValue();
	}

	public boolean hasEndArrow() {
		return getEndArrowType() > 0;
	}

	public Fill getFill() {
		return new Fill(this);
	}

	/** Lines, arcs, connectors and text boxes are not filled unless the file says so. */
	public boolean IsCustomShapeFilledByDefault(int type) {
		return !(type == 0 || type == 19 || type == 20 || (type >= 32 && type <= 40) || type == 202);
	}

	/** Text boxes have no line unless the file says so. */
	public boolean IsCustomShapeStrokedByDefault(int type) {
		return type != 202;
	}

	/** Moves the canvas to the anchor and applies the rotation (property 4) and flips. */
	public void drawCanvas(Canvas canvas) {
		// The anchor is cached on the first draw; setAnchor clears it.
		if (anchor == null)
			anchor = getLogicalAnchor2D();
		float w = (float) anchor.getWidth();
		float h = (float) anchor.getHeight();
		// Translating first makes (w/2, h/2) the shape's centre for the rotation and flips. This
		// method does not restore the canvas.
		canvas.translate((float) anchor.getX(), (float) anchor.getY());
		// Property 4 is in 16.16 degrees: 0x5A0000 is 90°.
		float rotation = getEscherProperty((short) 4) / 65536f;
		if (rotation != 0f)
			canvas.rotate(rotation, w / 2f, h / 2f);
		int flags = getShapeFlags();
		boolean flipH = (flags & EscherSpRecord.FLAG_FLIPHORIZ) != 0;
		boolean flipV = (flags & EscherSpRecord.FLAG_FLIPVERT) != 0;
		// Flips are about the centre and applied after the rotation.
		if (flipH || flipV)
			canvas.scale(flipH ? -1f : 1f, flipV ? -1f : 1f, w / 2f, h / 2f);
	}
}
