package com.Zalratec;

/**
 * Starting colour and stroke width of each annotation tool, by tool key (see
 * AnnotationTool.createTool). Colours are red, green, blue, alpha.
 */
public class ToolSettings {

    public static int[] getColor(int toolKey) {
        switch (toolKey) {
            // Keys with no case here, unknown ones included, get opaque red.
            case 2:
            case 3:
                // An alpha of 112 out of 255 is about 44% opaque.
                return new int[]{255, 207, 59, 112};    // highlights: translucent yellow
            case 7:
                return new int[]{19, 108, 233, 255};    // underline: blue
            case 6:
                return new int[]{0, 0, 0, 255};         // free text: black
            default:
                return new int[]{255, 0, 0, 255};       // shapes, ink, arrow, strikeout, stamp: red
        }
    }

    public static float getStrokeWidth(int toolKey) {
        // Keys 7 and 8 get 2; every other key, unknown ones included, gets 4.
        return toolKey == 7 || toolKey == 8 ? 2 : 4;
    }
}
