/*
 * Text highlight tool. It reports subtype 9 and tool key 3, the key toolKeyOf gives subtype 9 in
 * word mode.
 */
package com.Zalratec.annotation;

public class HighlightAnnotation extends TextMarkupAnnotation{

    @Override
    protected int resolveSubtype() {
        return 9;
    }

    @Override
    public int getToolKey() {
        return 3;
    }
}
