package app.document.util;

/**
 * Utility to format numbers.
 */
public final class NumeralFormatter {

    private static final int FORMAT_PLAIN = 0;
    private static final int FORMAT_UPPER_ROMAN = 1;
    private static final int FORMAT_LOWER_ROMAN = 2;
    private static final int FORMAT_UPPER_LETTER = 3;
    private static final int FORMAT_LOWER_LETTER = 4;
    private static final int FORMAT_CODE_5 = 5;

    private static final int FORMAT_CHINESE_CODE_11 = 11;

    private static final int FORMAT_CHINESE_CODE_37 = 37;
    private static final int FORMAT_CHINESE_CODE_39 = 39;
    private static final int FORMAT_CHINESE_CODE_44 = 44;
    private static final int FORMAT_ARABIC = 23;
    private static final String[] ROMAN_SYMBOLS = { "m", "cm", "d", "cd", "c", "xc", "l", "xl", "x",
            "ix", "v", "iv", "i" };
    private static final int[] ROMAN_VALUES = { 1000, 900, 500, 400, 100, 90, 50, 40, 10, 9, 5, 4,
            1 };

    /**
     * Format a number.
     * 
     * @param number
     *            the number to format
     * @param format
     *            Format of the number.
     * @return
     */
    public static String formatNumber(int number, int format, boolean addPercentSign) {
        // The percent sign is a prefix, so a true flag turns 3 into "%3", not "3%".
        String percentSign = "";
        if (addPercentSign) percentSign = "%";
        switch (format) {
        case FORMAT_PLAIN:
            return percentSign + String.valueOf(number);
        case FORMAT_UPPER_ROMAN:
            return percentSign + toRoman(number).toUpperCase();
        case FORMAT_LOWER_ROMAN:
            return percentSign + toRoman(number);
        case FORMAT_UPPER_LETTER:
            return percentSign + toLetters(number).toUpperCase();
        case FORMAT_LOWER_LETTER:
            return percentSign + toLetters(number);
        case FORMAT_CHINESE_CODE_11:
            return percentSign + toChineseNumeral(number, true);
        case FORMAT_CHINESE_CODE_37:
            return percentSign + toChineseNumeral(number, true);
        case FORMAT_CHINESE_CODE_39:
            return percentSign + toChineseNumeral(number, true);
        case FORMAT_CHINESE_CODE_44:
            return percentSign + toChineseNumeral(number, true);
        // FORMAT_ARABIC ignores addPercentSign and always returns bare digits.
        case FORMAT_ARABIC:
            return String.valueOf(number);
        // Unknown codes, including FORMAT_CODE_5, fall back to plain digits with the optional
        // prefix.
        default:
            return percentSign + String.valueOf(number);
        }
    }

    /**
     * Return the heavenly stem for the number. Example: 1 - 甲, 2 - 乙, 3 - 丙.
     * Numbers out of range are returned as digits.
     * 
     * @param number
     *            the number
     * @return
     */
    public static String toHeavenlyStem(int number) {
        // The ten stems cover 1..10; anything outside comes back as its decimal string.
        if (number <= 0) {
            return String.valueOf(number);
        }
        String[] words = {
                "甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸"
        };
        if (number <= words.length) {
            return words[number - 1];
        } else {
            return String.valueOf(number);
        }
    }

    /**
     * Return an array of the digits of the number. Example: 23 will return {3,
     * 2}
     * 
     * @param number
     *            the number, must be positive
     * @return
     */
    public static int[] toDigitArray(int number) {
        // The array is sized from the decimal text, so a negative number reserves a slot for the
        // minus sign, but the loop below never runs and the array stays all zeros.
        int length = ("" + number).length();
        int[] digitArray = new int[length];
        int i = 0;
        // Digits are stored least significant first: 105 gives {5, 0, 1}.
        while (number > 0) {
            int digit = number % 10;
            number /= 10;
            digitArray[i] = digit;
            i++;
        }
        return digitArray;
    }

    /**
     * Return the earthly branch for the number. Example: 1 - 子, 2 - 丑, 3 - 寅.
     * Numbers out of range are returned as digits.
     * 
     * @param number
     *            the number
     * @return
     */
    public static String toEarthlyBranch(int number) {
        // The twelve branches cover 1..12; anything outside comes back as its decimal string.
        if (number <= 0) {
            return String.valueOf(number);
        }
        String[] words = {
                "子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戍", "亥"
        };
        if (number <= words.length) {
            return words[number - 1];
        } else {
            return String.valueOf(number);
        }
    }

    /**
     * Return the letters for the number. Example: 1 - a, 2 - b, 3 - c, 4 - d,
     * 26 - z, 27 - aa
     * 
     * @param number
     *            the number
     * @return
     */
    public static String toLetters(int number) {
        // Zero and negatives have no letter form and throw instead of returning digits.
        if (number <= 0) throw new IllegalArgumentException("Unsupported number: " + number);
        String result = "";
        // Each letter repeats once per completed cycle of 26: 27 gives q = 2 and 'a', so "aa"; 53
        // gives "aaa".
        int q = (number - 1) / 26 + 1;
        // 97 is 'a'; (number - 1) % 26 maps 1..26 onto 'a'..'z'.
        char c = (char) ((number - 1) % 26 + 97);
        for (int i = 0; i < q; i++) {
            result += c;
        }
        return result;
    }

    /**
     * Return the Roman alphabet for the number. Example: 1 - i, 2 - ii, 3 -
     * iii, 4 - iv, 6 - vi
     * 
     * @param number
     *            the number
     * @return
     */
    public static String toRoman(int number) {
        // Zero and negatives throw; there is no upper bound, so 4000 repeats "m" four times.
        if (number <= 0) throw new IllegalArgumentException("Unsupported number: " + number);
        StringBuilder sb = new StringBuilder();
        // ROMAN_SYMBOLS and ROMAN_VALUES are parallel arrays in descending order; the greedy loop
        // relies on that order, so 1994 gives "mcmxciv".
        for (int i = 0; i < ROMAN_SYMBOLS.length; i++) {
            String s = ROMAN_SYMBOLS[i];
            int value = ROMAN_VALUES[i];
            while (number >= value) {
                sb.append(s);
                number -= value;
            }
        }
        return sb.toString();
    }

    /**
     * Return the Chinese word for the number. Example: 1 - 一, 2 - 二, 3 - 三.
     * 
     * @param number
     *            the number
     * @param simple
     *            use the common numerals, otherwise the financial ones
     * @return
     */
    public static String toChineseNumeral(int number, boolean simple) {
        String[] w0 = { "零", "一", "二", "三", "四", "五", "六", "七", "八", "九", "十" };
        String[] w1 = { "零", "壹", "貳", "參", "肆", "伍", "陸", "柒", "捌", "玖" };
        String[] t0 = { "十", "百", "千", "万" };
        String[] t1 = { "拾", "佰", "仟", "萬" };
        String[] words = simple ? w0 : w1;
        String[] tens = simple ? t0 : t1;
        // Numbers below the table size map straight to one word; 10 gives "十" only for the simple
        // table, which has 11 entries, while the financial table has 10, so 10 goes through the
        // digit loop.
        if (number < words.length) {
            return words[number];
        }
        final String EMPTY = "";
        StringBuilder sb = new StringBuilder();
        int[] digit = toDigitArray(number);
        // Walks from the highest digit (i = length - 1) down to the ones (i = 0); i is also the
        // power of ten of the current digit.
        for (int i = digit.length; (i--) > 0;) {
            int n = digit[i];
            String digitWord = words[n];
            String ten = EMPTY;
            if (i == 0) {
                // Ones.
                if (n == 0) {
                    continue;
                }
            } else {
                if (n == 0) {
                    // A zero is written once for a run of zeros and only before a non-zero lower
                    // digit: 101 gives "一百零一", 1001 gives "一千零一".
                    if (i + 1 < digit.length) {
                        if (digit[i + 1] == 0 || number % (int) Math.pow(10, i) == 0) {
                            // Write a zero only after a non-zero higher digit and before a
                            // non-zero lower digit.
                            continue;
                        }
                    } else {
                        // Highest digit is zero: nothing to write.
                        continue;
                    }
                } else {
                    if (n > 0) {
                        // Skip the leading 1 of a two-digit number.
                        if (i == 1 && digit.length == 2 && n == 1) {
                            digitWord = EMPTY;
                        }
                        // tens[i - 1] covers powers 10 through 10^4; for five or more digits
                        // higher positions get no unit word.
                        if (i <= 4) {
                            ten = tens[i - 1];
                        }
                    }
                }
            }
            sb.append(digitWord);
            sb.append(ten);
        }
        return sb.toString();
    }
}
