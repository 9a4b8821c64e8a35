/*
 * Strikeout markup tool that reports subtype 12 and tool key 8.
 */
package com.Zalratec.annotation;

public class StrikeoutAnnotation extends TextMarkupAnnotation{

    @Override
    protected int resolveSubtype() {
        return 12;
    }

    @Override
    public int getToolKey() {
        return 8;
    }
}
