/*
 * Checks the ColorFormat helpers for unit conversion, colour arithmetic, Bundle lookups with
 * defaults, regex matching and surrogate-pair handling.
 */
package app.document.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColorFormatTest {

    @Test
    public void layoutPixelsBecomeHalfPointsAndTwips() {
        // At 96 px to 72 pt, 13.3333 px is 10 pt, which is 20 half points.
        assertEquals(20, ColorFormat.toHalfPoints(13.3333f));
        // 96 px is one inch, which is 1440 twips; at 15 per pixel, -2 px gives -30.
        assertEquals(1440, ColorFormat.toTwips(96f));
        assertEquals(-30, ColorFormat.toTwentieths(-2f));
    }

    @Test
    public void colorsBecomeHexAndTintsLightenTowardWhite() {
        // The alpha byte is dropped, and the flag selects upper- or lower-case hex.
        assertEquals("FF8000", ColorFormat.toHex(0xFFFF8000, true));
        assertEquals("0a0b0c", ColorFormat.toHex(0x0A0B0C, false));
        assertEquals(Integer.valueOf(0xFF204060), ColorFormat.applyTint(0xFF204060, 255));
        assertEquals(Integer.valueOf(0xFFFFFFFF), ColorFormat.applyTint(0xFF204060, 0));
        // Each channel moves toward 255 by (255 - tint) / 255 and is truncated: 0x20 + 223 × 0.4 =
        // 121.2, giving 0x79.
        assertEquals(Integer.valueOf(0xFF798C9F), ColorFormat.applyTint(0xFF204060, 153));
        assertNull(ColorFormat.applyFillTint(null, 153));
        // Each colour channel is inverted (255 - 0x20 = 0xDF) and alpha is kept.
        assertEquals(0xFFDFBF9F, ColorFormat.complementOf(0xFF204060));
        // pct25: a quarter of the black foreground over a white fill.
        assertEquals(Integer.valueOf(0xFFBFBFBF), ColorFormat.blendColors(0xFF000000, 0xFFFFFFFF, 0.25f));
    }

    @Test
    public void bundleValuesOverrideFieldsOnlyWhenTheKeyIsThere() {
        Bundle formatting = new Bundle();
        formatting.putBoolean("b", true);
        formatting.putString("u", null);
        assertEquals(true, ColorFormat.valueOr(formatting, "b", false));
        // A key that is present wins even when its value is null; only an absent key gives the
        // default.
        assertNull(ColorFormat.valueOr(formatting, "u", "single"));
        assertEquals(12f, ColorFormat.valueOr(formatting, "size", 12f));
        assertEquals("x", ColorFormat.bundleValue(null, "shd_fill", "x"));
    }

    @Test
    public void matchesAndSurrogatePairs() {
        assertEquals(List.of("1", "23"), ColorFormat.findAll("1.23", "\\d+"));
        // findAll gives an empty list when nothing matches, while findMatches gives null.
        assertEquals(List.of(), ColorFormat.findAll("abc", "\\d+"));
        assertNull(ColorFormat.findMatches("abc", "\\%+\\d+"));
        String text = "a\uD83D\uDE00b";
        assertArrayEquals(new int[] {2, 1}, ColorFormat.getCodeUnitRange(text, 0, 2));
        assertArrayEquals(new int[] {2, 0}, ColorFormat.getCodeUnitRange(text, 1, 0));
        assertArrayEquals(new int[] {1, 3}, ColorFormat.getCodeUnitRange(text, 0, 3));
        // This holds at index 1, the pair's high half, but not at index 2, its low half.
        assertEquals(true, ColorFormat.isSurrogateAt(text, 1));
        assertEquals(false, ColorFormat.isSurrogateAt(text, 2));
    }
}
