/*
 * AutoShape is a slide shape backed by Escher records, and it draws itself on an Android canvas.
 * When created, it writes a fixed set of default properties into a new container. When it is
 * attached to a sheet, it fills in its fill and line flag words once and copies properties from a
 * record it refers to. Drawing runs through layoutShape, which builds the anchor, fill, line style
 * and geometry once and keeps them in fields. The geometry comes from the shape type's preset
 * name: a factory builds the preset, a ResultCallback evaluates it against the adjustment values,
 * and convertGeom turns the result into PathParts plus start and end points and directions for
 * each path.
 */
package org.apache.poi.hslf.model;

import app.document.util.AndroidHost;
import app.drawing.shape.ShapeStyle;
import app.drawing.shape.PathPart;
import office.core.drawing.SolidColor;
import app.drawing.shape.Fill;
import app.drawing.shape.LineStyle;
import app.drawing.shape.ShapeGeom;
import app.ooxml.names.TreeNode;
import office.core.tree.geometry.GuideList;
import office.core.tree.geometry.BaseGeometry;
import office.core.tree.geometry.GeometryFactory;
import office.core.tree.geometry.ShapePathList;
import office.core.tree.geometry.MoveTo;
import office.core.tree.geometry.LineTo;
import office.core.tree.geometry.ArcTo;
import office.core.tree.geometry.EllipseArc;
import office.core.tree.geometry.QuadBezier;
import office.core.tree.geometry.CubicBezier;
import office.core.tree.geometry.ArrowHead;
import office.core.tree.geometry.ResultCallback;
import office.core.tree.geometry.OverlayRenderer;
import app.graphics.PageCanvas;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;

import java.util.List;

import org.apache.poi.ddf.EscherBSERecord;
import org.apache.poi.ddf.EscherContainerRecord;
import org.apache.poi.ddf.EscherOptRecord;
import org.apache.poi.ddf.EscherProperty;
import org.apache.poi.ddf.EscherRecord;
import org.apache.poi.ddf.EscherSimpleProperty;
import org.apache.poi.external.and.awt.Color;
import org.apache.poi.external.net.pbdavey.awt.Graphics2D;
import org.apache.poi.hslf.usermodel.PictureData;
import org.apache.poi.util.Units;
import org.apache.poi.hwpf.model.shape.ShapeTypes;

/**
 * Represents an AutoShape
 *
 */
public class AutoShape extends TextShape
{
	/**
	 * Wraps a container that already exists; this constructor does no setup beyond the superclass.
	 */
	protected AutoShape(AndroidHost host, EscherContainerRecord spContainer, Shape parent) {
		super(host, spContainer, parent);

	}

	/**
	 * Create a new AutoShape
	 *
	 * @param shapeType - type of this autoshape, see at {@link org.apache.poi.ddf.EscherSpRecord}
	 */
	public AutoShape(int shapeType, Shape parent){
		// The superclass gets no container, so a new one is built here; isChild is true only when
		// the parent is a ShapeGroup.
		super(null, parent);
		_escherContainer = createSpContainer(shapeType, parent instanceof ShapeGroup);

	}

    public AutoShape(int shapeType)
    {
        // A null parent is never an instance of ShapeGroup, so the shape is built as a top-level
        // shape.
        this(shapeType, null);
    }

	protected EscherContainerRecord createSpContainer(int shapeType, boolean isChild){
		// The field is assigned here, before the property writes below, even though the
		// constructor assigns the returned value again.
		_escherContainer = super.createSpContainer(isChild);

		//set shape type
		setShapeType(shapeType);
		// These are fixed default property values written into every new autoshape, ahead of any
		// adjustment or style the caller sets.
		setEscherProperty((short)127, 262144);
		setEscherProperty((short)385, 134217732);
		setEscherProperty((short)385, 134217732);
		setEscherProperty((short)387, 134217728);
		setEscherProperty((short)447, 1048592);
		setEscherProperty((short)448, 134217729);
		setEscherProperty((short)511, 524296);
		setEscherProperty((short)513, 134217730);
		return _escherContainer;
	}

	public int getAdjustmentValue(int index){
		// Adjustment values are stored as consecutive properties from 327 up, so index 0 reads
		// property 327 and index 9 reads property 336; any other index throws.
		if (index < 0 || index > 9)
			throw new IllegalArgumentException("The index of an adjustment value must be in the [0, 9] range");

		return getEscherProperty((short)(327 + index));
	}

	/**
	 * An adjustment modifies the visual appearance of the shape, but does not change the size or position of the bounding box.
	 *
     * @param index index
     * @param value value
     */
    public void setAdjustmentValue(int index, int value){
        if (index < 0 || index > 9)
            throw new IllegalArgumentException("The index of an adjustment value must be in the [0, 9] range");

        // Uses the same 327 + index mapping as the getter, so setAdjustmentValue(2, 5400) writes
        // property 329.
        setEscherProperty((short)(327 + index), value);
    }

    public Color getTransparentColor(){
        // Reads the colour held in property 263 through the inherited getColor helper, passing the
        // remaining arguments unchanged.
        return getColor((short)263, (short)0, -1, false, false);

    }

    public boolean hasTransparentColor(){
        // Only checks that property 263 exists in the options record; its value is not inspected.
        return getEscherProperty((EscherOptRecord)getEscherChild(_escherContainer, (int)EscherOptRecord.RECORD_ID),
                263) != null;
    }

    /**
     * @param sheet Sheet this shape belongs to
     * @see Shape#setSheet(Sheet)
     */
    @Override
	public void setSheet(Sheet sheet) {
		super.setSheet(sheet);
        EscherOptRecord opt = (EscherOptRecord)getEscherChild(_escherContainer, (int)EscherOptRecord.RECORD_ID);
        // Returns when there is no options record or it is already marked, so the completion below
        // runs at most once per record; touch at the end sets the mark.
        if(opt == null || isTouched(opt)) return;

        //complete the fill flags
        EscherSimpleProperty prop = (EscherSimpleProperty)getEscherProperty(opt, 447);
        if(prop != null){
            int val = prop.getPropertyValue();
            // The upper 16 bits act as a mask of explicitly set flags; bits 0x1C whose mask bit is
            // clear are forced on. Example: val 0x00100010 gives (0x0010 ^ 0xFFFF) & 0x1C = 0x0C,
            // so newval is 0x0010001C.
            int newval = val | ((val >> 16 ^ 0x0FFFF) & 0x1C);
            setEscherProperty(opt, (short)447, newval);
        }
        else if(IsCustomShapeFilledByDefault(getShapeType())){
            // With no fill flags at all, shape types filled by default get 0x1C with an empty mask
            // half.
            setEscherProperty(opt, (short)447, 0x1C);
        }

        //complete the line flags
        prop = (EscherSimpleProperty)getEscherProperty(opt, 511);
        if(prop != null){
            int val = prop.getPropertyValue();
            // Same completion as for the fill flags, over bits 0x1E; with val 0 every one of those
            // bits is turned on, giving 0x1E.
            int newval = val | ((val >> 16 ^ 0x0FFFF) & 0x1E);
            setEscherProperty(opt, (short)511, newval);
        }
        else if(IsCustomShapeStrokedByDefault(getShapeType())){
            setEscherProperty(opt, (short)511, 0x1E);
        }

        // Property 769 holds a record id; its properties are copied only when the slideshow exists
        // and the lookup finds the record.
        prop = (EscherSimpleProperty)getEscherProperty(opt, 769);
        if(prop != null){
            int colorRef = prop.getPropertyValue();
            //copy the properties of the record this shape refers to
            EscherContainerRecord msDrawingTheme = null;
            if(getSlideShow() != null)
                msDrawingTheme = getSlideShow().getRecordById(colorRef);
            if(msDrawingTheme != null){
                EscherOptRecord themeOpt = (EscherOptRecord)getEscherChild(msDrawingTheme, (int)EscherOptRecord.RECORD_ID);
                if (themeOpt != null) {
                    for(EscherProperty p : themeOpt.getEscherProperties()){
                        // Property 135 from the referenced record is ignored when the shape has
                        // its own; every other property is merged or overwritten below.
                        if(p.getPropertyNumber() == 135 && getEscherProperty(opt, p.getPropertyNumber()) != null) continue;
                        // Property numbers whose low six bits are all set, such as 447 (0x1BF),
                        // 511 (0x1FF) and 959 (0x3BF), are treated as flag words with a mask half.
                        if((p.getPropertyNumber() & 0x3F) == 0x3F){
                            //boolean property sets are merged bit by bit
                            EscherSimpleProperty sp = (EscherSimpleProperty)p;
                            EscherSimpleProperty sp2 = (EscherSimpleProperty)getEscherProperty(opt, p.getPropertyNumber());
                            if (sp2 != null){
                                int v = sp2.getPropertyValue();
                                int val = sp.getPropertyValue();
                                // Keeps the referenced record's value bits only where its own mask
                                // bit is set, then drops every bit the shape's mask already
                                // covers. Example: sp 0x00100010 with v 0x00040004 leaves val
                                // 0x00100010.
                                val &= ((val >> 16 & 0x0FFFF) | 0xFFFF0000);
                                val &= ~((v & ~0xFFFF) | (v >> 16 & 0x0FFFF));
                                // Continuing the example, v keeps its own bits 0x00040004 and
                                // gains the value bit 0x0010, giving 0x00040014; the referenced
                                // record's mask bits are not written.
                                setEscherProperty(opt, p.getPropertyNumber(), (val & 0xFFFF) | (v & ~((val & ~0xFFFF) | (val >> 16 & 0x0FFFF))));
                            }
                            else if (959 == p.getPropertyNumber()){
                                //group shape properties are not copied
                            }
                            else {
                                setEscherProperty(opt, p);
                            }
                        } else {
                            // Properties that are not flag words replace the shape's own value
                            // outright.
                            setEscherProperty(opt, p);
                        }
                    }
                }
            }
        }
        // Marks the options record so that later setSheet calls return early at the check above.
        touch(opt);
    }

    /**
     * Default text layout of an autoshape
     */
    @Override
    protected void setDefaultTextProperties(TextRun _txtrun) {
	    setVerticalAlignment(1);
	    setHorizontalAlignment(1);
	    setWordWrap(2);
    }

    /**
     * fill, ln and geom are built lazily by the generate methods and then reused; each generate
     * method rebuilds its value only after the field is set back to null.
     */
    public Fill fill = null;
    public LineStyle ln = null;
    /**
     * Matches the divisor written into toAngleUnits: 60000 units per degree.
     */
    static final public double angConversionFactor = 60000;
    public ShapeGeom geom = null;
    /**
     * Multiplies adjustment values in addAdj; at 1 they pass through unchanged apart from the cast
     * to int.
     */
    private static final float    unitScale   = 1f;


    /**
	 * Draw this shape
	 *
	 * @param graphics the graphics to draw the shape to
	 */
    @Override
	public void draw(Graphics2D graphics){
        // Draws straight onto the canvas that the Graphics2D wraps.
        draw(graphics.canvas);
	}

    public ResultCallback newGeom(OverlayRenderer layout, String id){
        // A non-zero adj selects the two-argument ResultCallback constructor. Names match
        // case-insensitively, and at most one branch can match, so for example curvedRightArrow
        // gives 2.5 and curvedUpArrow gives 0.4.
        float adj = 0.0f;
        if(id == null) return new ResultCallback(layout);
        if(id.equalsIgnoreCase("moon"))
            adj = 2.0f;
        if(id.equalsIgnoreCase("noSmoking"))
            adj = 1.0f;
        if(id.equalsIgnoreCase("circularArrow"))
            adj = 1.0f;
        if(id.equalsIgnoreCase("curvedRightArrow") || id.equalsIgnoreCase("curvedLeftArrow"))
            adj = 0.6250f / 0.25f;
        if(id.equalsIgnoreCase("curvedUpArrow") || id.equalsIgnoreCase("curvedDownArrow"))
            adj = 0.25f / 0.6250f;
        if(id.equalsIgnoreCase("flowChartMagneticTape"))
            adj = 1.0f;

        if(adj != 0.0f)
            return new ResultCallback(layout, adj);
        else
            return new ResultCallback(layout);
    }

    /**
     *
     * @return the converted geometry, or null if there is nothing to convert
     */
    public ShapeGeom convertGeom(OverlayRenderer input, ResultCallback result) {

        // input is not read here; a missing callback, tree or child list yields null, and the
        // caller then falls back to drawing a rectangle.
        if(result == null)
            return null;
        if(result.getTree() == null)
            return null;

        TreeNode tree = result.getTree();
        if(tree == null || tree.children == null || tree.children.size() < 1)
            return null;

        ShapePathList element;
        ShapeGeom geom = new ShapeGeom();
        // The callback's scale is carried into the geometry for drawing.
        geom.geomScale = result.scale;

        for(TreeNode tn : tree.children){
            if(tn == null){
                continue;
            }
            // Every non-null child is cast to ShapePathList; any other node type would throw
            // ClassCastException.
            element = (ShapePathList)tn;

            // eH/eV: current pen position, moveX/moveY: position of the last moveTo,
            // tAng/eAng: direction at the start and at the end of the path
            double lR = 0.0, tR = 0.0, eV = 0.0, eH = 0.0, tAng = 0.0, eAng = 0.0;
            double moveX = 0.0, moveY = 0.0;
            // The path's own width and height are the reference size passed to resolveX and
            // resolveY for each coordinate.
            long shapeWidth = element.getWidth();
            long shapeHeight = element.getHeight();
            boolean isFilled = element.isFilled();
            String mode = element.getMode();

            // Stays 1 until the first drawing segment records startPoint and tAng; after that,
            // each segment only updates the end point and end direction.
            int firstSegment = 1;

            if(element.children == null || element.children.size() < 1)
                continue;

            // Each path becomes one ShapeStyle whose pathParts keep the segments in document
            // order.
            ShapeStyle shape = new ShapeStyle();
            if(element.children != null){
                Point startPoint = new Point();
                Point endPoint = new Point();
                for(TreeNode tn2 : element.children){
                    if(tn2 == null){
                        continue;
                    }
                    // Segment names are compared case-insensitively; the checks are separate ifs,
                    // but any one name matches at most one of them.
                    String str = tn2.name;
                    if(str.equalsIgnoreCase("moveTo")){
                        MoveTo mt = (MoveTo)tn2;
                        String _x = mt.getX();
                        String _y = mt.getY();

                        if(_x != null && _y != null){
                            // A moveTo sets both the pen position and the subpath start that close
                            // returns to later.
                            double resolveX = result.resolveX( _x, shapeWidth);
                            double resolveY = result.resolveY( _y, shapeHeight);
                            lR += 0d;
                            tR += 0d;
                            resolveX += lR;
                            resolveY += tR;
                            PathPart moveTo = new PathPart();
                            moveTo.type = PathPart.MOVE;
                            moveTo.x1 = (float)resolveX;
                            moveTo.y1 = (float)resolveY;
                            shape.pathParts.add(moveTo);
                            eH = resolveX;
                            eV = resolveY;
                            moveX = resolveX;
                            moveY = resolveY;
                        }
                    }
                    if(str.equalsIgnoreCase("lnTo")){
                        LineTo lnTo = (LineTo)tn2;
                        String _x = lnTo.getX();
                        String _y = lnTo.getY();

                        if(_x != null && _y != null){
                            double resolveX = result.resolveX( _x, shapeWidth);
                            double resolveY = result.resolveY( _y, shapeHeight);
                            lR += 0d;
                            tR += 0d;
                            resolveX += lR;
                            resolveY += tR;
                            PathPart lineTo = new PathPart();
                            lineTo.type = PathPart.LINE;
                            lineTo.x1 = (float)resolveX;
                            lineTo.y1 = (float)resolveY;
                            shape.pathParts.add(lineTo);

                            // The start direction points from the moveTo position toward the end
                            // of the first line.
                            if(firstSegment == 1){
                                startPoint.x = (int)moveX;
                                startPoint.y = (int)moveY;
                                tAng = angleBetween(moveX, moveY, resolveX, resolveY);
                                firstSegment = 0;
                            }

                            endPoint.x = (int)resolveX;
                            endPoint.y = (int)resolveY;
                            // The end direction points from the new end back to the previous pen
                            // position; for a pen at (0,0) and a line to (10,0), atan2(0, -10)
                            // gives π.
                            eAng = angleBetween(resolveX, resolveY, eH, eV);

                            eH = resolveX;
                            eV = resolveY;
                        }
                    }
                    if(str.equalsIgnoreCase("arcTo")){
                        ArcTo arcTo = (ArcTo)tn2;
                        String _wR = arcTo.getWidthRadius();
                        String _hR = arcTo.getHeightRadius();
                        String _tAng = arcTo.getStartAngle();
                        String _eAng = arcTo.getSweepAngle();

                        // All four arc attributes are required; otherwise the arc is skipped and
                        // the pen stays where it was.
                        if(_wR != null && _hR != null && _tAng != null && _eAng != null){
                            double resolveX = result.resolveX( _wR, shapeWidth);
                            double resolveY = result.resolveY( _hR, shapeHeight);
                            double resolveTangle = result.resolveAngle( _tAng);
                            double resolveEangle = result.resolveAngle( _eAng);

                            // toAngleUnits turns 60000ths of a degree into whole degrees (5400000
                            // becomes 90), which are then converted to radians and reduced to
                            // below 2π in size.
                            resolveTangle = toAngleUnits(resolveTangle);
                            resolveEangle = toAngleUnits(resolveEangle);

                            double startDeg = Math.toRadians(resolveTangle);
                            double sweeyDeg = Math.toRadians(resolveEangle);

                            startDeg = normalizeAngle(startDeg);
                            sweeyDeg = normalizeAngle(sweeyDeg);

                            // The arc begins at the current pen position, so the centre lies one
                            // radius back along the start angle. With the pen at (100,50), radii
                            // 50 and start 0, the centre is (50,50) and the oval is (0,0,100,100).
                            double centerX = eH - (resolveX * Math.cos(startDeg));
                            double centerY = eV - (resolveY * Math.sin(startDeg));

                            PathPart arcPart = new PathPart();
                            arcPart.type = PathPart.ARC;

                            // The angles are given back to the PathPart in degrees, and the sweep
                            // keeps its sign.
                            arcPart.startAngle = (float)Math.toDegrees(startDeg);
                            arcPart.sweepAngle = (float)Math.toDegrees(sweeyDeg);
                            arcPart.oval = new RectF((float)(centerX - resolveX),
                                    (float)(centerY - resolveY),
                                    (float)(centerX + resolveX),
                                    (float)(centerY + resolveY));
                            shape.pathParts.add(arcPart);

                            // a point slightly inside the arc gives the direction at its ends
                            double tang = startDeg + (sweeyDeg < 0.0 ? -0.01 : 0.01);
                            double tX = centerX + (resolveX * Math.cos(tang));
                            double tY = centerY + (resolveY * Math.sin(tang));

                            if(firstSegment == 1){
                                startPoint.x = (int)moveX;
                                startPoint.y = (int)moveY;
                                tAng = angleBetween(moveX, moveY, tX, tY);
                                firstSegment = 0;
                            }

                            // The end of the arc lies at start plus sweep; in the example above, a
                            // sweep of 90° ends at (50,100), which becomes the new pen.
                            tang = startDeg + sweeyDeg;

                            endPoint.x = (int)(centerX + (resolveX * Math.cos(tang)));
                            endPoint.y = (int)(centerY + (resolveY * Math.sin(tang)));

                            eH = centerX + (resolveX * Math.cos(tang));
                            eV = centerY + (resolveY * Math.sin(tang));

                            // Steps 0.01 rad back inside the arc, so eAng points from the arc's
                            // end back along the curve.
                            tang = tang - (sweeyDeg < 0.0 ? -0.01 : 0.01);

                            tX = centerX + (resolveX * Math.cos(tang));
                            tY = centerY + (resolveY * Math.sin(tang));

                            eAng = angleBetween(eH, eV, tX, tY);
                        }
                    }
                    // The bounding rectangle's centre becomes eH/eV, so after this segment the pen
                    // sits at the centre and not at (x2,y2).
                    if(str.equalsIgnoreCase("eclipseArc")){
                        EllipseArc eArc = (EllipseArc)tn2;
                        boolean clockwise = eArc.clockwise;
                        String _left = eArc.getLeft();
                        String _top = eArc.getTop();
                        String _right = eArc.getRight();
                        String _bottom = eArc.getBottom();
                        String _x1 = eArc.getX1();
                        String _y1 = eArc.getY1();
                        String _x2 = eArc.getX2();
                        String _y2 = eArc.getY2();

                        boolean isNull = _left == null || _top == null || _right == null || _bottom == null ||
                                _x1 == null || _y1 == null || _x2 == null || _y2 == null;
                        if(isNull == false){
                            double left = result.resolveX(_left, shapeWidth);
                            double top  = result.resolveY(_top,  shapeHeight);
                            double right = result.resolveX(_right, shapeWidth);
                            double bottom = result.resolveY(_bottom, shapeHeight);
                            double x1 = result.resolveX(_x1, shapeWidth);
                            double y1 = result.resolveY(_y1,  shapeHeight);
                            double x2 = result.resolveX(_x2, shapeWidth);
                            double y2 = result.resolveY(_y2,  shapeHeight);
                            RectF r = new RectF((float)left, (float)top, (float)right, (float)bottom);
                            eH = r.centerX();
                            eV = r.centerY();

                            // y is negated so angles run counter-clockwise with y pointing down,
                            // then shifted into [0,360); a point right of the centre gives 0 and a
                            // point above it gives 90.
                            double sang = Math.atan2(-(y1 - eV), x1 - eH);
                            sang = Math.toDegrees(sang);
                            if(sang < 0.0)
                                sang += 360.0;
                            double eang = Math.atan2(-(y2 - eV), x2 - eH);
                            eang = Math.toDegrees(eang);
                            if(eang < 0.0)
                                eang += 360.0;

                            // Sets the sweep direction. Clockwise with sang 90 and eang 180 makes
                            // eang -180, giving a sweep of 270; counter-clockwise with sang 90 and
                            // eang 0 makes eang 360, giving a sweep of -270.
                            if(clockwise && eang > sang)
                                eang = eang - 360.0;
                            else if(!clockwise && eang < sang)
                                eang = eang + 360.0;
                            double sweyDeg = sang - eang;

                            PathPart ellPart = new PathPart();
                            ellPart.type = PathPart.ARC;
                            // The start angle is negated to turn the y-up angle back into canvas
                            // degrees.
                            ellPart.startAngle = (float)-sang;
                            ellPart.sweepAngle = (float)sweyDeg;
                            ellPart.oval = r;
                            shape.pathParts.add(ellPart);

                            if(firstSegment == 1){
                                // Unlike the other segments, this one takes its start point from
                                // (x1,y1) and stores the radial angle, converted to radians, as
                                // the direction.
                                startPoint.x = (int)x1;
                                startPoint.y = (int)y1;
                                tAng = Math.toRadians(sang);
                                firstSegment = 0;
                            }
                            endPoint.x = (int)x2;
                            endPoint.y = (int)y2;
                            eAng = Math.toRadians(eang);
                        }
                    }
                    if(str.equalsIgnoreCase("quadBezTo")){
                        QuadBezier qBez = (QuadBezier)tn2;
                        String _x1 = qBez.getX1();
                        String _y1 = qBez.getY1();
                        String _x2 = qBez.getX2();
                        String _y2 = qBez.getY2();

                        boolean isNull = _x1 == null || _y1 == null || _x2 == null || _y2 == null;
                        if(isNull == false){
                            // (x1,y1) is the control point and (x2,y2) the end; the end direction
                            // points from the end toward the control point.
                            double dX = result.resolveX( _x1, shapeWidth);
                            double dY = result.resolveY( _y1, shapeHeight);
                            double dX2 = result.resolveX( _x2, shapeWidth);
                            double dY2 = result.resolveY( _y2, shapeHeight);

                            dX += 0d;
                            dY += 0d;
                            dX2 += 0d;
                            dY2 += 0d;

                            PathPart qdPart = new PathPart();
                            qdPart.type = PathPart.QUAD;
                            qdPart.x1 = (float)dX;
                            qdPart.y1 = (float)dY;
                            qdPart.x2 = (float)dX2;
                            qdPart.y2 = (float)dY2;
                            shape.pathParts.add(qdPart);

                            if(firstSegment == 1){
                                startPoint.x = (int)moveX;
                                startPoint.y = (int)moveY;
                                tAng = angleBetween(moveX, moveY, dX, dY);
                                firstSegment = 0;
                            }
                            endPoint.x = (int)dX2;
                            endPoint.y = (int)dY2;

                            eH = dX2;
                            eV = dY2;
                            eAng = angleBetween(dX2, dY2, dX, dY);
                        }
                    }
                    if(str.equalsIgnoreCase("cubicBezTo")){
                        CubicBezier cubBez = (CubicBezier)tn2;
                        String _x1 = cubBez.getX1();
                        String _y1 = cubBez.getY1();
                        String _x2 = cubBez.getX2();
                        String _y2 = cubBez.getY2();
                        String _x3 = cubBez.getX3();
                        String _y3 = cubBez.getY3();

                        boolean isNull = _x1 == null || _y1 == null || _x2 == null || _y2 == null || _x3 == null || _y3 == null;
                        if(isNull == false){
                            // The path ends at the third point, and the end direction points from
                            // it toward the second control point.
                            double dX = result.resolveX( _x1, shapeWidth);
                            double dY = result.resolveY( _y1, shapeHeight);
                            double dX2 = result.resolveX( _x2, shapeWidth);
                            double dY2 = result.resolveY( _y2, shapeHeight);
                            double dX3 = result.resolveX( _x3, shapeWidth);
                            double dY3 = result.resolveY( _y3, shapeHeight);

                            dX += 0d;
                            dY += 0d;
                            dX2 += 0d;
                            dY2 += 0d;
                            dX3 += 0d;
                            dY3 += 0d;

                            PathPart cubicPart = new PathPart();
                            cubicPart.type = PathPart.CUBIC;
                            cubicPart.x1 = (float)dX;
                            cubicPart.y1 = (float)dY;
                            cubicPart.x2 = (float)dX2;
                            cubicPart.y2 = (float)dY2;
                            cubicPart.x3 = (float)dX3;
                            cubicPart.y3 = (float)dY3;
                            shape.pathParts.add(cubicPart);

                            if(firstSegment == 1){
                                startPoint.x = (int)moveX;
                                startPoint.y = (int)moveY;
                                tAng = angleBetween(moveX, moveY, dX, dY);
                                firstSegment = 0;
                            }

                            endPoint.x = (int)dX3;
                            endPoint.y = (int)dY3;
                            eH = dX3;
                            eV = dY3;


                            eAng = angleBetween(dX3, dY3, dX2, dY2);
                        }
                    }
                    if(str.equalsIgnoreCase("close")){
                        PathPart closeShape = new PathPart();
                        closeShape.type = PathPart.CLOSE;
                        shape.pathParts.add(closeShape);

                        // When at least one segment came before, closing moves the end back to the
                        // subpath start, with the direction from there toward the last pen
                        // position; a close before any segment only adds the part.
                        if(firstSegment != 1){
                            endPoint.x = (int)moveX;
                            endPoint.y = (int)moveY;

                            eAng = angleBetween(moveX, moveY, eH, eV);

                            eH = moveX;
                            eV = moveY;
                        }
                    }
                }
                // startX and endX receive the start and end directions in radians, not x
                // coordinates; both points are truncated to int.
                shape.startPoint = startPoint;
                shape.startX = (float)tAng;
                shape.endPoint = endPoint;
                shape.endX = (float)eAng;
                shape.filled = isFilled;
                shape.mode = mode;
                geom.shapes.add(shape);
            }
        }

        return geom;
    }

    /*convert to degrees*/
    private long toAngleUnits(double ang) {
        // 60000 units make one degree and the result is rounded, so 2700030 becomes 45.0005 and
        // then 45.
        ang = ang / 60000;
        ang = Math.round(ang);
        return (long) ang;
    }

    private double angleBetween(double x, double y, double x2, double y2) {
        // Returns the direction from (x,y) to (x2,y2) in radians, in [-π, π]; because y points
        // down, positive angles point down the screen.
        return Math.atan2(y2 - y, x2 - x);
    }

    private double normalizeAngle(double ang) {
        // Reduces the size below 2π and keeps the sign, so 7.0 becomes about 0.717 and -7.0
        // becomes about -0.717; exactly 2π is left as it is because the loop needs a strictly
        // positive remainder.
        if(ang > 0.0){
            while (ang - Math.PI * 2.0 > 0.0){
                ang -= Math.PI * 2.0;
            }
        }
        else if(ang < 0.0){
            while (ang + Math.PI * 2.0 < 0.0){
                ang += Math.PI * 2.0;
            }
        }
        return ang;
    }

    public void drawShape(Canvas canvas){
        // anchor must already be set by layoutShape. The bounds sit at the origin, sized to the
        // anchor, and the canvas must be a PageCanvas or the casts throw.
        RectF bounds = new RectF( 0, 0, (float)anchor.getWidth(),(float)anchor.getHeight());

        if(geom == null){
            // With no geometry, the fill covers the whole bounds and the line is stroked as a
            // rectangle.
            if(fill != null)
                fill.draw((PageCanvas)canvas, bounds);
            if(ln != null)
                ln.drawRect((PageCanvas)canvas, bounds);
        }else{
            geom.draw((PageCanvas)canvas, fill, ln, bounds);
        }
    }

    public void generateAnchor(){
        // Each generate method builds its value only when the field is still null.
        if(anchor == null)
            anchor = getLogicalAnchor2D();
    }

    public void generateTxFill(){
        if(fill == null)
            fill = createTxFill();
    }

    public void generateTxLine(){
        if(ln == null)
            ln = buildLineProps();
    }

    public void generateTxShapeGeom(){
        // Builds the geometry once; anchor must already be set because the input rectangle is
        // taken from it.
        if(geom == null){
            OverlayRenderer input = new OverlayRenderer();
            input.left = anchor.getX();
            input.top  = anchor.getY();
            input.right = anchor.getX() + anchor.getWidth();
            input.bottom = anchor.getY() + anchor.getHeight();

            String prst = ShapeTypes.typeName(getShapeType());
            // avLst is null when property 327 is missing for a shape type other than roundRect.
            GuideList avLst = getAvLstNode(prst);
            BaseGeometry geo = null;
            if(prst != null){
                geo = GeometryFactory.create(prst);
            }

            // When no preset exists for the type, geom stays null and drawing falls back to a
            // plain rectangle; when convertGeom returns null, the build is tried again on the next
            // layout.
            if(geo !=null){
                ResultCallback callback = newGeom(input, prst);
                callback.apply(geo, avLst);
                geom = convertGeom(input, callback);
                TreeNode r = geo.getRect();
                // The text rectangle comes from the preset's l, t, r and b values; only top and
                // bottom are multiplied by callback.scale.
                if(r != null)
                    textRect = new RectF((float)callback.resolveX(r.getAttribute("l"), 0), (float)callback.resolveY(r.getAttribute("t"), 0) * callback.scale,
                            (float)callback.resolveX(r.getAttribute("r"), 0), (float)callback.resolveY(r.getAttribute("b"), 0) * callback.scale);
            }
        }
    }

    public GuideList getAvLstNode(String id){
        GuideList list = new GuideList();

        // For roundRect, property 327 becomes a fraction: it defaults to 0.167, and values above 1
        // are divided by 21600, so 3600 gives about 0.1667.
        if (id != null && id.equalsIgnoreCase("roundRect")) {
            EscherSimpleProperty p = getEscherSimpleProperty((short)327);
            float value = 0.167f;
            if(p != null){
                value = p.getPropertyValue();
                if(value > 1.0f){
                    value = value / 21600f;
                }
            }
            list.addGuide("adj0", "val "+String.valueOf(value));
        }else{
            // Other shapes get adj0, adj1 and so on until the first missing property; a missing
            // first property makes the whole list null.
            for(int i = 0; i <= 9; i++){
                int status = addAdj((short)(i + 327), list);
                if(status == -1)
                    return null;
                if(status == 0)
                    break;
            }
        }
        return list;
    }

    public int addAdj(short id, GuideList lst){
        // Returns -1 only when property 327 is missing, 0 when a later one is missing, and 1 after
        // adding a guide; property 328 with value 10800 adds "adj1" as "val 10800".
        EscherSimpleProperty p = getEscherSimpleProperty(id);
        if(p == null){
            if(id == 327)
                return -1;
            return 0;
        }
        float value_double = p.getPropertyValue();
        int value_int = (int)(value_double * unitScale);
        lst.addGuide("adj"+String.valueOf((id - 327)), "val "+String.valueOf(value_int));
        return 1;
    }


    private LineStyle buildLineProps(){

        Color line = getLineColor();

        // With no line colour, no line style is built, so nothing is stroked.
        if (line == null)
            return null;

        LineStyle prop = new LineStyle();

        prop.width = (float)this.getLineWidth();
        // Widths above 0 but below 1/635 become 0; for example 0.001 becomes 0.
        if (prop.width > 0 && prop.width < (1f/635f))
            prop.width = 0;
        prop.cap = Paint.Cap.BUTT;

        int dash = this.getLineDashing();
        // Codes 0, 3, 4 and 5, and any code not listed, leave dashPreset at its default.
        switch (dash) {
            case 0:
            case 3:
            case 4:
            case 5:
                break;
            case 1:
                prop.dashPreset = "sysDash";
                break;
            case 2:
                prop.dashPreset = "sysDot";
                break;
            case 6:
                prop.dashPreset = "dash";
                break;
            case 7:
                prop.dashPreset = "lgDash";
                break;
            case 8:
                prop.dashPreset = "dashDot";
                break;
            case 9:
                prop.dashPreset = "lgDashDot";
                break;
            case 10:
                prop.dashPreset = "lgDashDotDot";
                break;
        }

        // Line style codes map to compound line names; code 0 and any unlisted code leave compound
        // at its default.
        switch (this.getLineStyle()) {
            case 0:
                break;
            case 1:
                prop.compound = "dbl";
                break;
            case 2:
                prop.compound = "thickThin";
                break;
            case 3:
                prop.compound = "thinThick";
                break;
            case 4:
                prop.compound = "tri";
                break;
        }

        String arrowType;
        // The stroke is filled with the line colour as an opaque solid colour.
        SolidColor c = new SolidColor(); prop.fill = c;
        c.noFill = false;
        c.color = line.getRGB();

        int start = this.getStartArrowType();
        // -1 means no arrow head. Codes 0, 6 and unlisted codes give an ArrowHead with an empty
        // type, and code 1 gives "arrow" here but "triangle" for the tail.
        if (start != -1) {
            arrowType = "";
            switch (start) {
                case 0:
                case 6:
                    break;
                case 1:
                case 5:
                    arrowType = "arrow";
                    break;
                case 2:
                    arrowType = "stealth";
                    break;
                case 3:
                    arrowType = "diamond";
                    break;
                case 4:
                    arrowType = "oval";
                    break;
            }
            ArrowHead headEnd = new ArrowHead(arrowType);
            prop.headEnd = headEnd;
        }

        int end = this.getEndArrowType();
        // Same mapping as the head except code 1, which gives "triangle"; code 5 gives "arrow" at
        // both ends.
        if (end != -1) {
            arrowType = "";
            switch (end) {
                case 0:
                case 6:
                    break;
                case 1:
                    arrowType = "triangle";
                    break;
                case 2:
                    arrowType = "stealth";
                    break;
                case 3:
                    arrowType = "diamond";
                    break;
                case 4:
                    arrowType = "oval";
                    break;
                case 5:
                    arrowType = "arrow";
                    break;
            }
            prop.tailEnd = new ArrowHead(arrowType);
        }
        return prop;
    }

    private Fill createTxFill(){
        // Builds the fill from whatever getFill returns.
        return getFill().generateTxFill();
    }

    /**
     * Renders the shape, its picture and its text.
     */
    public void draw(Canvas canvas){

        // When bit 0x02 of property 959 is set, nothing is drawn, including the text.
        if(isLineHidden())
            return;

        getShapeFlags();
        layoutShape();
        float contrast;
        float brightness;
        // Saves the canvas state so that restoreToCount at the end undoes whatever drawCanvas and
        // the later steps change.
        int savedId = canvas.save();
        drawCanvas(canvas);
        drawShape(canvas);

        PictureData pict = getPictureData();

        Graphics2D graphics = null;

        if(pict != null){
           graphics = new Graphics2D(canvas, ((PageCanvas)canvas).context, null);

            contrast = getContrast();
            brightness = getBrightness();

            int blipFlag = getBlipFlag();
            // If any of the bits in 29 is set in the blip flags, a colour filter of 0 is applied
            // before the picture is drawn.
            boolean isTransparent = (blipFlag & 29) != 0;
            if(isTransparent)
                graphics.SetColorFilter(0);

            if(contrast != 0.0f || brightness != 0.0f){
                // The first filter argument is contrast / 65536, with 0 changed to 1 (so 65536
                // gives 1.0); the second is brightness / 128.5.
                float brightImg = contrast / 65536f;
                if(brightImg == 0.0f) brightImg = 1.0f;
                float contrImg = (float)((double)brightness / 128.5D);
                graphics.SetColorFilter(brightImg, contrImg);
            }

            pict.draw(graphics, this);

            // The filter is restored after the picture so that the text drawn next is not
            // affected.
            graphics.RestoreColorFilter();
        }

        // Text is drawn last, over the geometry and the picture, and before the canvas state is
        // restored.
        drawText(canvas);

        canvas.restoreToCount(savedId);
    }


    /**
     * Checks the hidden flag of the shape's group properties.
     */
    private boolean isLineHidden(){
        EscherOptRecord opt = (EscherOptRecord)getEscherChild(_escherContainer, (int)EscherOptRecord.RECORD_ID);
        if(opt != null){
            // Hidden means bit 0x02 of property 959 is set; a missing record or property counts as
            // visible.
            EscherSimpleProperty p = (EscherSimpleProperty)getEscherProperty(opt, 959);
            if(p != null && (p.getPropertyValue() & 0x02) != 0)
                return true;
        }
        return false;
    }

    /**
     * Get Crop points
     *
     * @return The RectF object containing the crop values of the four sides
     */
    public RectF getCrop(){
        // Left, top, right and bottom crops fill the RectF fields of the same names.
        return new RectF(getCropFromLeft(), getCropFromTop(), getCropFromRight(), getCropFromBottom());
    }

    /**
     * Get Crop from Left
     *
     * @return Crop Value
     */
    public float getCropFromLeft(){
        EscherOptRecord opt = (EscherOptRecord) getEscherChild(_escherContainer, EscherOptRecord.RECORD_ID);
        EscherSimpleProperty crop = (EscherSimpleProperty) getEscherProperty(opt, 258);
        // Crop values are 16.16 fixed point, so 0x8000 gives 0.5; a missing property means no
        // crop.
        return (crop != null ? (float)Units.fixedPointToDouble(crop.getPropertyValue()) : 0f);
    }

    /**
     * Get Crop from top
     *
     * @return Crop Value
     */
    public float getCropFromTop(){
        EscherOptRecord opt = (EscherOptRecord) getEscherChild(_escherContainer, (int)EscherOptRecord.RECORD_ID);
        EscherSimpleProperty crop = (EscherSimpleProperty) getEscherProperty(opt, 256);
        return crop != null ? (float)Units.fixedPointToDouble(crop.getPropertyValue()) : 0f;
    }

    /**
     * Get Crop from right
     *
     * @return Crop Value
     */
    public float getCropFromRight(){
        EscherOptRecord opt = (EscherOptRecord) getEscherChild(_escherContainer, (int)EscherOptRecord.RECORD_ID);
        EscherSimpleProperty crop = (EscherSimpleProperty) getEscherProperty(opt, 259);
        return crop != null ? (float)Units.fixedPointToDouble(crop.getPropertyValue()) : 0f;
    }

    /**
     * Get Crop from bottom
     *
     * @return Crop Value
     */
    public float getCropFromBottom(){
        EscherOptRecord opt = (EscherOptRecord)getEscherChild(_escherContainer, (int)EscherOptRecord.RECORD_ID);
        EscherSimpleProperty crop = (EscherSimpleProperty)getEscherProperty(opt, 257);
        return (crop != null ? (float)Units.fixedPointToDouble(crop.getPropertyValue()) : 0f);
    }

    /**
     * Returns the index to this picture in the <code>EscherBSERecord</code> array,
     * 0 if this pictures doesn't have a reference to a <code>EscherBSERecord</code>
     *
     * @return index to this picture in the <code>EscherBSERecord</code> array
     */
    public int getPictureIndex(){
        EscherOptRecord opt = (EscherOptRecord) getEscherChild(_escherContainer,
                (int)EscherOptRecord.RECORD_ID);
        EscherSimpleProperty prop = (EscherSimpleProperty) getEscherProperty(opt,
                260);
        // 0 means the shape refers to no picture.
        return prop == null ? 0 : prop.getPropertyValue();

    }

    /**
     * @return BLIP record containing image data
     */
    protected EscherBSERecord getEscherBSERecord(){
        // Requires a sheet; returns null when there is no drawing group container, no blip store
        // or no picture index.
        EscherContainerRecord dggContainer = getSheet().getSlideShow().getDocumentRecord().getPPDrawingGroup().getDggContainer();
        if(dggContainer == null) return null;
        EscherContainerRecord BStore = (EscherContainerRecord)getEscherChild(
                dggContainer, (int)EscherContainerRecord.BSTORE_CONTAINER);
        if (BStore == null) return null;

        java.util.List<EscherRecord>  lst = BStore.getChildRecords();
        int idx = getPictureIndex();
        if(idx == 0) return null;

        // Picture indexes count from 1, so index 1 selects the first child of the blip store.
        return (EscherBSERecord) lst.get(idx - 1);
    }

    public PictureData getPictureData(){

        PictureData[] pictures = getSheet().getSlideShow().getPictureData();
        EscherBSERecord bse = getEscherBSERecord();
        if(bse != null){
            // The picture is found by matching file offsets, and the first match is returned.
            for(int i = 0; i < pictures.length; i++){
                if (pictures[i].getOffset() == bse.getOffset()){
                    return pictures[i];
                }
            }
        }
        return null;
    }

    public int getBlipFlag(){
        EscherOptRecord opt = (EscherOptRecord)getEscherChild(_escherContainer, (int)EscherOptRecord.RECORD_ID);
        EscherSimpleProperty prop = (EscherSimpleProperty) getEscherProperty(opt, 319);
        // 0 when the property is missing; the value is returned unchanged.
        return (prop != null ? prop.getPropertyValue() : 0);
    }

    public float getBrightness(){
        EscherOptRecord opt = (EscherOptRecord)getEscherChild(_escherContainer, (int)EscherOptRecord.RECORD_ID);
        EscherSimpleProperty prop = (EscherSimpleProperty) getEscherProperty(opt, 265);
        // Raw brightness value, or 0 when missing; draw divides it by 128.5.
        return (prop != null ? prop.getPropertyValue() : 0.0f);
    }

    public float getContrast(){
        EscherOptRecord opt = (EscherOptRecord)getEscherChild(_escherContainer, (int)EscherOptRecord.RECORD_ID);
        EscherSimpleProperty prop = (EscherSimpleProperty)getEscherProperty(opt, 264);
        // Raw contrast value, or 0 when missing; draw divides it by 65536.
        return prop != null ? prop.getPropertyValue() : 0.0f;
    }


    public void layoutShape() {
        // The anchor is built first because the bounds here and the geometry input both read it.
        generateAnchor();

        RectF bounds = new RectF( 0, 0, (float)anchor.getWidth(),(float)anchor.getHeight());
        generateTxFill();
        generateTxLine();
        // Fill and line are built before the geometry so that geom.layout receives them; each is
        // built only on the first call.
        generateTxShapeGeom();

        // Without geometry, fill and line are laid out as a rectangle; otherwise the geometry lays
        // out both.
        if(geom == null){
            if(fill != null)
                fill.layout(bounds);
            if(ln != null)
                ln.layoutRect(bounds);
        }else
            geom.layout(fill, ln, bounds);


    }
}
