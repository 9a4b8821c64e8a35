/*
 * Reads a shape's style attributes once, in the constructor, into public fields and protected
 * margins. Offsets and sizes are converted from points to twentieths of a point. The flip flags
 * and the numeric rotation are instead read from the same attribute set on each call.
 */
package com.quaviza.docxreader.docx2html.model.shape;

import app.reader.Layouts;
import app.docx.layout.OoxmlNames;
import app.reader.core.word.model.shape.ShapeAttributes;

public class ShapeProperties {
	protected ShapeAttributes properties;
	protected int marginLeft = 0;
	protected int marginTop = 0;
	protected int marginRight = 0;
	protected int marginBottom = 0;
	public String position = "relative";
	public String shapeType = null;
	public String zIndex = null;
	public String rotation = null;
	public String editAs = null;
	public int positionLeft = 0; 
	public int positionTop = 0;  
	/**
	 * The coordinate space defaults to 21600 by 21600 with origin 0,0 when the coordsize and
	 * coordorigin attributes are absent.
	 */
	public float coordSizeX = 21600;
	public float coordSizeY = 21600;  
	public float coordOriginX = 0;  
	public float coordOriginY = 0;

	public ShapeProperties(ShapeAttributes properties) {
		this.properties = properties;

		// shapeType takes the POSITION attribute's value, not a shape type, and it seeds position
		// below.
		shapeType = this.properties.getAttribute(OoxmlNames.POSITION);
		String vmlPositionType = this.properties.getAttribute(OoxmlNames.VML_POSITION_TYPE);
		String strMarginLeft = this.properties.getAttribute(OoxmlNames.marginLeft);
		String strMarginTop = this.properties
				.getAttribute(OoxmlNames.marginTop);
		String strLeft = this.properties.getAttribute("left");
		String strTop = this.properties.getAttribute("top");
		String zIndex = this.properties.getAttribute("z-index");
		String strWidth = this.properties.getAttribute(OoxmlNames.width);
		String strHeight = this.properties.getAttribute(OoxmlNames.height);
		String strRotation = this.properties.getAttribute(OoxmlNames.rotation);
		String coordSizex = this.properties.getAttribute("coordsizex");
		String coordSizey = this.properties.getAttribute("coordsizey");
		String coordOriginx = this.properties.getAttribute("coordoriginx");
		String coordOriginy = this.properties.getAttribute("coordoriginy");
		editAs = this.properties.getAttribute("editas");
		
		if(shapeType != null){
			position = shapeType;
		}
		// An absolute position is turned back to relative when the VML position type is missing or
		// is "line", so only other position types keep absolute placement.
		if (position.equalsIgnoreCase("absolute")
				&& (vmlPositionType == null || vmlPositionType
						.equalsIgnoreCase("line"))) {
			position = "relative";
		}
		if (strRotation != null) {
			rotation = strRotation;
		}

		// points are stored as twentieths of a point
		if (strLeft != null) {
			// For example, "12.5" becomes 250; the int cast drops any fraction left after scaling.
			positionLeft = (int)(Layouts.parseFloat(strLeft, 0.0f)*20);
		}
		
		if (strTop != null) {
			positionTop = (int)(Layouts.parseFloat(strTop, 0.0f)*20);
		}
		if (zIndex != null) {
			this.zIndex = zIndex;
		}
		if (coordSizex != null) {
			coordSizeX = (Layouts.parseFloat(coordSizex, 0.0f));
		}
		if (coordSizey != null) {
			coordSizeY = (Layouts.parseFloat(coordSizey, 0.0f));
		}
		if (coordOriginx != null) {
			coordOriginX = (Layouts.parseFloat(coordOriginx, 0.0f));
		}
		if (coordOriginy != null) {
			coordOriginY = (Layouts.parseFloat(coordOriginy, 0.0f));
		}
		if (strWidth != null) {
			// Width and height land in marginRight and marginBottom, so getMarginRight and
			// getMarginBottom return the size, not a margin.
			marginRight = (int)(Layouts.parseFloat(strWidth, 0.0f)*20);
		}

		if (strHeight != null) {
			marginBottom = (int)(Layouts.parseFloat(strHeight, 0.0f)*20);
		}
		if (strMarginLeft != null) {
			marginLeft = (int)(Layouts.parseFloat(strMarginLeft, 0.0f)*20);
		}

		if (strMarginTop != null) {
			marginTop = (int)(Layouts.parseFloat(strMarginTop, 0.0f)*20);
		}
	}

	public boolean isFlipHorizontal() {
		String flip = properties
				.getAttribute("flip");
		// Any "x" in the value counts, so both "x" and "xy" flip horizontally.
		return flip != null && flip.contains("x");
	}

	public boolean isFlipVertical() {
		String flip = properties
				.getAttribute("flip");
		return flip != null && flip.contains("y");
	}

	public int getMarginBottom() {
		return marginBottom;
	}

	public int getMarginLeft() {
		return marginLeft;
	}

	/**
	 * Returns the angle in 60000ths of a degree: "90" gives 5400000, and "-90" gives 16200000,
	 * which is 270 degrees.
	 */
	public float getRotation() {
		String rotate = properties.getAttribute(OoxmlNames.rotation);
		if (rotate != null) {
			if (rotate.equalsIgnoreCase("90")) {
				return 5400000;
			} else if (rotate.equalsIgnoreCase("-90")) {
				return 16200000;
			}else if(rotate.contains("f")){
				int findex = rotate.indexOf('f');
				// The text up to and including the first 'f' is parsed and scaled by
				// 5400000/5898240 (= 60000/65536), so "5898240f" gives 5400000, the same as the
				// "90" case.
				float angle =  5400000 * Layouts.parseFloat(rotate.substring(0,findex+1), 0.0f)/5898240;
				if(angle < 0){
					// Negative angles wrap by one full turn, 21600000, so "-5898240f" gives
					// 16200000, matching "-90".
					angle+=21600000;
				}
				return angle;
			}else{
				// Plain degrees, e.g. "45" gives 2700000.
				float angle = 60000 * Layouts.parseFloat(rotate, 0.0f);
				// "-45" gives -2700000 and then 18900000, but values above a full turn are not
				// reduced: "400" stays 24000000.
				return angle < 0 ? angle + 21600000 : angle;
			}
		}

		return 0;
	}

	public int getMarginTop() {
		return marginTop;
	}

	public int getMarginRight() {
		return marginRight;
	}
}
