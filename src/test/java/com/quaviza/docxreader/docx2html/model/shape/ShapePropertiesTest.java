/*
 * Builds a ShapeProperties from a VML style string with a fixed coordsize and an optional flip
 * attribute, then checks what it reads from them. Lengths in inches, points, centimetres and
 * pixels become twips, and width and height come back through getMarginRight and getMarginBottom.
 * Rotation is given in 60000ths of a degree, and the flip flags are read. An absolute shape
 * anchored to the paragraph stays absolute, while one anchored to the line or with no vertical
 * anchor reads as relative.
 */
package com.quaviza.docxreader.docx2html.model.shape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import app.reader.core.word.model.shape.ShapeAttributes;

/** A VML shape's style read into positions, sizes (twips) and rotation. */
public class ShapePropertiesTest {

    /**
     * The coordsize is fixed at 1000,500 for every case, and the flip attribute is left out
     * entirely when null rather than stored empty.
     */
    private static ShapeProperties props(String style, String flip) {
        Map<String, String> attrs = new HashMap<String, String>();
        attrs.put("style", style);
        attrs.put("coordsize", "1000,500");
        if (flip != null)
            attrs.put("flip", flip);
        return new ShapeProperties(new ShapeAttributes(attrs));
    }

    @Test
    public void styleGivesPlacementSizeAndRotation() {
        ShapeProperties p = props("position:absolute;margin-left:1in;margin-top:10pt;width:2.54cm;height:20px;"
                + "z-index:3;rotation:-90;mso-position-vertical-relative:paragraph", "x");
        assertEquals("absolute", p.position);
        // At 1440 twips per inch and 20 per point, 1in gives 1440 and 10pt gives 200.
        assertEquals(1440, p.getMarginLeft());
        assertEquals(200, p.getMarginTop());
        // 2.54cm is exactly one inch, so 1440, and 20px at 96 per inch is 15pt, so 300.
        assertEquals(1440, p.getMarginRight());            // the width
        assertEquals(300, p.getMarginBottom());            // the height
        assertEquals(1000f, p.coordSizeX, 0f);
        assertEquals(500f, p.coordSizeY, 0f);
        assertEquals("3", p.zIndex);
        // -90 is brought into range as 270 degrees, and 270 × 60000 = 16200000.
        assertEquals(16200000f, p.getRotation(), 0f);
        assertTrue(p.isFlipHorizontal() && !p.isFlipVertical());

        // Placed against the line, an absolute shape flows with the text; a fixed-point angle
        // (5898240f = 90 degrees) turns into 60000ths of a degree.
        ShapeProperties inline = props("position:absolute;mso-position-vertical-relative:line;rotation:5898240f", null);
        assertEquals("relative", inline.position);
        // 5898240 / 65536 = 90 degrees, and 90 × 60000 = 5400000.
        assertEquals(5400000f, inline.getRotation(), 1f);
        assertEquals("relative", props("position:absolute", null).position);
        // 45 × 60000 = 2700000.
        assertEquals(2700000f, props("rotation:45", null).getRotation(), 1f);
    }
}
