package app.document.util;

import android.os.Bundle;
import app.layout.table.ColorUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers of the Word writers and text layout: colour hex, tint and complement, unit
 * conversion from layout pixels (96 per inch) to half points and twips, Bundle overrides, regex
 * matches and character classes.
 */
public final class ColorFormat {

    /** Layout pixels per point: 96 pixels and 72 points make an inch. */
    private static final float PIXELS_PER_POINT = 96f / 72f;

    private ColorFormat() {
    }

    /** The value under key in the bundle when it holds the key, else fallback. */
    public static Object valueOr(Bundle values, String key, Object fallback) {
        if (values != null && values.containsKey(key)) {
            return values.get(key);
        }
        return fallback;
    }

    public static Object bundleValue(Bundle values, String key, Object fallback) {
        return valueOr(values, key, fallback);
    }

    /** The RGB part of color as six hex digits, in upper or lower case. */
    public static String toHex(int color, boolean upperCase) {
        String hex = String.format("%06x", color & 0xFFFFFF);
        return upperCase ? hex.toUpperCase(Locale.ROOT) : hex;
    }

    /** Pixels to half points, e.g. 13.33 px (10 pt) gives 20. */
    public static int toHalfPoints(float pixels) {
        return Math.round(pixels / PIXELS_PER_POINT * 2);
    }

    /** Pixels to twentieths of a point. */
    public static int toTwentieths(float pixels) {
        return Math.round(pixels / PIXELS_PER_POINT * 20);
    }

    /** Pixels to twips (twentieths of a point), e.g. 96 px gives 1440. */
    public static int toTwips(float pixels) {
        return toTwentieths(pixels);
    }

    /**
     * Lightens color by a theme tint of 0..255, as Word's themeTint: 255 keeps the color, 0 gives
     * white. A null tint keeps the color; a null color stays null.
     */
    public static Integer applyTint(Integer color, Integer tint) {
        if (color == null || tint == null) {
            return color;
        }
        return ColorUtils.tint(color, 1 - tint / 255.0);
    }

    public static Integer applyFillTint(Integer color, Integer tint) {
        return applyTint(color, tint);
    }

    /** The RGB complement of color, alpha kept. */
    public static int complementOf(int color) {
        return (color & 0xFF000000) | (~color & 0xFFFFFF);
    }

    /**
     * Mixes a pattern's foreground into its fill: ratio 0.25 (pct25) takes a quarter of
     * foreground and three quarters of fill. The result is opaque.
     */
    public static Integer blendColors(int foreground, Integer fill, float ratio) {
        int back = fill != null ? fill : 0xFFFFFFFF;
        int r = Math.round(((foreground >> 16) & 0xFF) * ratio + ((back >> 16) & 0xFF) * (1 - ratio));
        int g = Math.round(((foreground >> 8) & 0xFF) * ratio + ((back >> 8) & 0xFF) * (1 - ratio));
        int b = Math.round((foreground & 0xFF) * ratio + (back & 0xFF) * (1 - ratio));
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    /** Every match of regex in text, in order; an empty list when there is none. */
    public static List<String> findAll(String text, String regex) {
        List<String> result = new ArrayList<>();
        if (text != null) {
            Matcher m = Pattern.compile(regex).matcher(text);
            while (m.find()) {
                result.add(m.group());
            }
        }
        return result;
    }

    /** As findAll, but null when nothing matches. */
    public static List<String> findMatches(String text, String regex) {
        List<String> result = findAll(text, regex);
        return result.isEmpty() ? null : result;
    }

    /** An OOXML on/off value: "true", "1" and "on" are true. */
    public static boolean isTrue(String value) {
        return "true".equalsIgnoreCase(value) || "1".equals(value) || "on".equalsIgnoreCase(value);
    }

    public static boolean isBulletChar(char c) {
        return "\u2022\u2023\u2043\u2219\u25AA\u25AB\u25A0\u25A1\u25CF\u25CB\u25C6\u25C7\u2666\u27A2\u2713\uF0B7\uF0A7\uF0D8\uF0FC"
                .indexOf(c) >= 0;
    }

    public static boolean isHighSurrogate(char c) {
        return Character.isHighSurrogate(c);
    }

    public static boolean isLowSurrogate(char c) {
        return Character.isLowSurrogate(c);
    }

    /** Whether index holds the first half of a surrogate pair. */
    public static boolean isSurrogateAt(String text, int index) {
        return text != null && index >= 0 && index < text.length()
                && Character.isHighSurrogate(text.charAt(index));
    }

    /**
     * {length, position} of the character at start + position, relative to start: a surrogate
     * pair gives length 2 and the position of its first half.
     */
    public static int[] getCodeUnitRange(String text, int start, int position) {
        int i = start + position;
        if (text != null && i >= 0 && i < text.length()) {
            char c = text.charAt(i);
            if (Character.isLowSurrogate(c) && i > 0 && Character.isHighSurrogate(text.charAt(i - 1))) {
                return new int[] {2, position - 1};
            }
            if (Character.isHighSurrogate(c) && i + 1 < text.length()
                    && Character.isLowSurrogate(text.charAt(i + 1))) {
                return new int[] {2, position};
            }
        }
        return new int[] {1, position};
    }

    /** Whether the character at index is a combining mark (it draws on the one before). */
    public static boolean isCombiningAt(String text, int index) {
        if (text == null || index < 0 || index >= text.length()) {
            return false;
        }
        int type = Character.getType(text.charAt(index));
        return type == Character.NON_SPACING_MARK || type == Character.ENCLOSING_MARK
                || type == Character.COMBINING_SPACING_MARK;
    }

    public static boolean isNumericAt(String text, int index) {
        return text != null && index >= 0 && index < text.length() && Character.isDigit(text.charAt(index));
    }

    /** Whether the character at index is a wide East Asian one (CJK, kana, hangul, full width). */
    public static boolean isWideAt(String text, int index) {
        if (text == null || index < 0 || index >= text.length()) {
            return false;
        }
        char c = text.charAt(index);
        return (c >= 0x1100 && c <= 0x115F) || (c >= 0x2E80 && c <= 0xA4CF) || (c >= 0xAC00 && c <= 0xD7A3)
                || (c >= 0xF900 && c <= 0xFAFF) || (c >= 0xFE30 && c <= 0xFE4F) || (c >= 0xFF00 && c <= 0xFF60)
                || (c >= 0xFFE0 && c <= 0xFFE6);
    }
}
