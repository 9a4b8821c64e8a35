/*
 * Underline markup tool that reports subtype 10 and tool key 7.
 */
package com.Zalratec.annotation;

public class UnderlineAnnotation extends TextMarkupAnnotation {

    @Override
    protected int resolveSubtype() {
        return 10;
    }

    @Override
    public int getToolKey() {
        return 7;
    }
}
