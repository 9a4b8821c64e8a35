/*
 * Draws a string rotated about the centre of a page rectangle, either once in the middle or, when
 * tiled, as rows of repeated copies covering the page diagonal. Tiled rows are built once and
 * cached together with the diagonal and zoom they were built for. The rows are then drawn one
 * character at a time. Canvas state is saved and restored around the drawing.
 */
package com.Zalratec.text;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;

/**
 * 旋转文本，可平铺绘制
 */
public class RotatedText {
    public String text;
    public int color;
    public float textSize;
    public float angle;
    public boolean bold;
    public boolean tiled;//平铺
    /**
     * Cache of the tiled text block; built on the first tiled draw and reused while the page
     * diagonal and zoom it was built for stay, so it must be reset to empty when text or size changes.
     */
    public String repeatedText = "";
    /**
     * The diagonal and zoom that repeatedText was built for; a change in either rebuilds the
     * cache.
     */
    private int repeatedArea;
    private float repeatedZoom;

    public RotatedText(String text, int color, float textSize, float angle,boolean bold,boolean tiled) {
        this.text = text;
        this.color = color;
        this.textSize = textSize;
        this.angle = angle;
        this.bold = bold;
        this.tiled = tiled;
    }

    public void draw(Canvas canvas, RectF pageBounds, float zoom) {
        // A zero-width or zero-height page draws nothing and leaves the canvas untouched.
        if(pageBounds.width() == 0 || pageBounds.height() == 0) return;

        // 保存画布状态，避免影响其他绘制
        canvas.save();
        canvas.clipRect(pageBounds);

        canvas.rotate(angle, pageBounds.centerX(), pageBounds.centerY());

        Paint paint = new Paint();
        paint.setColor(color);
        paint.setTextSize(textSize*zoom);
        paint.setAntiAlias(true);
        paint.setFakeBoldText(bold);

        // The rotated text must span the diagonal. Example: a 300x400 page gives area 500 and sep
        // 250, so two rows at y 250 and 500.
        int area = (int) Math.sqrt(
                pageBounds.width()*pageBounds.width()+pageBounds.height()*pageBounds.height()
        );
        int sep = area/2;

        if (tiled) {

            //每段文本后追加16个空格作为间隔
            if (TextUtils.isEmpty(repeatedText) || area != repeatedArea || zoom != repeatedZoom) {
                String suffix = "";
                String tmp = " ";
                for (int i = 0; i < 16; i++) {
                    suffix = suffix + tmp;
                }

                float div = paint.measureText(suffix);
                float wc = paint.measureText(text);

                String txt1 = text+suffix;
                float xLength = wc+div;

                String all = "";
                // Each row starts with one copy and adds more while start, which begins two
                // copies' width to the left, stays below area. Example: copy width 100 and area
                // 500 add 7 copies, giving 8.
                float start = -2*xLength;
                int lineCnt = area/sep;
                for (int i=0;i<lineCnt;i++) {
                    String line = txt1;
                    while(start<area){
                        line += txt1;
                        start += xLength;
                    }
                    start = -2*xLength;
                    all += (line+"\n");
                }

                repeatedText = all;
                repeatedArea = area;
                repeatedZoom = zoom;
            }

            String[] lines = repeatedText.split("\n");
            for(int i=0;i<lines.length;i++){
                float x = 0;
                for(int j=0;j<lines[i].length();){
                    float cx = x;
                    float y = (i+1)*sep;
                    String drawing = lines[i].substring(j, j+1);

                    canvas.drawText(drawing, pageBounds.left+cx, pageBounds.top+y, paint);

                    // 字符宽度接近字号或字号的四分之一时，按固定步长前进
                    if (Math.abs(paint.measureText(drawing)/zoom-textSize)<1) {
                        x = x + textSize * zoom;
                    } else if (Math.abs(paint.measureText(drawing)/zoom-textSize/4.0f)<1) {
                        x = x + textSize * zoom / 4.0f;
                    } else {
                        x += paint.measureText(drawing);
                    }

                    j++;
                }
            }
        } else {
            float x = (pageBounds.width()-paint.measureText(text))/2;
            // Centred horizontally, with the baseline half the free height below the top.
            float y = (pageBounds.height()-paint.getTextSize())/2;
            canvas.drawText(text, pageBounds.left+x, pageBounds.top+y, paint);
        }

        canvas.restore(); // 恢复画布，后续元素不会被旋转
    }
}
