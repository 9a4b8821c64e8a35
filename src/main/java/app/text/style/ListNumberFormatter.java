/*
 * Turns a list number string into the display form selected by numFmt, which setNumFmt sets before
 * formatNumber is called. Each numeric converter finds every run of digits in the string, converts
 * it through NumeralFormatter and substitutes it in place, leaving surrounding text such as dots
 * or brackets as it was. The bullet format maps certain UTF-8 byte patterns to fixed glyphs
 * instead. A string with no digits comes back empty from every converter.
 */
package app.text.style;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.regex.Matcher;

import app.document.util.ColorFormat;
import app.document.util.NumeralFormatter;

/**
 * Generates specified format of numbers on call to formatNumber
 *
 */
public class ListNumberFormatter {

    /**
     * Read by formatNumber on each call, so changing it changes the output of later calls.
     */
    private String numFmt;
    @SuppressWarnings("unused")
    private String levelText;

    /**
     * Returns list bullet text glyph based on specified reference text.
     * @param bullet
     * @return
     */
    public static String toBulletGlyph(String bullet) {
        // Also returned when the second byte matches a tested lead value but the third byte
        // matches none of that lead's cases.
        String text = "\u25CF";
        if(bullet == null) {
            return text;
        }

        byte[] bytes = null;
        try {
            bytes = bullet.getBytes("UTF-8");
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }

        // Strings shorter than three UTF-8 bytes, such as a single ASCII character, are returned
        // unchanged.
        if(bytes.length < 3) {
            return bullet;
        }

        // Only the second and third bytes are examined; the first byte is never tested.
        if(bytes[1] == LEAD_BYTE_81) {
            if(bytes[2] == TRAIL_BYTE_AC) {
                text = "\u25CF";
            }
            else if(bytes[2] == TRAIL_BYTE_AE) {
                text = "\u25A0";
            }
            else if(bytes[2] == TRAIL_BYTE_B5) {
                text = "\u25C6";
            }
        }
        else if(bytes[1] == LEAD_BYTE_82) {
            if(bytes[2] == TRAIL_BYTE_B2) {
                text = "\u2727";
            }
        }
        else if(bytes[1] == LEAD_BYTE_83) {
            if(bytes[2] == TRAIL_BYTE_98) {
                text = "\u27A2";
            }
            else if(bytes[2] == TRAIL_BYTE_BC) {
                text = "\u2713";
            }
        }
        else if(bytes[1] == TRAIL_BYTE_98) {
            if(bytes[2] == -123) {
                text = "\u2605";
            }
        }
        // other byte sequences are kept as they are
        else {
            return bullet;
        }
        return text;
    }
    /**
     * Each constant is cast to byte before widening to int, so it holds the sign-extended negative
     * value that a byte array element has when compared with ==.
     */
    private static final int LEAD_BYTE_81 =  (byte) 0x81;
    private static final int LEAD_BYTE_82 =  (byte) 0x82;
    private static final int LEAD_BYTE_83 =  (byte) 0x83;
    private static final int TRAIL_BYTE_B2 =  (byte) 0xB2;
    private static final int TRAIL_BYTE_B5 =  (byte) 0xB5;
    private static final int TRAIL_BYTE_AC =  (byte) 0xAC;
    private static final int TRAIL_BYTE_AE =  (byte) 0xAE;
    private static final int TRAIL_BYTE_BC =  (byte) 0xBC;
    private static final int TRAIL_BYTE_98 =  (byte) 0x98;

    /**
     * Returns list numbers with traditional chinese if number match
     * @param num
     * @return
     */
    public static String toTraditionalChinese(String num) {
        String emptyFormat = "";
        List<String> matches = ColorFormat.findAll(num, "\\d+");
        if(matches.size() > 0) {
            for(String str : matches) {
                // A digit run beyond int range, such as eleven nines, makes Integer.valueOf throw
                // NumberFormatException out of this method.
                int value = Integer.valueOf(str);
                String eng = NumeralFormatter.toHeavenlyStem(value);
                // The lookarounds replace a number only where it stands alone, e.g. in "1.10" the
                // match "1" leaves the "1" inside "10" untouched; a repeated number is replaced on
                // its first pass, so later passes for it find nothing.
                num = num.replaceAll("(?<!\\d)" + str + "(?!\\d)", Matcher.quoteReplacement(eng));
            }
        }
        else {
            num = emptyFormat;
        }
        return num;
    }

    /**
     *
     * @param num
     * @return
     */
    public static String toZodiacChinese(String num) {
        String emptyFormat = "";
        List<String> matches = ColorFormat.findAll(num, "\\d+");
        if(matches.size() > 0) {
            for(String str : matches) {
                int value = Integer.valueOf(str);
                String eng = NumeralFormatter.toEarthlyBranch(value);
                num = num.replaceAll("(?<!\\d)" + str + "(?!\\d)", Matcher.quoteReplacement(eng));
            }
        }
        else {
            num = emptyFormat;
        }
        return num;
    }

    /**
     *
     * @param num
     * @return
     */
    private static String toLetters(String num) {
        String emptyFormat = "";
        List<String> matches = ColorFormat.findAll(num, "\\d+");
        if(matches.size() > 0) {
            for(String str : matches) {
                int value = Integer.valueOf(str);
                String eng = NumeralFormatter.toLetters(value);
                num = num.replaceAll("(?<!\\d)" + str + "(?!\\d)", Matcher.quoteReplacement(eng));
            }
        }
        else {
            num = emptyFormat;
        }
        return num;
    }

    /**
     * Replaces the number text with Roman figures.
     * @param num
     */
    private static String toRomanNumerals(String num) {
        String emptyFormat = "";
        List<String> matches = ColorFormat.findAll(num, "\\d+");
        if(matches.size() > 0) {
            for(String str : matches) {
                int value = Integer.valueOf(str);
                String figure = NumeralFormatter.toRoman(value);
                num = num.replaceAll("(?<!\\d)" + str + "(?!\\d)", Matcher.quoteReplacement(figure));
            }
        }
        else {
            num = emptyFormat;
        }
        return num;
    }

    /**
     * Returns number format type
     * @return
     */
    public String getNumFmt() {
        return numFmt;
    }

    /**
     * Sets level text as numbering prefix
     * @param text
     */
    public void setLevelText(String text) {
        this.levelText = text;
    }

    /**
     * Sets number format type
     * @param format
     */
    public void setNumFmt(String format) {
        this.numFmt = format;
    }

    /**
     * Returns number text based on formatter settings
     * @param num
     * @return
     */
    public String formatNumber(String num) {
        // Empty or null numFmt and "decimal" return the input unchanged; format names are compared
        // case-insensitively, and the upper formats uppercase the whole converted string, prefix
        // text included.
        if(TextUtils.isEmpty(numFmt)) {
            return num;
        }
        if(numFmt.equalsIgnoreCase("decimal")) {
            return num;
        }
        if(numFmt.equalsIgnoreCase("bullet")) {
            num = toBulletGlyph(num);
        }
        else if(numFmt.equalsIgnoreCase("chineseCounting") ||
                numFmt.equalsIgnoreCase("chineseCountingThousand")) {
            // The four counting names share the simplified output here, and only
            // ideographLegalTraditional below passes false.
            num = toChineseCounting(num, true);
        }
        else if(numFmt.equalsIgnoreCase("koreanDigital2")) {
            num = toChineseCounting(num, true);
        }
        else if(numFmt.equalsIgnoreCase("japaneseCounting")) {
            num = toChineseCounting(num, true);
        }
        else if(numFmt.equalsIgnoreCase("ideographLegalTraditional")) {
            num = toChineseCounting(num, false);
        }
        else if(numFmt.equalsIgnoreCase("ideographTraditional")) {
            num = toTraditionalChinese(num);
        }
        else if(numFmt.equalsIgnoreCase("ideographZodiac")) {
            num = toZodiacChinese(num);
        }
        else if(numFmt.equalsIgnoreCase("upperLetter")) {
            // Uppercase alphabetic numbering
            num = toLetters(num).toUpperCase();
        }
        else if(numFmt.equalsIgnoreCase("lowerLetter")) {
            // Lowercase alphabetic numbering
            num = toLetters(num);
        }
        else if(numFmt.equalsIgnoreCase("upperRoman")) {
            // Uppercase roman numbering
            num = toRomanNumerals(num).toUpperCase();
        }
        else if(numFmt.equalsIgnoreCase("lowerRoman")) {
            // Lowercase roman numbering
            num = toRomanNumerals(num);
        }
        // Unrecognized format names reach this point untouched and return the input as given.
        return num;
    }
    
    /**
     * simplified chooses which numeral set NumeralFormatter.toChineseNumeral produces for each
     * digit run.
     */
    public static String toChineseCounting(String num, boolean simplified) {
        String emptyFormat = "";
        List<String> matches = ColorFormat.findAll(num, "\\d+");
        if(matches.size() > 0) {
            for(String str : matches) {
                int value = Integer.valueOf(str);
                String eng = NumeralFormatter.toChineseNumeral(value, simplified);
                num = num.replaceAll("(?<!\\d)" + str + "(?!\\d)", Matcher.quoteReplacement(eng));
            }
        }
        else {
            num = emptyFormat;
        }
        return num;
    }

}
