/*
 * Maps the numeric ids of office-drawing shape properties to named constants, each carrying its
 * number in id. fromId turns an id read from a property table into its constant by keeping the low
 * fourteen bits and scanning the constants in declaration order, falling back to unknown when
 * nothing matches.
 */
package app.document.docx.export.escher;

/**
 * Office-drawing shape property ids (the numbers of POI's EscherProperties constants; pInscribe and
 * the two relative sizes, which POI does not name, from the drawing format's property table).
 */
public enum ShapeProperty {
	/**
	 * fromId never matches this one, since a masked id is zero or more; it is only the fallback.
	 */
	unknown(-1),
	PropertyId_rotation(0x4),
	lTxid(0x80), dxTextLeft(0x81), dyTextTop(0x82), dxTextRight(0x83), dyTextBottom(0x84), anchorText(0x87),
	txflTextFlow(0x88),
	gtextUNICODE(0xc0), gtextSize(0xc3), gtextSpacing(0xc4), gtextFont(0xc5), geometryTextBooleanProperties(0xff),
	crop_Top_Picture(0x100), crop_Bottom_Picture(0x101), crop_Left_Picture(0x102), crop_Right_Picture(0x103),
	Pib(0x104), pibName(0x105), TAG_TRANSPARENT(0x107), TAG_GAIN(0x108), TAG_BLACKLEVEL(0x109),
	geoRight(0x142), geoBottom(0x143), shapePath(0x144), pVertices(0x145), pSegmentInfo(0x146),
	adjustValue(0x147), adjust2Value(0x148), adjust3Value(0x149), adjust4Value(0x14a), adjust5Value(0x14b),
	adjust6Value(0x14c), adjust7Value(0x14d), adjust8Value(0x14e), pInscribe(0x157), geometryBooleans(0x17f),
	fillType(0x180), fillColor(0x181), fillOpacity(0x182), fillBackColor(0x183), fillBackOpacity(0x184),
	fillBlip(0x186), fillAngle(0x18b), fillFocus(0x18c), fillShadeColors(0x197), fillShadeType(0x19c),
	fillStyleBooleanProperties(0x1bf),
	lineColor(0x1c0), lineWidth(0x1cb), lineStyle(0x1cd), lineDashing(0x1ce), lineStartArrowhead(0x1d0),
	lineEndArrowhead(0x1d1), lineStartArrowWidth(0x1d2), lineStartArrowLength(0x1d3), lineEndArrowWidth(0x1d4),
	lineEndArrowLength(0x1d5), lineStyleBooleans(0x1ff),
	shadowType(0x200), shadowColor(0x201), shadowOpacity(0x204), shadowOffsetX(0x205), shadowOffsetY(0x206),
	shadowSecondOffsetX(0x207), shadowSecondOffsetY(0x208), shadowOriginX(0x210), shadowOriginY(0x211),
	shadowStyleBooleanProperties(0x23f),
	c3DSpecularAmt(0x280), c3DDiffuseAmt(0x295), c3DExtrudeBackward(0x299), c3DExtrusionColor(0x29b),
	c3DXViewpoint(0x2cb), c3DYViewpoint(0x2cc), c3DZViewpoint(0x2cd), c3DOriginX(0x2ce), c3DOriginY(0x2cf),
	c3DSkewAngle(0x2d0), c3DAmbientIntensity(0x2d2), c3DKeyIntensity(0x2d6),
	pWrapPolygonVertices(0x383), dxWrapDistLeft(0x384), dyWrapDistTop(0x385), dxWrapDistRight(0x386),
	dyWrapDistBottom(0x387), posh(0x38f), posv(0x391), groupShapeBooleans(0x3bf),
	pctHorizontal(0x7c0), pctVertical(0x7c1);

	public final int id;

	ShapeProperty(int id) {
		this.id = id;
	}

	/** The property with this number (the complex and blip-id flags masked off), or unknown. */
	public static ShapeProperty fromId(int id) {
		// For example 0x8145 becomes 0x145, which finds pVertices, and 0x4104 becomes 0x104, which
		// finds Pib.
		int number = id & 0x3fff;
		// A linear scan over every constant on each call, where the first constant whose id equals
		// the number wins.
		for (ShapeProperty p : values()) {
			if (p.id == number) return p;
		}
		// Ids outside the table, such as 0x3ff, end here rather than throwing.
		return unknown;
	}
}
