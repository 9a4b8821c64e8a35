/*
 * Lays out and draws a chart title as one styled StaticLayout. prepare fills an empty title from
 * the data source or a default. measure builds the layout from TitleConfig's text, size, weight
 * and color and the width it is offered. drawContent draws that layout either centered in a
 * default band or at fractions of the root's available size taken from the config bounds.
 * drawContent only draws the layout that measure left behind, so measure must follow
 * setTitleConfig and prepare.
 */
package com.quaviza.cchart.component;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.AlignmentSpan;
import android.text.style.TextAppearanceSpan;

import app.drawing.chart.model.DataSource;
import app.document.chart.model.TitleConfig;
import app.drawing.view.SizeUtils;
import office.chart.view.TextComponent;

public class TitleComponent extends TextComponent implements ChartComponent{

    private TitleConfig titleConfig = null;
    protected StaticLayout layout;
    private DataSource dataSource = null;
    public static final String DEFAULT_TITLE = "图表标题";
    public void setDataSource(DataSource source){
        dataSource = source;
    }



    @Override
    protected void measure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = SizeUtils.getSize(widthMeasureSpec);
        int heightSize = SizeUtils.getSize(heightMeasureSpec);

        // No config or no title measures as 0 x 0, and drawContent then returns at once.
        if (titleConfig == null || titleConfig.getTitle() == null) {
            setMeasuredSize(0, 0);
            return;
        }

        int contentHeight = 0;
        SpannableStringBuilder ssb = createTitleText();
        TextPaint textPaint = new TextPaint();

        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(titleConfig.getTextSize());
        if(ssb != null) {
            layout = new StaticLayout(ssb, textPaint, widthSize, Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);
        }
        if(layout != null && layout.getLineCount() > 0) {
            // Height comes from this first centered layout, capped at the height offered; the
            // rebuilds below change only the layout, not the measured size.
            contentHeight = Math.min(layout.getHeight(), heightSize);
        }

        if(titleConfig.getBounds()!=null){
            if(!Float.isNaN(titleConfig.getBounds().width)){
                // bounds.width is a fraction of the offered width, e.g. 0.5 of 800 lays the title
                // out 400 wide.
                float newWidth = titleConfig.getBounds().width*widthSize;
                layout = new StaticLayout(ssb,textPaint, (int) newWidth,
                        Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0F, false);

            }else {
                // With no fixed width, a title that fits on one line is rebuilt left-aligned
                // across the full width, so the bounds x and y in drawContent place its left edge.
                if(layout!=null && layout.getLineCount()==1){
                    ssb = buildText(Layout.Alignment.ALIGN_NORMAL);
                    layout = new StaticLayout(ssb,textPaint, widthSize,
                            Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0F, false);

                }
            }
        }
        setMeasuredSize(widthSize, contentHeight);
    }


    public SpannableStringBuilder createTitleText(){
        return  buildText(Layout.Alignment.ALIGN_CENTER);
    }


    public void setTitleConfig(TitleConfig titleConfig) {
        this.titleConfig = titleConfig;
    }

    @Override
    public void prepare() {
        if(titleConfig == null){
            return;
        }
        if(TextUtils.isEmpty(titleConfig.getTitle())){
            // dataSource must be set whenever the title is empty, since it is read here without a
            // null check.
            String title = dataSource.getTitle();
            if(title!=null){
                titleConfig.setTitle(title);
            }else {
                titleConfig.setTitle(DEFAULT_TITLE);
            }
        }
    }


    public SpannableStringBuilder buildText(Layout.Alignment align){
        String title = titleConfig.getTitle();
        // Null for a missing or empty title, which measure then treats as no new layout.
        if(TextUtils.isEmpty(title)){
            return null;
        }
        SpannableStringBuilder ssb = new SpannableStringBuilder(title);

        ColorStateList colorStateList = ColorStateList.valueOf(titleConfig.color);


        int textSize = titleConfig.getTextSize();
        // Both spans cover the whole title, and the same color list serves as text and link color.
        ssb.setSpan(new TextAppearanceSpan(null, titleConfig.isBold() ? Typeface.BOLD : Typeface.NORMAL,
                        textSize, colorStateList, colorStateList),
                0, title.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new AlignmentSpan.Standard(align),0,
                title.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    @Override
    public void drawContent(Canvas canvas) {
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        super.drawContent(canvas);

        canvas.save();
        try {
            // Integer arithmetic runs before the float conversion: width 400 gives a default band
            // 300 wide starting at x 50, one eighth in, which centers it.
            float defaultWidth = getWidth() * 3 / 4;
            float defaultHeight = getHeight();

            float x = getWidth() / 8;
            float y = 0;

            if (titleConfig.getBounds() != null) {
                if (layout != null) {
                    // Each bounds field is a fraction of the root's available size, and NaN keeps
                    // the default, e.g. x 0.1 of 1000 starts the title at 100.
                    float width = !Float.isNaN(titleConfig.getBounds().width) ? getRoot().getAvailableWidth() * titleConfig.getBounds().width : defaultWidth;
                    float height = !Float.isNaN(titleConfig.getBounds().height) ? getRoot().getAvailableHeight() * titleConfig.getBounds().height : defaultHeight;

                    x = !Float.isNaN(titleConfig.getBounds().x) ? getRoot().getAvailableWidth() * titleConfig.getBounds().x : x;
                    y = !Float.isNaN(titleConfig.getBounds().y) ? getRoot().getAvailableHeight() * titleConfig.getBounds().y : y;

                    canvas.translate(x, y);
                    canvas.clipRect(new RectF(0, 0, width, height));
                    layout.draw(canvas);
                }
            } else {
                if (layout != null) {
                    //calculate title mid
                    float transitionX = (getWidth() - layout.getWidth()) / 2;
                    // The clip is set before the shift, so it stays on the band from the left edge
                    // while the layout moves right by half the spare width.
                    canvas.clipRect(new RectF(0, 0,
                            defaultWidth, defaultHeight));
                    canvas.translate(transitionX, 0);
                    layout.draw(canvas);
                }
            }
        } catch (Exception e) {

        }
        // restore sits after the try, so the save is balanced even when drawing throws an
        // Exception.
        canvas.restore();

    }

    @Override
    public void destroy() {

    }
}
