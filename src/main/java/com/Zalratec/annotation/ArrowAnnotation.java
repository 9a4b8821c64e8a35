/*
 * Draws an arrow from pointer positions: beginShape puts all four points at the touch, updateShape
 * and finishShape move the tip, and drawContent recomputes the two head points from tail and tip
 * on every draw. finishShape sets bounds around the four points padded by half the stroke width,
 * and endMove shifts the points with a finished move. syncPoints and loadAnnotation convert the
 * points between screen and page coordinates for the stored annotation.
 */
package com.Zalratec.annotation;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.tencent.pdfium.PDFAnnotation;

public class ArrowAnnotation extends BaseShape{

    /**
     * Index 0 is the tail, 1 the tip, 2 and 3 the ends of the two head strokes, all in screen
     * coordinates; they are null until beginShape or loadAnnotation fills them.
     */
    PointF[] arrowPoints = new PointF[4];

    Path path = new Path();





    @Override
    protected void onTap(float x, float y) {

    }

    @Override
    protected void drawBounds(Canvas canvas, RectF rect) {
        canvas.drawRect(rect, this.paint2);
    }

    @Override
    protected void drawContent(Canvas canvas) {

        double x = Math.abs( arrowPoints[1].x - arrowPoints[0].x );
        double y = Math.abs( arrowPoints[1].y - arrowPoints[0].y );

        double distance = Math.sqrt( x * x + y * y );

        // Head strokes are 40 units once the arrow is longer than 50, otherwise four fifths of its
        // length, so a 30-unit arrow gets 24-unit strokes.
        double distance2 = 0;
        if ( distance > 50 ) {
            distance2 = 40;
        } else {
            distance2 = distance * 4 / 5;
        }

        path.reset();


        // Angle at the tip between the direction back to the tail and the direction to (0, tip.y),
        // from 0 to 180; it becomes 360 minus itself when the tip is above the tail so the whole
        // circle is covered.
        double angle = angleBetween( arrowPoints[1].x, arrowPoints[1].y, arrowPoints[0].x, arrowPoints[0].y, 0, arrowPoints[1].y );
        if( arrowPoints[1].y < arrowPoints[0].y ) {
            angle = 360 - angle;
        }

        float offsetY = 0;
        float offsetX = 0;

        double angle1 = ( angle + 30 ) * Math.PI / 180;
        offsetY = (float) ( Math.sin( angle1 ) * distance2 );
        offsetX = (float) ( Math.cos( angle1 ) * distance2 );
        // Each head point lies distance2 back from the tip, 30 degrees either side of the shaft;
        // for tail (100,100) and tip (200,100) the angle is 0, giving (165.4,80) and (165.4,120).
        arrowPoints[2] = new PointF( arrowPoints[1].x - offsetX, arrowPoints[1].y - offsetY );


        double angle2 = ( angle - 30 ) * Math.PI / 180;
        offsetY = (float) ( Math.sin( angle2 ) * distance2 );
        offsetX = (float) ( Math.cos( angle2 ) * distance2 );
        arrowPoints[3] = new PointF( arrowPoints[1].x - offsetX, arrowPoints[1].y - offsetY );


        float x0 = arrowPoints[0].x;
        float y0 = arrowPoints[0].y;
        float x1 = arrowPoints[1].x;
        float y1 = arrowPoints[1].y;
        path.moveTo( x0, y0 );
        path.lineTo( x1, y1 );


        x0 = arrowPoints[2].x;
        y0 = arrowPoints[2].y;
        x1 = arrowPoints[1].x;
        y1 = arrowPoints[1].y;
        float x2 = arrowPoints[3].x;
        float y2 = arrowPoints[3].y;
        path.moveTo( x0, y0 );
        path.lineTo( x1, y1 );
        path.lineTo( x2, y2 );


        canvas.drawPath( path, paint );
    }

    @Override
    protected void beginShape(float x, float y) {
        arrowPoints[ 0 ] = new PointF( x, y );
        arrowPoints[ 1 ] = new PointF( x, y );
        arrowPoints[ 2 ] = new PointF( x, y );
        arrowPoints[ 3 ] = new PointF( x, y );
    }

    @Override
    protected void updateShape(float x, float y) {
        arrowPoints[ 1 ] = new PointF( x, y );
    }

    @Override
    protected void finishShape(float x, float y) {

        arrowPoints[ 1 ] = new PointF( x, y );


        // Points 2 and 3 still hold the head from the last drawContent, or the start point if none
        // ran since beginShape.
        float left = arrowPoints[ 0 ].x;
        float top = arrowPoints[ 0 ].y;
        float right = arrowPoints[ 0 ].x;
        float bottom = arrowPoints[ 0 ].y;
        for ( int i = 1; i < 4; i++ ) {
            if ( arrowPoints[ i ].x < left ) {
                left = arrowPoints[ i ].x;
            }
            if ( arrowPoints[ i ].x > right ) {
                right = arrowPoints[ i ].x;
            }
            if ( arrowPoints[ i ].y < top ) {
                top = arrowPoints[ i ].y;
            }
            if ( arrowPoints[ i ].y > bottom ) {
                bottom = arrowPoints[ i ].y;
            }
        }

        // Half the stroke width on each side keeps the drawn stroke inside the bounds; width 4
        // adds 2 per side.
        left -= strokeWidth / 2;
        top -= strokeWidth / 2;
        right += strokeWidth / 2;
        bottom += strokeWidth / 2;

        setBounds( new RectF( left, top, right, bottom ) );

    }

    @Override
    public void endMove(float x, float y) {
        // Must run before super.endMove, which clears moveDelta.
        if ( moveDelta != null ) {
            for ( PointF p : arrowPoints ) {
                p.x += moveDelta.x;
                p.y += moveDelta.y;
            }
        }

        super.endMove(x,y);
    }

    @Override
    public void syncPoints() {
        if ( arrowPoints == null || arrowPoints.length != 4 ) {
            return;
        }
        // Packed as x,y pairs in the order tail, tip, head, head, the layout loadAnnotation reads
        // back.
        PointF p1 = converter.screenToPage( arrowPoints[ 0 ].x, arrowPoints[ 0 ].y, pageIndex );
        PointF p2 = converter.screenToPage( arrowPoints[ 1 ].x, arrowPoints[ 1 ].y, pageIndex );
        PointF p3 = converter.screenToPage( arrowPoints[ 2 ].x, arrowPoints[ 2 ].y, pageIndex );
        PointF p4 = converter.screenToPage( arrowPoints[ 3 ].x, arrowPoints[ 3 ].y, pageIndex );

        float[] coords = new float[ 8 ];
        coords[ 0 ] = p1.x;
        coords[ 1 ] = p1.y;
        coords[ 2 ] = p2.x;
        coords[ 3 ] = p2.y;
        coords[ 4 ] = p3.x;
        coords[ 5 ] = p3.y;
        coords[ 6 ] = p4.x;
        coords[ 7 ] = p4.y;



        annotation.a( coords );
    }



    // Angle in degrees at (x, y) between the vectors to (x1, y1) and (x2, y2).
    private double angleBetween( float x, float y, float x1, float y1, float x2, float y2 ) {
        // The cosine is the dot product over the product of the lengths; for (-100,0) and (-200,0)
        // that is 20000/20000 = 1, so the angle is 0.
        float v1 = x1 - x;
        float v2 = x2 - x;
        float v3 = y1 - y;
        float v4 = y2 - y;

        double o = v1 * v2 + v3 * v4;
        double t = Math.abs( v1 * v1 ) + Math.abs( v3 * v3 );
        t = t * ( Math.abs( v2 * v2 ) + Math.abs( v4 * v4 ) );
        t = Math.sqrt( t );
        double r = o / t;

        double jj = 180 / Math.PI;
        return Math.acos( r ) * jj;

    }





    @Override
    public int getToolKey() {
        return 9;
    }

    @Override
    public boolean hasQuads() {
        return false;
    }

    @Override
    public boolean hasRectBounds() {
        return false;
    }

    @Override
    public int getAnnotationSubtype() {
        return 4;
    }

    @Override
    public void loadAnnotation(PDFAnnotation annot) {
        // The base call sets colour and stroke width first; only an array of exactly eight values
        // replaces the points, otherwise they stay. pageToScreen takes the page index first,
        // unlike screenToPage.
        super.loadAnnotation( annot );
        float [] coords = annot.c();
        if ( coords == null ) {
            return;
        }
        if ( coords.length == 8 ) {
            arrowPoints[ 0 ] = converter.pageToScreen( pageIndex, coords[ 0 ], coords[ 1 ] );
            arrowPoints[ 1 ] = converter.pageToScreen( pageIndex, coords[ 2 ], coords[ 3 ] );
            arrowPoints[ 2 ] = converter.pageToScreen( pageIndex, coords[ 4 ], coords[ 5 ] );
            arrowPoints[ 3 ] = converter.pageToScreen( pageIndex, coords[ 6 ], coords[ 7 ] );
        }
    }
}
