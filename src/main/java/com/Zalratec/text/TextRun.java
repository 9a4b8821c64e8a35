package com.Zalratec.text;

import android.graphics.RectF;

/**
 * Plain data holder for one text run with its style, placement and selection flag.
 */
public class TextRun {
    public String text;          // 文本内容
    public String fontName;      // 字体名称
    public int fontSize;         // 字号
    public int color;            // 字体颜色 (ARGB)
    public boolean vertical;     // 是否竖排文字
    public float rotation;       // 旋转角度
    public int alignment;        // 对齐方式
    public RectF bounds;         // 区域边界
    public boolean selected;     // 是否被选中
}
