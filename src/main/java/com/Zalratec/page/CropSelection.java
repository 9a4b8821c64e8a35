/*
 * Keeps an on-screen crop box for one PageItem, and moves, resizes, draws and rotates it. A
 * gesture runs start, update, end: update only records an offset from the start point, which draw
 * previews. end applies the offset to cropRect and then, in applyCropToPage, maps the box into
 * page coordinates through the PageMapper and writes the result back to the page. Corner handles
 * are bitmaps whose hit areas are boxes twice their size, centred on the corners. The view size
 * from setViewSize limits vertical moves.
 */
package com.Zalratec.page;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.Zalratec.PageMapper;

public class CropSelection {
    private RectF cropRect = null;
    private PageItem selectedPage = null;
    private boolean modified = false;

    /**
     * Non-null only during a move; draw previews with dragOffset, which takes priority over
     * resizeOffset.
     */
    private PointF dragStart;
    private PointF dragOffset;
    /**
     * Non-null only during a resize and cleared by endResize.
     */
    private PointF resizeStart;
    private PointF resizeOffset;

    private float viewWidth;
    private float viewHeight;
    private PageMapper pageMapper;

    private Bitmap handleTopLeft = null;
    private Bitmap handleBottomRight = null;
    private Bitmap handleTopRight = null;

    private Paint strokePaint = new Paint();

    /**
     * 成员变量 fillPaint 被初始化时，
     * 就立即应用了 填充样式、颜色、透明度、抗锯齿/抖动 等设置，
     * 并在整个类生命周期内用于填充。
     */
    private Paint fillPaint;

    public CropSelection(){
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(0xFF666666);
        strokePaint.setStrokeWidth(2);
        strokePaint.setPathEffect(new DashPathEffect(new float[]{6,6},0));

        // 设置填充画笔（半透明蓝色无描边）
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(0xFF136CE9);
        fillPaint.setAlpha(51);         // 透明度 20%
        fillPaint.setAntiAlias(true);
        fillPaint.setDither(true);
    }

    public void setCropRect(RectF rect){ cropRect = rect;}
    public void setHandleTopRight(Bitmap b){handleTopRight = b;}
    public void setHandleBottomRight(Bitmap b){handleBottomRight = b;}
    public boolean hitTopLeftHandle(float x,float y){
        if(cropRect==null || handleTopLeft==null) return false;
        int w = handleTopLeft.getWidth(), h = handleTopLeft.getHeight();
        // Example: a 40x40 handle at corner (100,200) is hit anywhere in x 60..140 and y 160..240.
        RectF r = new RectF(cropRect.left-w,cropRect.top-h,cropRect.left+w,cropRect.top+h);
        return r.contains(x,y);
    }
    public boolean hitBottomRightHandle(float x,float y){
        if(cropRect==null || handleBottomRight==null) return false;
        int w = handleBottomRight.getWidth(), h = handleBottomRight.getHeight();
        RectF r = new RectF(cropRect.right-w,cropRect.bottom-h,cropRect.right+w,cropRect.bottom+h);
        return r.contains(x,y);
    }
    public boolean hitTopRightHandle(float x,float y){
        if(cropRect==null || handleTopRight==null) return false;
        int w = handleTopRight.getWidth(), h = handleTopRight.getHeight();
        RectF r = new RectF(cropRect.right-w,cropRect.top-h,cropRect.right+w,cropRect.top+h);
        return r.contains(x,y);
    }
    public boolean containsPoint(float x,float y){
        if(cropRect==null) return false;
        // Strict comparisons put points on the border outside the box.
        return x>cropRect.left && x<cropRect.right && y>cropRect.top && y<cropRect.bottom;
    }

    public void startMove(float x,float y){
        if(dragStart==null) dragStart = new PointF();
        dragStart.set(x,y);
    }
    public void updateMove(float x,float y){
        // Updates without a prior startMove are ignored; cropRect must be set by then.
        if(dragStart==null) return;
        if(dragOffset==null) dragOffset=new PointF();

        // 向下移动时，顶边保持在 viewHeight-20 之上
        if (y>=dragStart.y) {
            float disY = y-dragStart.y;
            // Example: with viewHeight 1000 and top 300, the box moves down at most 680, leaving
            // its top at 980.
            float maxDown = viewHeight-cropRect.top-20;
            dragOffset.y = Math.min(disY, maxDown);
        // 向上移动时，底边保持在 20 之下
        } else {
            float disY = y-dragStart.y;
            // Example: bottom 500 gives maxUp -480, which stops the bottom at 20.
            float maxUp = 20-cropRect.bottom;
            // The upward limit keeps the bottom edge at 20 or lower in the view.
            dragOffset.y = Math.max(disY, maxUp);
        }

        // Horizontal moves are not limited.
        dragOffset.x=x-dragStart.x;
    }
    public void endMove(float x,float y){
       // cropRect is replaced by a new RectF, and applyCropToPage runs even if no drag offset was
       // recorded.
       if(dragOffset!=null) cropRect = moveRect(cropRect,dragOffset);
        applyCropToPage();
        dragStart=null;
        dragOffset=null;
    }

    public void startResize(float x,float y){
        if(resizeStart==null) resizeStart=new PointF();
        resizeStart.set(x,y);
    }

    public void updateResize(float x,float y){
        RectF last = cropRect;

        // The pointer must stay right of and below the box's top-left corner; otherwise the last
        // offset is kept.
        if((y > last.top) && (x > last.left)){
            if(resizeStart==null) return;
            if(resizeOffset==null) resizeOffset=new PointF();
            resizeOffset.x=x-resizeStart.x;
            if(cropRect!= null){//固定宽高比
                resizeOffset.y=y-resizeStart.y;

                // The aspect ratio is kept by applying the smaller fraction to both sides.
                // Example: a 200x100 box dragged by (+40,+10) gives fractions 0.2 and 0.1, so x
                // becomes 20 and the box grows to 220x110.
                float xp = resizeOffset.x/last.width();
                float yp = resizeOffset.y/last.height();
                if (xp > yp) {//上下
                    resizeOffset.x=last.width()*yp;
                } else {//左右
                    resizeOffset.y=last.height()*xp;
                }
            } else {
                resizeOffset.y=y-resizeStart.y;
            }
        }
    }

    public void endResize(float x,float y){
        // Like endMove, this commits the offset into a new rectangle and maps it onto the page.
        if(resizeOffset!=null) cropRect = resizeRect(cropRect,resizeOffset);
        applyCropToPage();
        resizeStart=null;
        resizeOffset=null;
    }

    public void setViewSize(float width,float height){viewWidth=width;viewHeight=height;}
    public void setPageMapper(PageMapper pm){pageMapper=pm;}

    public boolean isModified(){return modified;}
    public void setModified(boolean m){modified=m;}

    public void setHandleTopLeft(Bitmap b){handleTopLeft = b;}
    public void setSelectedPage(PageItem p){selectedPage=p;}
    public PageItem getSelectedPage(){return selectedPage;}
    private RectF moveRect(RectF src,PointF off){RectF r=new RectF();r.left=src.left+off.x;r.top=src.top+off.y;r.right=src.right+off.x;r.bottom=src.bottom+off.y;return r;}
    private RectF resizeRect(RectF src,PointF off) {
        // Only the right and bottom edges move. If one crosses its opposite edge, the two are
        // swapped so left stays at most right and top at most bottom. A null offset returns src
        // itself.
        if (src == null) return null;
        if (off == null) return src;
        RectF r = new RectF(src);
        r.right=r.right+off.x;r.bottom=r.bottom+off.y;
        if(r.left>r.right){
            float tmp = r.left;
            r.left=r.right;
            r.right=tmp;
        }
        if(r.top>r.bottom){
            float tmp = r.top;
            r.top=r.bottom;
            r.bottom=tmp;
        }
        return r;
    }

    private void applyCropToPage(){
        // 将裁剪框映射到页面坐标，高度不变时记为偏移，否则记为缩放
        if(selectedPage==null || cropRect==null) return;

        // pageMapper must be set whenever a page and a box exist, since it is used without a
        // check.
        PointF topLeft = pageMapper.toPagePoint(cropRect.left,cropRect.top,selectedPage.index);
        PointF rightBottom =  pageMapper.toPagePoint(cropRect.right,cropRect.bottom,selectedPage.index);
        RectF rect = new RectF(topLeft.x,topLeft.y,rightBottom.x,rightBottom.y);
        
        float dif = selectedPage.bounds.height() - rect.height();
        // Example: old page height 500 and mapped height 499 differ by 1, so the change counts as
        // a move and the offsets record the shift of the top-left corner; a mapped height of 400
        // instead sets scaleX to new width over old width.
        if (Math.abs(dif) < 2) {
            selectedPage.offsetX = rect.left-selectedPage.bounds.left;
            selectedPage.offsetY = rect.top-selectedPage.bounds.top;
        } else {
            selectedPage.scaleX = rect.width()/selectedPage.bounds.width();
        }

        // Bounds become the mapped box, so the next comparison is made against this result.
        selectedPage.bounds=rect;
    }

    public void draw(Canvas canvas,boolean mInside){
        if(cropRect==null || selectedPage==null) return;

        // A copy takes the pending offset, so cropRect stays unchanged until the gesture ends.
        RectF newZoom = new RectF(cropRect);
        if(dragOffset!=null){
            newZoom=moveRect(newZoom,dragOffset);
        } else if (resizeOffset!=null) {
            newZoom=resizeRect(newZoom,resizeOffset);
        }
        canvas.drawRect(newZoom,strokePaint);

        if(handleTopLeft!=null){int w=handleTopLeft.getWidth(),h=handleTopLeft.getHeight();canvas.drawBitmap(handleTopLeft,newZoom.left-w/2,newZoom.top-h/2,strokePaint);}
        if(handleBottomRight!=null){int w=handleBottomRight.getWidth(),h=handleBottomRight.getHeight();canvas.drawBitmap(handleBottomRight,newZoom.right-w/2,newZoom.bottom-h/2,strokePaint);}
        // The top-right handle is drawn only when the page asks for it.
        if(handleTopRight!=null && selectedPage!=null && selectedPage.showTopRightHandle){int w=handleTopRight.getWidth(),h=handleTopRight.getHeight();canvas.drawBitmap(handleTopRight,newZoom.right-w/2,newZoom.top-h/2,strokePaint);}

        // draw fill
        if (mInside) {
            // The fill is drawn last, so it tints over the outline and the inner quarters of the
            // handles.
            canvas.drawRect(newZoom, fillPaint);
        }
    }

    /**
     * Adds 90 to the rotation (0, 90, 180, 270), swaps page width and height, and rotates the
     * crop box and page bounds in place about their own centres; requires cropRect and
     * selectedPage to be non-null.
     */
    public void rotate90(){
        //元素整体旋转90度
        selectedPage.rotation = (selectedPage.rotation + 90) % 360;
        int tmp = selectedPage.pageWidth;
        selectedPage.pageWidth = selectedPage.pageHeight;
        selectedPage.pageHeight = tmp;//互换

        // 模拟旋转90度后的裁剪框
        Matrix mx = new Matrix();
        // The box turns about its own centre; example: 0,0-200,100 around (100,50) becomes
        // 50,-50-150,150.
        mx.setRotate(90,cropRect.centerX(),cropRect.centerY());
        mx.mapRect(cropRect);

        // 模拟旋转90度后的页面区域
        Matrix mxPages = new Matrix();
        mxPages.setRotate(90,selectedPage.bounds.centerX(),selectedPage.bounds.centerY());
        // The page bounds turn about their own centre, so when the two centres differ the box
        // shifts relative to the page.
        mxPages.mapRect(selectedPage.bounds);
    }

}
